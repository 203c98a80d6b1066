/*
 * ORMLite-mapped record of a pushed message kept on the device, one row per message. Each column
 * name lives in a constant that the matching @DatabaseField annotation references, so queries can
 * reuse the same constants instead of repeating literal strings. msgId is generated by the
 * database on insert; every String field except curUserId starts as an empty string, and status
 * and msgType start at 0. Because the class is Serializable, a whole instance can go through Java
 * serialization.
 */
package com.rentaren.xinwen.bean.entity;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * 系统消息记录表
 *
 */
public class LocalMessageInfo implements Serializable {
    public static final String TABLE_NAME = "jpush_message";
    /**
     * Changing one of these values renames the database column its field maps to, so rows already
     * stored under the old name would no longer line up with the field.
     */
    public static final String MSG_ID_COLUMN = "_id";
    public static final String USER_ID_COLUMN = "userId";
    public static final String CUR_USER_ID_COLUMN = "curUserId";
    public static final String USER_NAME_COLUMN = "userName";
    /**
     * The draftName column backs the eventName field, so a query on event names must use this
     * constant.
     */
    public static final String DRAFT_NAME_COLUMN = "draftName";
    public static final String CREATE_TIME_COLUMN = "createTime";
    public static final String THUMB_COLUMN = "thumb";
    public static final String USER_ACTION_COLUMN = "userAction";
    public static final String USER_HEAD_URL_COLUMN = "userHeadUrl";
    public static final String USER_ACTION_CONTENT_COLUMN = "userActionContent";
    public static final String STATUS_COLUMN = "status";
    public static final String CLIP_ID_COLUMN = "clipId";
    /**
     * The draftId column backs the eventId field, not a field named after the column.
     */
    public static final String DRAFT_ID_COLUMN = "draftId";
    public static final String MSG_TYPE_COLUMN = "msgType";
    /**
     * 消息表主键id
     */
    @DatabaseField(columnName = MSG_ID_COLUMN, generatedId = true)
    private int msgId;

    /**
     * 消息发送者userId
     */
    @DatabaseField(columnName = CUR_USER_ID_COLUMN)
    private String curUserId;

    /**
     * 消息接受者userId
     */
    @DatabaseField(columnName = USER_ID_COLUMN)
    private String userId = "";
    /**
     * 消息发送者的名称
     */
    @DatabaseField(columnName = USER_NAME_COLUMN)
    private String userName = "";
    /**
     * 相关事件的名称
     */
    @DatabaseField(columnName = DRAFT_NAME_COLUMN)
    private String eventName = "";
    /**
     * 消息创建的时间
     */
    @DatabaseField(columnName = CREATE_TIME_COLUMN)
    private String createTime = "";
    /**
     * 消息对应主题的封面图
     */
    @DatabaseField(columnName = THUMB_COLUMN)
    private String thumb = "";
    /**
     * 该消息是发送者进行的那种操作
     * 比如：点赞、收藏、回复，详查ManuscriptConstants.UserAction
     */
    @DatabaseField(columnName = USER_ACTION_COLUMN)
    private String userAction = "";

    /**
     * 发送者的头像
     */
    @DatabaseField(columnName = USER_HEAD_URL_COLUMN)
    private String userHeadUrl = "";

    /**
     * 发送者留言内容
     */
    @DatabaseField(columnName = USER_ACTION_CONTENT_COLUMN)
    private String userActionContent = "";
    /**
     * 消息的状态：已读、未读
     */
    @DatabaseField(columnName = STATUS_COLUMN)
    private int status;

    /**
     * 相关片段的id
     */
    @DatabaseField(columnName = CLIP_ID_COLUMN)
    private String clipId = "";//clipId

    /**
     * 相关事件的id
     */
    @DatabaseField(columnName = DRAFT_ID_COLUMN)
    private String eventId = "";//scriptId

    /**
     * 事件消息的类型
     */
    @DatabaseField(columnName = MSG_TYPE_COLUMN)
    private int msgType;

    /**
     * Returns an empty string rather than null when the clip id was never set.
     */
    public String getClipId() {
        return clipId;
    }

    public void setClipId(String clipId) {
        this.clipId = clipId;
    }

    public String getEventId() {
        return eventId;
    }

    /**
     * The value is written to the draftId column.
     */
    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public int getMsgId() {
        return msgId;
    }

    /**
     * This is normally left to the database, which fills msgId on insert. ORMLite update and
     * delete calls find the row by this value, so it must hold the generated id before those
     * calls.
     */
    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Unlike the other String getters, this can return null, because curUserId has no initial
     * value.
     */
    public String getCurUserId() {
        return curUserId;
    }

    public void setCurUserId(String curUserId) {
        this.curUserId = curUserId;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Setters store their argument as given, so passing null replaces the empty-string default
     * with null.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEventName() {
        return eventName;
    }

    /**
     * The value is written to the draftName column.
     */
    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getUserAction() {
        return userAction;
    }

    public void setUserAction(String userAction) {
        this.userAction = userAction;
    }

    public String getUserHeadUrl() {
        return userHeadUrl;
    }

    public void setUserHeadUrl(String userHeadUrl) {
        this.userHeadUrl = userHeadUrl;
    }

    public String getUserActionContent() {
        return userActionContent;
    }

    public void setUserActionContent(String userActionContent) {
        this.userActionContent = userActionContent;
    }

    /**
     * Reads 0 for a new object until it is set.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Also reads 0 for a new object until it is set.
     */
    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

}
