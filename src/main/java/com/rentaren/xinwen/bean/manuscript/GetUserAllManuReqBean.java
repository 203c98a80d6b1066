/*
 * Request for a user's manuscripts; it adds a nullable boxed userid to BasePageReqBean's fields.
 */
package com.rentaren.xinwen.bean.manuscript;

import com.rentaren.xinwen.base.BasePageReqBean;

public class GetUserAllManuReqBean extends BasePageReqBean {
    private Integer userid;

    public void setUserid(Integer userid) {
        this.userid = userid;
    }
}
