/*
 * Integer codes naming the kind of client: default, desktop, Android or iOS.
 */
package com.rentaren.xinwen.constant;

/**
 * 客户端类型
 * 
 */
public class EClientTypes {
	public static final int DEFAULT = 0x0001;// 1
	public static final int PC = 1;
	public static final int ANDROID_MOBILE = 2;
	public static final int IOS_MOBILE = 3;

}
