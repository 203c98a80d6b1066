/*
 * Value holder for one file's upload; every field is final and set in the constructor except
 * uploadId, which setUploadId may replace later.
 */
package com.rentaren.xinwen.oss;

/**
 * 一个素材的上传信息：本地文件、缩略图、后缀、分片上传id、OSS key 和文件大小
 */
public class OSSUploadEntry {

    private final String path;
    private final String thumbPath;
    private final String suffix;
    private final String thumbSuffix;
    private String uploadId;
    private final String ossKey;
    private final long fileSize;

    /**
     * Six of the seven parameters are Strings, so swapping two of them still compiles; keep the
     * order path, thumbPath, suffix, thumbSuffix, uploadId, ossKey.
     */
    public OSSUploadEntry(String path, String thumbPath, String suffix, String thumbSuffix,
                          String uploadId, String ossKey, long fileSize) {
        this.path = path;
        this.thumbPath = thumbPath;
        this.suffix = suffix;
        this.thumbSuffix = thumbSuffix;
        this.uploadId = uploadId;
        this.ossKey = ossKey;
        this.fileSize = fileSize;
    }

    public String getPath() {
        return path;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getThumbSuffix() {
        return thumbSuffix;
    }

    public String getUploadId() {
        return uploadId;
    }

    /**
     * 新建分片上传后记录其id
     */
    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public String getOssKey() {
        return ossKey;
    }

    public long getFileSize() {
        return fileSize;
    }
}
