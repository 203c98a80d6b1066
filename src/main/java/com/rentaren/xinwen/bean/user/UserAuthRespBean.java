/*
 * Read-only response describing the user's institution certification: institution id, name and
 * logo, certification status and the OSS upload folder; fields have only getters.
 */
package com.rentaren.xinwen.bean.user;

import com.rentaren.xinwen.base.BaseRespBean;

public class UserAuthRespBean extends BaseRespBean {
    private Integer instId;
    private String instName;
    private String instLogo;// 机构 logo 地址
    private int status;// 认证状态
    private String folder;// OSS 上传目录

    public Integer getInstId() {
        return instId;
    }

    public String getInstName() {
        return instName;
    }

    public String getInstLogo() {
        return instLogo;
    }

    public int getStatus() {
        return status;
    }

    public String getFolder() {
        return folder;
    }
}
