/*
 * Adds no fields, so this request carries only what BaseReqBean holds.
 */
package com.rentaren.xinwen.bean.user;

import com.rentaren.xinwen.base.BaseReqBean;

public class GetAuthInfoReqBean extends BaseReqBean {
}
