/*
 * Request carrying a phone number as tel, plus the inherited token.
 */
package com.rentaren.xinwen.bean.user;

import com.rentaren.xinwen.base.BaseReqBean;

public class GetVerifyCodeReqBean extends BaseReqBean {
    private String tel;

    public void setTel(String tel) {
        this.tel = tel;
    }
}
