package com.rentaren.xinwen.constant;

/**
 * 
 * 阿里云OSS图片缩略后缀常量接口
 * 
 */
public class EOSSThumbTypes {

	/** 通用缩略图 */
	public final static String USER_HEAD = "@!news_style200w200h";

	/** 视频缩略图 */
	public final static String VIDEO_THUMB = "@!news_style217w217h";

	/** 剪辑稿封面缩略图 */
	public final static String CLIP_THUMB = "@!news_style217w217h";

	/** 稿件背景缩略图 ，进行默认截头*/
	public final static String MANUSCRIPT_BG = "@!news_style329w246h";

	/** Banner背景缩略图 */
	public final static String BANNER_BG = "@1e_370w_150h_1c_0i_1o_90Q_1x";

}
