package com.rentaren.xinwen.base;

/**
 * 请求 bean 的基类，每个请求都携带登录后得到的 token
 */
public class BaseReqBean {
    private String token;

    public void setToken(String token) {
        this.token = token;
    }
}
