/*
 * Reports the id of the manuscript whose upload is starting.
 */
package com.rentaren.xinwen.eventbus;

/**
 * 稿件开始上传
 */

public class ManuscriptStartUploadEvent {
    public int manuscriptId;

    public ManuscriptStartUploadEvent(int manuscriptId) {
        this.manuscriptId = manuscriptId;
    }
}
