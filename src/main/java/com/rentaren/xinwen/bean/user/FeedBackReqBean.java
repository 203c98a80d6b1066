/*
 * Request carrying one public feedback text field, uReviewText, on top of BaseReqBean.
 */
package com.rentaren.xinwen.bean.user;

import com.rentaren.xinwen.base.BaseReqBean;

public class FeedBackReqBean extends BaseReqBean {
    public String uReviewText;
}
