/*
 * Request with no fields beyond the inherited token.
 */
package com.rentaren.xinwen.bean.user;

import com.rentaren.xinwen.base.BaseReqBean;

public class GetRsaPubKeyReqBean extends BaseReqBean {
}
