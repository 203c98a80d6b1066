/*
 * Serializable record of a user who used a manuscript, holding a display name, an avatar address
 * and the time of use, with plain getters and setters.
 */
package com.rentaren.xinwen.bean.entity;

import java.io.Serializable;

/**
 * 使用过稿件的用户
 */
public class ManuscriptUserInfo implements Serializable {
    private String name;
    private String head;// 头像地址
    private long actionTime;// 使用时间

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

    public long getActionTime() {
        return actionTime;
    }

    public void setActionTime(long actionTime) {
        this.actionTime = actionTime;
    }
}
