/*
 * Response that returns in msgids the ids of the messages that succeeded; the getter hands out the
 * same list reference it was given.
 */
package com.rentaren.xinwen.bean.message;

import com.rentaren.xinwen.base.BaseRespBean;

import java.util.ArrayList;

public class UpdateMessageRespBean extends BaseRespBean {
    private ArrayList<Long> msgids; //成功的消息id数组

    public ArrayList<Long> getMsgids() {
        return msgids;
    }

    public void setMsgids(ArrayList<Long> msgids) {
        this.msgids = msgids;
    }


}
