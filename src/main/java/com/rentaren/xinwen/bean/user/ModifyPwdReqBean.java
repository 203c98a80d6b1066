/*
 * Request carrying the old and new password for a password change; both fields are write-only,
 * since only setters are defined.
 */
package com.rentaren.xinwen.bean.user;

import com.rentaren.xinwen.base.BaseReqBean;

public class ModifyPwdReqBean extends BaseReqBean {
    private String oldPwd;// MD5
    private String newPwd;// MD5

    public void setOldPwd(String oldPwd) {
        this.oldPwd = oldPwd;
    }

    public void setNewPwd(String newPwd) {
        this.newPwd = newPwd;
    }
}
