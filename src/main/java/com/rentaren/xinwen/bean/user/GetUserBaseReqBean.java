/*
 * Request naming a user by an id held as a string, plus the inherited token.
 */
package com.rentaren.xinwen.bean.user;

import com.rentaren.xinwen.base.BaseReqBean;

public class GetUserBaseReqBean extends BaseReqBean {
    private String userId;

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
