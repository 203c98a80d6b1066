/*
 * Plain holder for a user's profile, contact details and activity counters, read and written only
 * through getters and setters. No method derives one field from another. Initial values differ
 * from field to field, so callers need to know which getters can return null.
 */
package com.rentaren.xinwen.bean.entity;

import android.text.TextUtils;

import com.rentaren.xinwen.bean.user.InstitutionOfUser;

/**
 * 用户信息
 *
 */
public class UserInfo {

    /**
     * 非行政单位用户
     */
    public static final int USER_IDENTYFY_NORMAL = 0;

    /**
     * 新闻工作者，没有"点赞"和、"发现"按钮
     */
    public static final int USER_IDENTYFY_REPORTER = 1;

    /**
     * 通联单位行政人员，有"点赞"和、"发现"按钮
     */
    public static final int USER_IDENTYFY_COMMMISSIONING_EDITOR = 2;

    /**
     * The four identity strings start empty, so they read as an empty string rather than null
     * until set.
     */
    private String userId = "";
    private String name = "";
    private String head = "";
    private String wxUnionId = "";
    /**
     * tel and email have no initial value and read as null until set.
     */
    private String tel;
    private String email;
    /**
     * regTime is a boxed Long and is null until set; unboxing an unset value into a long throws
     * NullPointerException.
     */
    private Long regTime;
    /**
     * sex and the counters are primitive ints and read as 0 until set.
     */
    private int sex;
    private int focusCount;
    private int fansCount;

    /**
     * 1 -> 用该手机拍摄过的数量
     * 2 -> 通联人的时候，行政人员删除的数量
     */
    private int albumClipCount;

    /**
     * 用户喜欢的数量
     */
    private int loveClipCount;

    /**
     * 用户创建的事件数量
     */
    private int eventCount;

    /**
     * 用户已发布的节目数量
     */
    private int productCount;

    /**
     * 用户角色
     */
    private Integer role;
    /**
     * state is an int and reads as 0 until set.
     */
    private int state;

    /**
     * 用户地址
     */
    private String region;

    /**
     *签名
     */
    private String signature;

    /**
     * institution is null until set, so check it before reading its members.
     */
    private InstitutionOfUser institution;

    /**
     * 用户生日
     */
    private Long birthDate;

    public String getUserId() {
        return userId;
    }

    /**
     * Stores the id as given, including null, which replaces the empty-string default.
     */
    public void setUserId(String userId) {
        this.userId = userId;
        if (!TextUtils.isEmpty(userId)) {
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getWxUnionId() {
        return wxUnionId;
    }

    public void setWxUnionId(String wxUnionId) {
        this.wxUnionId = wxUnionId;
    }


    public String getTel() {
        return tel;
    }

    public String getEmail() {
        return email;
    }

    public int getAlbumClipCount() {
        return albumClipCount;
    }

    public int getSex() {
        return sex;
    }

    public int getLoveClipCount() {
        return loveClipCount;
    }

    public int getFocusCount() {
        return focusCount;
    }

    public int getFansCount() {
        return fansCount;
    }

    public int getEventCount() {
        return eventCount;
    }

    public int getProductCount() {
        return productCount;
    }

    /**
     * Same null handling as getRegTime: an unset birth date comes back as null.
     */
    public Long getBirthDate() {
        return birthDate;
    }

    public Long getRegTime() {
        return regTime;
    }

    public int getState() {
        return state;
    }

    public String getRegion() {
        return region;
    }

    public String getSignature() {
        return signature;
    }


    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAlbumClipCount(int albumClipCount) {
        this.albumClipCount = albumClipCount;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setLoveClipCount(int loveClipCount) {
        this.loveClipCount = loveClipCount;
    }

    public void setFocusCount(int focusCount) {
        this.focusCount = focusCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public void setEventCount(int eventCount) {
        this.eventCount = eventCount;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public void setBirthDate(Long birthDate) {
        this.birthDate = birthDate;
    }

    public void setRegTime(Long regTime) {
        this.regTime = regTime;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * role is a boxed Integer, so this returns null when unset. Comparing it with an int unboxes
     * it and throws NullPointerException in that case.
     */
    public Integer getRole() {
        return role;
    }

    public void setRole(Integer role) {
        this.role = role;
    }

    public InstitutionOfUser getInstitution() {
        return institution;
    }

    public void setInstitution(InstitutionOfUser institution) {
        this.institution = institution;
    }
}
