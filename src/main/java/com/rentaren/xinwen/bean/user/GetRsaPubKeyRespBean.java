/*
 * Response with no fields beyond the inherited error code and message.
 */
package com.rentaren.xinwen.bean.user;

import com.rentaren.xinwen.base.BaseRespBean;

public class GetRsaPubKeyRespBean extends BaseRespBean {
}
