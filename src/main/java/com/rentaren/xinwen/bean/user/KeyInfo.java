/*
 * Serializable holder for upload credentials and the storage bucket and folder. It has public
 * fields and no logic other than toString.
 */
package com.rentaren.xinwen.bean.user;

import java.io.Serializable;

public class KeyInfo implements Serializable {
    public int errorCode;// 错误码 0 成功 1 非法上传token 2 非法用户 3 获取当前用户信息失败 4 获取当前用户空间容量失败  5 token生成失败
    public String errorMessage;// 错误信息
    public String key;// 七牛accessKey
    public String secret;// 七牛secretKey
    public String endPoint;// endpoint(服务器地址)
    public String bucket;// 七牛空间
    public String folder;// 七牛空间文件夹
    public String defaultFolder;
    public String expiration;// UTC秒数，认证授权失效时间
    public String sercurityToken;// secret 安全凭证

    @Override
    public String toString() {
        // Joins the fields with varying " :: " spacing. It prints the key, secret and token but
        // leaves out errorMessage and defaultFolder.
        return "errorCode =  " + errorCode +
                " :: key = " + key +
                ":: secret = " + secret +
                ":: endPoint = " + endPoint +
                " :: bucket = " + bucket +
                ":: folder =" + folder +
                ":: expiration = " + expiration +
                ":: sercurityToken = " + sercurityToken;
    }

}
