/*
 * Request holding one instCode string on top of BaseReqBean, read and written through its getter
 * and setter.
 */
package com.rentaren.xinwen.bean.user;

import com.rentaren.xinwen.base.BaseReqBean;

public class GetInstNameReqBean extends BaseReqBean {
    private String instCode;

    public String getInstCode() {
        return instCode;
    }

    public void setInstCode(String instCode) {
        this.instCode = instCode;
    }
}
