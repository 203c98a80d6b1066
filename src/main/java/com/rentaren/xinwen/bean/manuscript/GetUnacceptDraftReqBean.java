package com.rentaren.xinwen.bean.manuscript;

import com.rentaren.xinwen.base.BasePageReqBean;

/**
 * Empty subclass of BasePageReqBean; all request and paging fields come from the base class.
 */
public class GetUnacceptDraftReqBean extends BasePageReqBean {
}
