/*
 * Maps each error code returned by the server to a named constant, grouped by area: events, clips,
 * users, products, OSS tokens, private events, WeChat, verification codes and general failures.
 * Every code is negative and unique, except NO_ERROR, which is 0 and means success. Each
 * constant's number is fixed when it is built and is read back through ToInt or toString.
 */
package com.rentaren.xinwen.constant;

/**
 * 服务端返回的异常码参照
 * 
 */
public enum EJsonErrorCodes {

	/******************************** 剪辑稿相关使用到的错误号 ********************************/
	/** 该稿件Id不存在 */
	INVALID_EVENT_ID(-20001),

	/** 该稿件已被删除 */
	EVENT_IS_DELETE(-20002),

	/** 该稿件已被审核关闭 */
	EVENT_REVIEW_CLOSE_ALL(-20003),

	/** 该用户并非是本剪辑稿的协作者 */
	USERID_NOT_EVENT_ADDED_USER(-20004),

	/** 该用户并非是本剪辑稿的主人 */
	INVALID_EVENT_OWNER_USERID(-20005),

	/** 该用户不是编辑稿件的拥有者 */
	EVENT_NO_POWER_TO_MODIFY_EVENT(-20006),

	/** 该用户不是编辑稿件的拥有者 */
	EVENT_NO_POWER_TO_DEL_ADDED_USER(-20007),

	/******************************** 片段相关使用到的错误号 ********************************/
	/** 敏感词上传错误 */
	INCLUDE_SENTITIVE_WORD_ERROR(-30001),

	/** 片段 Id不正确 */
	INVALID_CLIP_ID(-30002),

	/******************************** 用户相关使用到的错误号 ********************************/
	/** 该手机号没有注册 */
	TEL_NO_REGISTATION(-4001),

	/** 用户登陆密码错误 */
	INVALID_USER_LOGIN_PWD(-4000),

	/** 用户名称已存在 */
	USER_NAME_EXIST(-4003),

	/******************************** 产品相关使用到的错误号 ********************************/
	/** 该产品已经加入过该剪辑稿 */
	PRODUCT_HAD_BEEN_ADDED_TO_EVENT(-80001),

	/******************************** 服务主动返回到 ********************************/
	/** 获取阿里云Token失败 */
	FAILED_TO_GET_OSS_TOKEN(-400),

	/******************************** 保密剪辑稿相关 ********************************/
	/** 私密剪辑密码验证不通过 */
	INVALID_PWD_TO_PRIVATE_EVENT(-300),

	/******************************** 微信自行获取到的 ********************************/
	/** 根据微信ServiceId从微信服务器获取音视频链接错误 */
	FAILED_TO_GET_WX_CLIP_URL_BY_SERVERID(-203),

	/** 从微信服务器拉取建立Token失败 */
	FAILED_TO_GET_WX_ACCESSTOKEN(-202),

	/** 将音视频保存到服务器上时，physicalServerId与WxServerId不匹配 */
	UPLOAD_CLIP_FROM_WX_TO_OSS_FAILED(-201),

	/** wx获取unionId失败 */
	WX_FAILED_GET_UNIONID_FROM_WX_SERVER(-200),

	/** 注册时验证码的手机号码不一致 */
	INVALID_VERCODE_TEL(-111),

	/** 获取无忧验证码服务器出错 */
	GET_VERIFICATION_CODE_WUYI_SERVER_ERROR(-110),

	/** 获取验证码次数超出系统限制 */
	GET_VERIFICATION_CODE_EXCEED_MAX_ERROR(-109),

	/** 恶意注册验证码攻击 */
	SPITE_TEL_VERIFY_CODE_ATTACK(-108),

	/** 信息未通过审核(电话号码被拉到对方的黑名单中) */
	BLACKED_OTHERS(-107),

	/** 信息未通过审核 (本人在对方的黑名单之中) */
	OTHER_BLACKED_YOU(-106),

	/** 该手机号码未被注册 */
	UNREGESTATION_TELEPHONE_ERROR(-105),

	/** 无效的录播秘钥 */
	INVALID_CLIP_KEY_ERROR(-104),

	/** 用户名与手机号不匹配 */
	UNMACHED_TELEPHONE_CODE_ERROR(-103),

	/** 无效的验证码 */
	INVALID_VERIFICATION_CODE_ERROR(-102),

	/** 获取验证码失败 */
	GET_VERIFICATION_CODE_ERROR(-101),

	/** 手机号码已被注册 */
	TEL_EXIST_ERROR(-100),

	/** socket请求失败 */
	PUSH_MSG_ERROR(-9),
	/** 数据库执行语句失败 */
	DB_ERROR(-8),
	/** 解析产品XML失败 */
	PARSE_PRODUCT_XML_ERROR(-7),
	/** 上传录播遇到问题 */
	UPLOAD_CLIP_ERROR(-6),
	/** 用户已被注册 */
	USER_EXIST_ERROR(-5),
	/** 服务器内部错误 */
	SERVER_ERROR(-4),
	/** 无效的请求 */
	INVALID_REQUEST_ERROR(-3),
	/** 用户名或密码错误 */
	LOGIN_ERROR(-2),
	/** 通用执行失败 */
	ERROR(-1),
	/** 正常 */
	NO_ERROR(0);

	/**
	 * Runs once per constant when the enum initialises, and codeValue is assigned nowhere else, so
	 * it does not change afterwards.
	 */
	private EJsonErrorCodes(int value) {
		codeValue = value;
	}

	private int codeValue;

	/**
	 * Gives the raw number for comparing with a code from a server reply; for example,
	 * LOGIN_ERROR.ToInt() returns -2.
	 */
	public int ToInt() {
		return codeValue;
	}

	/**
	 * Returns the number as text, not the constant name: INVALID_CLIP_ID prints as "-30002", so
	 * valueOf cannot read that string back, and name() still gives the identifier.
	 */
	@Override
	public String toString() {
		return codeValue + "";
	}

}
