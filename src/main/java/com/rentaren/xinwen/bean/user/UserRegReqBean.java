/*
 * Registration request with phone number, verification code, password and client details; all six
 * fields are set through setters and none is read back in this class.
 */
package com.rentaren.xinwen.bean.user;

import com.rentaren.xinwen.base.BaseReqBean;

public class UserRegReqBean extends BaseReqBean {
    private String tel;
    private String verCode;
    private String pwd;// MD5
    private String clientAppVersion;
    private String clientOSVersion;
    /**
     * Sent as a String here, while the login request holds the client type as an int.
     */
    private String clientType;

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setVerCode(String verCode) {
        this.verCode = verCode;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setClientAppVersion(String clientAppVersion) {
        this.clientAppVersion = clientAppVersion;
    }

    public void setClientOSVersion(String clientOSVersion) {
        this.clientOSVersion = clientOSVersion;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }
}
