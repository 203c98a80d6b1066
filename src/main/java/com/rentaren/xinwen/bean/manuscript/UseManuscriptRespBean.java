/*
 * Response whose only payload, scriptaction, is an inner Scriptaction record holding ids, content,
 * a creation time and an action type. Scriptaction is a non-static inner class, so each instance
 * is tied to an enclosing UseManuscriptRespBean and outside code must create it through one, as in
 * outer.new Scriptaction(). All of its fields are boxed and stay null when they are not set.
 */
package com.rentaren.xinwen.bean.manuscript;

import com.rentaren.xinwen.base.BaseRespBean;

public class UseManuscriptRespBean extends BaseRespBean {

    private Scriptaction scriptaction;

    public Scriptaction getScriptaction() {
        return scriptaction;
    }

    public void setScriptaction(Scriptaction scriptaction) {
        this.scriptaction = scriptaction;
    }

    public class Scriptaction {
        private Integer actionid;
        private Integer scriptid;
        private Integer fromuid;
        private String content;
        /**
         * Unlike the long time fields in RemoteManuscriptBean, createdtime is an Integer, so it
         * tops out at 2147483647 and cannot hold a 13-digit value such as 1000000000000.
         */
        private Integer createdtime;
        private Integer actiontype;

        public Integer getActionid() {
            return actionid;
        }

        public void setActionid(Integer actionid) {
            this.actionid = actionid;
        }

        public Integer getScriptid() {
            return scriptid;
        }

        public void setScriptid(Integer scriptid) {
            this.scriptid = scriptid;
        }

        public Integer getFromuid() {
            return fromuid;
        }

        public void setFromuid(Integer fromuid) {
            this.fromuid = fromuid;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public Integer getCreatedtime() {
            return createdtime;
        }

        public void setCreatedtime(Integer createdtime) {
            this.createdtime = createdtime;
        }

        public Integer getActiontype() {
            return actiontype;
        }

        public void setActiontype(Integer actiontype) {
            this.actiontype = actiontype;
        }

    }
}
