/*
 * Request for resetting a password by phone number and verification code, together with the new
 * password and client type; only setters exist, so nothing here reads the values back.
 */
package com.rentaren.xinwen.bean.user;

import com.rentaren.xinwen.base.BaseReqBean;

public class ResetPwdReqBean extends BaseReqBean {
    private String clientType;
    private String pwd;// MD5
    private String tel;
    private String verCode;

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setVerCode(String verCode) {
        this.verCode = verCode;
    }
}
