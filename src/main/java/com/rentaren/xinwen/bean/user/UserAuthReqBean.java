/*
 * Authentication request carrying a real name and an institution code on top of BaseReqBean.
 */
package com.rentaren.xinwen.bean.user;

import com.rentaren.xinwen.base.BaseReqBean;

public class UserAuthReqBean extends BaseReqBean {
    /**
     * The constants set 0 for failure and 1 for success, but no field of this class holds either
     * value.
     */
    public static final int USER_AUTH_FAILED_STATE = 0;
    public static final int USER_AUTH_SUCCESS_STATE = 1;
    private String trueName; // 我方人员 真实姓名
    private String instCode; // 我方人员 机构号

    public String getInstCode() {
        return instCode;
    }

    public void setInstCode(String instCode) {
        this.instCode = instCode;
    }

    public String getTrueName() {
        return trueName;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }
}
