/*
 * Request bean for paged queries, adding a start time and two counts to BaseReqBean; with
 * BaseDao's default Gson the Integer counts are left out of the JSON while null, but fromTime is
 * always sent, as 0 if unset.
 */
package com.rentaren.xinwen.base;

/**
 * 用做分页请求的　reqBean
 * 便于对批量返回数据进行控制
 */
public class BasePageReqBean extends BaseReqBean {
    private long fromTime;
    private Integer firstFrom;//第一次返回从头取得数量(从头开始计数，从０开始)
    private Integer needCount;//需要的图文稿数量

    public long getFromTime() {
        return fromTime;
    }

    public void setFromTime(long fromTime) {
        this.fromTime = fromTime;
    }

    public Integer getFirstFrom() {
        return firstFrom;
    }

    public void setFirstFrom(Integer firstFrom) {
        this.firstFrom = firstFrom;
    }

    public Integer getNeedCount() {
        return needCount;
    }

    public void setNeedCount(Integer needCount) {
        this.needCount = needCount;
    }
}
