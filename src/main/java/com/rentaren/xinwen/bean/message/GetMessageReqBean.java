/*
 * Asks for messages above fromMsgid, at most needCount per request, on top of BaseReqBean.
 * fromMsgid is a primitive long that starts at 0, while needCount is boxed and stays null unless
 * set.
 */
package com.rentaren.xinwen.bean.message;

import com.rentaren.xinwen.base.BaseReqBean;

public class GetMessageReqBean extends BaseReqBean {
    private long fromMsgid;//客户端本地存储消息的最大值，如果小于等于此值的数据，将不返回给客户端
    private Integer needCount;//客户端一次请求，需要的最大消息数量

    public long getFromMsgid() {
        return fromMsgid;
    }

    public void setFromMsgid(long fromMsgid) {
        this.fromMsgid = fromMsgid;
    }

    public Integer getNeedCount() {
        return needCount;
    }

    public void setNeedCount(Integer needCount) {
        this.needCount = needCount;
    }
}
