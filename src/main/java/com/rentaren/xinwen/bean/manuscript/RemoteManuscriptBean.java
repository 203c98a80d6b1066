/*
 * Carries one manuscript (scene) record as a plain mutable bean with no logic between its fields
 * and their getters and setters. Boxed fields (Double, Integer) stay null until set, while
 * primitive fields start at 0. In the shown code it is the element type of the scripts lists in
 * both the list and search response beans. It nests ClipBean and ManuscriptUserInfo objects
 * through its clips and useroftens lists.
 */
package com.rentaren.xinwen.bean.manuscript;

import com.rentaren.xinwen.base.BaseBean;
import com.rentaren.xinwen.bean.clip.ClipBean;
import com.rentaren.xinwen.bean.entity.ManuscriptUserInfo;

import java.util.ArrayList;

public class RemoteManuscriptBean extends BaseBean {
    
    /**
     * These two constants match the 0 and 1 values described for isUsed, but nothing in this class
     * checks that isUsed holds one of them.
     */
    public static final int REMOTE_MANUSCRIPT_UNUUSED_STATE = 0;
    public static final int REMOTE_MANUSCRIPT_USED_STATE = 1;
    /**
     * lx and ly are boxed, so they stay null when no coordinate was set. Unboxing a null into a
     * double throws NullPointerException, so check them before doing arithmetic.
     */
    private Double lx; // 场景坐标仅当为手动添加场景时使用
    private Double ly;
    private String name;// 名字
    private String description;// 说明
    private String position; // 位置,仅当为手动添加场景时使用
    private String tag;// 标签
    /**
     * Being a primitive int, status reads 0 (natural scene) when it is never set, so an absent
     * value cannot be told apart from an explicit 0.
     */
    private int status;// 状态， 用于区分手动添加场景还是自动生成的自然场景
                       // 手动添加场景（通过后台编辑获取），此属性必填 {0:自然场景}
                       // {1:手动添加场景}
    private int isUsed;// 状态， 用于区分本地是否有此状态 {0:无} {1:有}
    /**
     * isAdapter is boxed, unlike isUsed, so null (never set) stays distinct from 0 (not adapted).
     */
    private Integer isAdapter;// 是否适配移动端 {0:不适配} {1：适配}
    private String uniqueid;// 唯一标识
    private String classifiName; // 仅查询时返回此参数 手动添加场景使用
    private long updatetime;// 最后更新时间
    private int types;// 类型,仅查询时返回此参数
    private ArrayList<ClipBean> clips; // 仅手动时已使用
    private String bgurl;// 背景地址,仅查询时返回此参数
    private String bgkey;// 背景
    /**
     * scriptid is null until set, which is the state a new manual scene has before this required
     * value is given.
     */
    private Integer scriptid; // 新增手动场景时必填此参数
    private String userid;
    private long createdtime; // 创建时间
    private long publishtime; // 发布时间
    private int reviewcount; // 点评次数，仅查询时返回此参数
    private int browsercount; // 浏览次数，仅查询时返回此参数
    private int downloadCount;// 下载次数
    private int clipcount; // 场景素材数量
    private ArrayList<ManuscriptUserInfo> useroftens; // 仅查询时返回此参数
    private String userHead; // 含有此场景的用户头像，最多四个，仅查询时返回此参数
    private Integer clipVideoCount; // 素材数量，仅查询时返回此参数
    private String userName; // 拥有此场景的用户名，仅查询时返回此参数

    // 时间戳(查询时时间)
    private long actionTime;

    public int getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    public int getIsUsed() {
        return isUsed;
    }

    public void setIsUsed(int isUsed) {
        this.isUsed = isUsed;
    }

    public String getClassifiName() {
        return classifiName;
    }

    public void setClassifiName(String classifiName) {
        this.classifiName = classifiName;
    }

    public Double getLx() {
        return lx;
    }

    public void setLx(Double lx) {
        this.lx = lx;
    }

    public Double getLy() {
        return ly;
    }

    public void setLy(Double ly) {
        this.ly = ly;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getStatus() {
        return status;
    }

    public Integer getIsAdapter() {
        return isAdapter;
    }

    public void setIsAdapter(Integer isAdapter) {
        this.isAdapter = isAdapter;
    }

    public String getUniqueid() {
        return uniqueid;
    }

    public void setUniqueid(String uniqueid) {
        this.uniqueid = uniqueid;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }

    public int getTypes() {
        return types;
    }

    public void setTypes(int types) {
        this.types = types;
    }

    public String getBgkey() {
        return bgkey;
    }

    public void setBgkey(String bgkey) {
        this.bgkey = bgkey;
    }

    public Integer getScriptid() {
        return scriptid;
    }

    public void setScriptid(Integer scriptid) {
        this.scriptid = scriptid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public long getCreatedtime() {
        return createdtime;
    }

    public void setCreatedtime(long createdtime) {
        this.createdtime = createdtime;
    }

    public long getPublishtime() {
        return publishtime;
    }

    public void setPublishtime(long publishtime) {
        this.publishtime = publishtime;
    }

    public int getReviewcount() {
        return reviewcount;
    }

    public void setReviewcount(int reviewcount) {
        this.reviewcount = reviewcount;
    }

    public int getBrowsercount() {
        return browsercount;
    }

    public void setBrowsercount(int browsercount) {
        this.browsercount = browsercount;
    }

    public String getBgurl() {
        return bgurl;
    }

    public void setBgurl(String bgurl) {
        this.bgurl = bgurl;
    }

    public int getClipcount() {
        return clipcount;
    }

    public void setClipcount(int clipcount) {
        this.clipcount = clipcount;
    }

    /**
     * This returns the stored list itself, not a copy, so changes made through it show up in this
     * bean.
     */
    public ArrayList<ManuscriptUserInfo> getUseroftens() {
        return useroftens;
    }

    public void setUseroftens(ArrayList<ManuscriptUserInfo> useroftens) {
        this.useroftens = useroftens;
    }

    public String getUserHead() {
        return userHead;
    }

    public void setUserHead(String userHead) {
        this.userHead = userHead;
    }

    public Integer getClipVideoCount() {
        return clipVideoCount;
    }

    public void setClipVideoCount(Integer clipVideoCount) {
        this.clipVideoCount = clipVideoCount;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * The stored list is handed out as is, so it may be null and edits to it change this bean's
     * clips.
     */
    public ArrayList<ClipBean> getClips() {
        return clips;
    }

    public void setClips(ArrayList<ClipBean> clips) {
        this.clips = clips;
    }

    public long getActionTime() {
        return actionTime;
    }

    public void setActionTime(long actionTime) {
        this.actionTime = actionTime;
    }
}
