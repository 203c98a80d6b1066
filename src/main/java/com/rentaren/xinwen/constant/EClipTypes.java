/*
 * Integer codes for clip kinds; NONE is -1, which keeps it apart from the real types numbered from
 * 0.
 */
package com.rentaren.xinwen.constant;

/**
 * 
 * 视频片段的类型
 * 
 * 
 */
public class EClipTypes {

	public static final int NONE = -1;
	public static final int VIDEO = 0;
	public static final int IMAGE = 1;
	public static final int TEXT = 2;
	public static final int AUDIO = 3;
	public static final int USER_CREATED_VIDEO = 4;

}
