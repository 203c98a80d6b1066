/*
 * Request that names one manuscript by its Integer scriptid on top of BaseReqBean; the id stays
 * null until set.
 */
package com.rentaren.xinwen.bean.manuscript;

import com.rentaren.xinwen.base.BaseReqBean;

public class UseManuscriptReqBean extends BaseReqBean {
    private Integer scriptid;

    public Integer getScriptid() {
        return scriptid;
    }

    public void setScriptid(Integer scriptid) {
        this.scriptid = scriptid;
    }
}
