/*
 * Carries a draft status change for one manuscript: eventType holds one of the four TYPE_
 * constants, with text and progress as extra payload.
 */
package com.rentaren.xinwen.eventbus;

/**
 * 切换稿件的状态
 */
public class NotifyDraftStatusEvent {
    public static final int TYPE_DRAFT_IN_HANDLING = 0;      //处理中
    public static final int TYPE_DRAFT_IN_WAITING = 1;       //待上传
    public static final int TYPE_DRAFT_IN_UPLOADING = 2;    //上传中
    public static final int TYPE_DRAFT_CANCEL_UPLOAD = 3;   //取消上传

    private int eventType;        //事件类型
    private int manuId;            //稿件ID
    /**
     * Starts as an empty string, so a reader gets "" when no text was set.
     */
    private String text = "";        //文字内容
    /**
     * Defaults to 0 until set; no range is enforced here.
     */
    private int progress;        //进度

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public int getManuId() {
        return manuId;
    }

    public void setManuId(int manuId) {
        this.manuId = manuId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
