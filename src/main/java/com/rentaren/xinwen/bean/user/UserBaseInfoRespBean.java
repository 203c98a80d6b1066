/*
 * Response for a user's basic profile, nested as user, then detail, then often and institution. No
 * level has a setter, so a part missing from the response leaves its getter returning null, and
 * callers must null-check each step of the chain.
 */
package com.rentaren.xinwen.bean.user;

import com.rentaren.xinwen.base.BaseRespBean;

public class UserBaseInfoRespBean extends BaseRespBean {
    private User user;

    public User getUser() {
        return user;
    }

    public static class User {
        private Detail detail;

        public Detail getDetail() {
            return detail;
        }
    }

    public static class Detail {
        /**
         * Counters are boxed Integers and stay null when absent, so unboxing one into an int
         * without a check throws NullPointerException.
         */
        private Integer sex;
        private Integer scriptCount;// 稿件数
        private Integer scriptUsedCount;// 被采用（编辑：采用）数
        private Integer experience;// 经验
        private Integer level;// 等级
        private InstitutionOfUser institution;
        private Often often;

        public Integer getSex() {
            return sex;
        }

        public Integer getScriptCount() {
            return scriptCount;
        }

        public Integer getScriptUsedCount() {
            return scriptUsedCount;
        }

        public Integer getExperience() {
            return experience;
        }

        public Integer getLevel() {
            return level;
        }

        public InstitutionOfUser getInstitution() {
            return institution;
        }

        public Often getOften() {
            return often;
        }
    }

    public static class Often {
        private String name;
        private String head;
        /**
         * A primitive int, so it reads 0 rather than null when absent.
         */
        private int role;// 1 记者 2 编辑

        public String getName() {
            return name;
        }

        public String getHead() {
            return head;
        }

        public int getRole() {
            return role;
        }
    }
}
