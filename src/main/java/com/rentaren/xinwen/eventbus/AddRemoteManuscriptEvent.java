/*
 * Pairs a local manuscript with its remote counterpart for subscribers that add the remote one.
 * Both come from the constructor and can be replaced through the setters; neither is null-checked,
 * so either may be null.
 */
package com.rentaren.xinwen.eventbus;

import com.rentaren.xinwen.bean.manuscript.LocalManuscriptBean;
import com.rentaren.xinwen.bean.manuscript.RemoteManuscriptBean;

/**
 * 添加云端稿件事件
 */
public class AddRemoteManuscriptEvent {
    private LocalManuscriptBean localManuscriptBean;
    private RemoteManuscriptBean remoteManuscriptBean;

    public AddRemoteManuscriptEvent(LocalManuscriptBean localManuscriptBean, RemoteManuscriptBean remoteManuscriptBean) {
        this.localManuscriptBean = localManuscriptBean;
        this.remoteManuscriptBean = remoteManuscriptBean;
    }

    public LocalManuscriptBean getLocalManuscriptBean() {
        return localManuscriptBean;
    }

    public void setLocalManuscriptBean(LocalManuscriptBean localManuscriptBean) {
        this.localManuscriptBean = localManuscriptBean;
    }

    public RemoteManuscriptBean getRemoteManuscriptBean() {
        return remoteManuscriptBean;
    }

    public void setRemoteManuscriptBean(RemoteManuscriptBean remoteManuscriptBean) {
        this.remoteManuscriptBean = remoteManuscriptBean;
    }
}
