/*
 * Carries one remote manuscript to subscribers; it stays null until the setter is called.
 */
package com.rentaren.xinwen.eventbus;

import com.rentaren.xinwen.bean.manuscript.RemoteManuscriptBean;

/**
 * 接收稿件事件
 */
public class AcceptManuscriptEvent {
    private RemoteManuscriptBean remoteManuscriptBean;

    public RemoteManuscriptBean getRemoteManuscriptBean() {
        return remoteManuscriptBean;
    }

    public void setRemoteManuscriptBean(RemoteManuscriptBean remoteManuscriptBean) {
        this.remoteManuscriptBean = remoteManuscriptBean;
    }
}
