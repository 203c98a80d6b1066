/*
 * Holds the institution a user belongs to as plain fields with accessors. Implementing
 * Serializable lets it be written with Java serialization, which works because every field is an
 * Integer, String or int.
 */
package com.rentaren.xinwen.bean.user;

import java.io.Serializable;

/**
 * 用户所属机构
 */
public class InstitutionOfUser implements Serializable {
    /**
     * Only a setter exists for the id, so nothing in this class reads it back.
     */
    private Integer instId;
    private String instName;
    private String logoUrl;
    private int verifyStatus;// 1、2 已认证

    public void setInstId(Integer instId) {
        this.instId = instId;
    }

    public String getInstName() {
        return instName;
    }

    public void setInstName(String instName) {
        this.instName = instName;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public int getVerifyStatus() {
        return verifyStatus;
    }

    public void setVerifyStatus(int verifyStatus) {
        this.verifyStatus = verifyStatus;
    }
}
