/*
 * Profile-update request made of public fields. sex is boxed and stays null when unset, and
 * birthDate is sent as a String rather than a number.
 */
package com.rentaren.xinwen.bean.user;

import com.rentaren.xinwen.base.BaseReqBean;

public class ModifyUserReqBean extends BaseReqBean {
    public String email;
    public String tel;
    public String name;
    public String region;
    public String signature;
    public String head;// 更换用
    public String headKey;// 更换用
    public Integer sex;
    public String birthDate;
}
