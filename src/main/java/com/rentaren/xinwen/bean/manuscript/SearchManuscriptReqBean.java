/*
 * Search request that adds the manuscript name to the fields inherited from BasePageReqBean.
 */
package com.rentaren.xinwen.bean.manuscript;

import com.rentaren.xinwen.base.BasePageReqBean;

public class SearchManuscriptReqBean extends BasePageReqBean {
    private String name;// 搜索的稿件名

    public void setName(String name) {
        this.name = name;
    }
}
