/*
 * Adds nothing to KeyInfo, so its fields are exactly KeyInfo's; it does not extend BaseRespBean.
 */
package com.rentaren.xinwen.bean.user;

public class GetOssKeyRespBean extends KeyInfo {
}
