/*
 * Integer codes for how the user signed in: by phone number, through WeChat, QQ or Sina, or as a
 * guest.
 */
package com.rentaren.xinwen.constant;

public class ELoginMode {
     //电话号码登录
     public static final int TEL_LOGIN_MODE = 0; 
     //微信第三方登录
     public static final int THIRD_WEIXIN_LOGIN_MODE = 1;
     //QQ第三方登录
     public static final int THIRD_QQ_LOGIN_MODE = 2;
     //新浪第三方登录
     public static final int THIRD_SINA_LOGIN_MODE = 3;
     //游客登录
     public static final int TOURIST_LOGIN_MODE = 4;
}
