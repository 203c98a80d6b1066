/*
 * Response with the verification details a user submitted. The nested AuthInfo carries the status,
 * institution code, institution name and real name, all exposed through getters only.
 */
package com.rentaren.xinwen.bean.user;

import com.rentaren.xinwen.base.BaseRespBean;

public class GetAuthInfoRespBean extends BaseRespBean {
    private AuthInfo verifyInfoModel;

    public AuthInfo getVerifyInfoModel() {
        return verifyInfoModel;
    }

    /**
     * 已提交的认证信息
     */
    public static class AuthInfo {
        private int status;// 1、2 已认证
        private String instCode;// 机构号
        private String name;// 机构名称
        private String trueName;// 真实姓名

        public int getStatus() {
            return status;
        }

        public String getInstCode() {
            return instCode;
        }

        public String getName() {
            return name;
        }

        public String getTrueName() {
            return trueName;
        }
    }
}
