package com.rentaren.xinwen.constant;

/**
 * 
 * IM消息类型接口
 * 
 */
public class EIMMsgTypes {

	/** 非正常IM用户，包括非法消息等 */
	public static final int INVALID = 0x0000;

	/** 已发布稿件到记者端 */
	public static final int SCRIPT_PUBLISHED_TO_REPORTER = 0x01;

	/** 稿件已被编辑审核通过 */
	public static final int SCRIPT_APPROVED = 0x02;

	/** 已发布稿件到编辑端 */
	public static final int SCRIPT_PUBLISHED_TO_EDITOR = 0x03;

	/** 已下载稿件副本 */
	public static final int SCRIPT_DOWNLOADED = 0x04;

	/** 机构已通过认证用户 */
	public static final int INSTITUTION_VERIFIED_USER = 0x05;

	/** 机构已拒绝认证用户 */
	public static final int INSTITUTION_REFUSE_VERIFY_USER = 0x06;

	/** 机构将已认证用户修改为编辑 */
	public static final int INSTITUTION_CHANGE_USER_ROLE_TO_EDITOR = 0x07;

	/** 稿件已在编辑部发稿 */
	public static final int SCRIPT_USED_BY_EDITOR = 0x08;

}
