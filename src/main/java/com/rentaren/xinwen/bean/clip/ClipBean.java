/*
 * Serializable data for one media clip exchanged with the server, used both when uploading a new
 * clip and when clips are read back. Some fields are only set for upload, and others only come
 * back from queries.
 */
package com.rentaren.xinwen.bean.clip;

import java.io.Serializable;

/**
 * 服务器端的素材
 */
public class ClipBean implements Serializable {
    /**
     * Boxed Long, so a new clip can leave it null.
     */
    private Long clipId;// 素材id，新增时为空
    private String aliKey;// OSS 对象 key
    private String thumb;// 缩略图：上传时为 key，查询时为地址
    /**
     * This class has only a getter for it.
     */
    private String url;// 素材地址，仅查询时返回
    private String dpi;// 宽*高
    private long length;// 时长（毫秒）
    private int types;// 0 视频 1 图片
    private String name;
    private String description;
    /**
     * trimIn and trimOut, like name and description, have setters only; they are written for
     * upload and never read in this class.
     */
    private int trimIn;
    private int trimOut;

    public Long getClipId() {
        return clipId;
    }

    public void setClipId(Long clipId) {
        this.clipId = clipId;
    }

    public String getAliKey() {
        return aliKey;
    }

    public void setAliKey(String aliKey) {
        this.aliKey = aliKey;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getUrl() {
        return url;
    }

    public String getDpi() {
        return dpi;
    }

    public void setDpi(String dpi) {
        this.dpi = dpi;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public int getTypes() {
        return types;
    }

    public void setTypes(int types) {
        this.types = types;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTrimIn(int trimIn) {
        this.trimIn = trimIn;
    }

    public void setTrimOut(int trimOut) {
        this.trimOut = trimOut;
    }
}
