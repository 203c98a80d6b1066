package com.rentaren.xinwen.bean.user;

import com.rentaren.xinwen.base.BaseRespBean;

public class GetVerifyCodeRespBean extends BaseRespBean {
    public String seId;// 连接标识
    /**
     * A missing field reads as 0, which is the same as the repeat-request code.
     */
    public int result;// 1 获取成功  0 验证码重复获取 -1 服务器请求短信接口失败 -2 未知异常
    public String testVer;// 仅用于测试
}
