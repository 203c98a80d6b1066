/*
 * Login request by phone number and password that also reports the client type and the app and OS
 * versions; every field is write-only through its setter.
 */
package com.rentaren.xinwen.bean.user;

import com.rentaren.xinwen.base.BaseReqBean;

public class TelLoginReqBean extends BaseReqBean {
    private String tel;
    private String password;
    /**
     * Held as an int, so it is 0 when setClientType is never called.
     */
    private int clientType;// 2 Android
    private String clientAppVersion;
    private String clientOSVersion;

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public void setClientAppVersion(String clientAppVersion) {
        this.clientAppVersion = clientAppVersion;
    }

    public void setClientOSVersion(String clientOSVersion) {
        this.clientOSVersion = clientOSVersion;
    }
}
