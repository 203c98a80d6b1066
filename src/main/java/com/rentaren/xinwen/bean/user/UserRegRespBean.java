/*
 * Registration response with a session id, token, KeyInfo, password-change flag and a nested
 * Detail giving the name, role and head.
 */
package com.rentaren.xinwen.bean.user;

import com.rentaren.xinwen.base.BaseRespBean;

public class UserRegRespBean extends BaseRespBean {
    public String seId;
    public String token;
    public KeyInfo keyInfo;
    /**
     * -1 is the value until something sets it, so it stays distinct from both documented values, 0
     * and 1.
     */
    public int isPwdChanged = -1;//是否需要修改密码 0 不需要 1 需要
    public Detail detail;

    public class Detail {
        public String userId;
        public Often often;

        public class Often {
            public String name;
            public Integer role;
            public String head;
        }
    }
}
