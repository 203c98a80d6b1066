/*
 * Login response bundling a session id, token, KeyInfo, InstitutionOfUser and a nested Detail
 * whose Often supplies the name, head and role. The inner classes are non-static, so each needs an
 * enclosing instance.
 */
package com.rentaren.xinwen.bean.user;

import com.rentaren.xinwen.base.BaseRespBean;

public class TelLoginRespBean extends BaseRespBean {
    public String seId;
    public String token;
    public KeyInfo keyInfo;
    public InstitutionOfUser institution;
    public Detail detail;

    public class Detail {
        public String userId;
        public Often often;

        public class Often {

            public Integer userId;
            public String name;
            public String head;
            public String vipInfo;
            /**
             * role is primitive, so an unset value reads 0, the non-manager value.
             */
            public int role;// 1:管理者 0:非管理者
            public String headKey;
        }
    }
}
