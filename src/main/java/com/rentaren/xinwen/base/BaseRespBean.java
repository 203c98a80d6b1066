package com.rentaren.xinwen.base;

/**
 * 响应 bean 的基类，errorCode 为 0 表示成功
 */
public class BaseRespBean {
    private int errorCode;// 错误码
    private String errorMessage;// 错误信息

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
