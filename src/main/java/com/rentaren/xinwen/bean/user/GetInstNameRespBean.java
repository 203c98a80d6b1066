/*
 * Response holding an institution name alongside the base error code and message.
 */
package com.rentaren.xinwen.bean.user;

import com.rentaren.xinwen.base.BaseRespBean;

public class GetInstNameRespBean extends BaseRespBean {
    private String name;// 机构名称

    public String getName() {
        return name;
    }
}
