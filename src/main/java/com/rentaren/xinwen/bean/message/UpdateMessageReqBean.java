/*
 * Request listing in msgids the message ids to update; the list is stored and returned by
 * reference and is null until set.
 */
package com.rentaren.xinwen.bean.message;

import com.rentaren.xinwen.base.BaseReqBean;

import java.util.ArrayList;

public class UpdateMessageReqBean extends BaseReqBean {
    private ArrayList<Long> msgids;// 消息id数组

    public ArrayList<Long> getMsgids() {
        return msgids;
    }

    public void setMsgids(ArrayList<Long> msgids) {
        this.msgids = msgids;
    }


}
