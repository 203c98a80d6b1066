/*
 * Request for one manuscript's detail, carrying its unique id alongside the inherited token.
 */
package com.rentaren.xinwen.bean.manuscript;

import com.rentaren.xinwen.base.BaseReqBean;

public class GetManuscriptDetailReqBean extends BaseReqBean {
    private String uniqueid;// 稿件唯一标识

    public void setUniqueid(String uniqueid) {
        this.uniqueid = uniqueid;
    }
}
