/*
 * Response carrying a message list; each MessageBean has an id, a read flag and content that is
 * itself a JSON string needing a second parse.
 */
package com.rentaren.xinwen.bean.message;

import com.rentaren.xinwen.base.BaseRespBean;

import java.util.ArrayList;

public class GetMessageRespBean extends BaseRespBean {
    private ArrayList<MessageBean> messages;

    public ArrayList<MessageBean> getMessages() {
        return messages;
    }

    public static class MessageBean {
        private long msgid;
        private int status;// 0 未读 1 已读
        private String content;// MsgJson 的 JSON 字符串

        public long getMsgid() {
            return msgid;
        }

        public int getStatus() {
            return status;
        }

        public String getContent() {
            return content;
        }
    }
}
