/*
 * Response holding a user and a blacklist flag, nested three levels deep. User holds contact
 * fields and a Detail; Detail holds profile counters and an Often with the name, head and
 * signature. Each nested class is non-static and Serializable, so every instance is bound to its
 * enclosing object. Serializing a nested instance also writes that enclosing object, which must
 * itself be Serializable.
 */
package com.rentaren.xinwen.bean.user;

import com.rentaren.xinwen.base.BaseRespBean;

import java.io.Serializable;

public class GetUserInfoRespBean extends BaseRespBean {
    public User user;
    public int isBlacked;// 是否在黑名单中 1 在 0 不在

    public class User implements Serializable {
        public String userId;
        public String tel;
        public String email;
        public Detail detail;

        public class Detail implements Serializable {
            public String userId;
            public Integer sex;
            public String region;
            public Long birthDate;
            public Often often;
            /**
             * state is a primitive int, so it reads 0 when it is never set, which is none of the
             * listed values 1, 2 or 3.
             */
            public int state;// 2黑名单 1正常3资料未完善

            public int productCount;// 产品数
            public int albumClipCount;// 专辑视频数
            public int loveClipCount;// 收藏数
            public int eventCount;// 活动数
            public int focusCount;// focus数
            public int fansCount;// fans数
            public Long regTime;

            public class Often implements Serializable {
                public String userId;
                public String name;
                public String head;
                public String signature;
            }
        }
    }
}
