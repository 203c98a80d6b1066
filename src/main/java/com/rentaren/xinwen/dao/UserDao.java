/*
 * Wraps the account endpoints: login, registration, verification codes, profile changes,
 * institution checks, password reset and change, feedback, and fetching an RSA public key. Every
 * method is a static one-liner that passes a context, a request bean, a relative path constant and
 * a response bean class to the inherited postRequest. No state is kept, so the calls are
 * independent of each other. Most path constants are public and usable outside this class; the
 * three institution paths are private.
 */
package com.rentaren.xinwen.dao;

import android.content.Context;

import com.rentaren.xinwen.base.BaseDao;
import com.rentaren.xinwen.base.BaseRespBean;
import com.rentaren.xinwen.bean.user.FeedBackReqBean;
import com.rentaren.xinwen.bean.user.GetAuthInfoReqBean;
import com.rentaren.xinwen.bean.user.GetAuthInfoRespBean;
import com.rentaren.xinwen.bean.user.GetInstNameReqBean;
import com.rentaren.xinwen.bean.user.GetInstNameRespBean;
import com.rentaren.xinwen.bean.user.GetRsaPubKeyReqBean;
import com.rentaren.xinwen.bean.user.GetRsaPubKeyRespBean;
import com.rentaren.xinwen.bean.user.GetUserBaseReqBean;
import com.rentaren.xinwen.bean.user.GetUserInfoRespBean;
import com.rentaren.xinwen.bean.user.GetVerifyCodeReqBean;
import com.rentaren.xinwen.bean.user.GetVerifyCodeRespBean;
import com.rentaren.xinwen.bean.user.ModifyPwdReqBean;
import com.rentaren.xinwen.bean.user.ModifyUserReqBean;
import com.rentaren.xinwen.bean.user.ResetPwdReqBean;
import com.rentaren.xinwen.bean.user.TelLoginReqBean;
import com.rentaren.xinwen.bean.user.TelLoginRespBean;
import com.rentaren.xinwen.bean.user.UserAuthReqBean;
import com.rentaren.xinwen.bean.user.UserAuthRespBean;
import com.rentaren.xinwen.bean.user.UserBaseInfoRespBean;
import com.rentaren.xinwen.bean.user.UserRegReqBean;
import com.rentaren.xinwen.bean.user.UserRegRespBean;
import com.rentaren.xinwen.net.NetCallbackListener;

/**
 * 
 * 用户相关接口
 * 
 */
public class UserDao extends BaseDao {

	/** 获取RSA公钥接口 */
	public static final String GET_RSA_PUBLIC_KEY = "/json/user/getRSAPublicKey.json";

	/** 用户注册 */
	public static final String USER_REGISTER_URL = "/json/user/reg.json";
	/** 获取注册验证码 */
	public static final String GET_VERIFY_CODE_URL = "/json/user/getRegCode.json";
	/** 获取OSS秘钥永久密钥接口 */
	public static final String GET_OSS_KEY_INFO = "/json/user/getKey.json";
	/** 手机登录接口 */
	public final static String TEL_NUM_LOGIN_URL = "/json/user/login.json";
	/** 修改用户基本信息接口 */
	public final static String MODIFY_USERINFO_URL = "/json/user/changeUserInfo.json";

	/** 机构认证 */
	private static final String USER_AUTH_URL = "/json/instUserVerify/addVerify.json";

	/** 根据机构编码获取机构名称 */
	private static final String GET_INST_NAME_URL = "/json/instUserVerify/getNameByInstCode.json";
	
	/** 获取用户的认证信息 */
	private static final String GET_AUTH_INFO_URL = "/json/instUserVerify/getVerifyInfo.json";

	/** 重置登录密码 */
	public static final String RESET_LOGIN_PASS_URL = "/json/user/changePwdByCode.json";

	/** 修改登录密码 */
	public static final String MODIFY_USERPASS_URL = "/json/user/changePwd.json";

	/** 再次请求用户基本信息 */
	public static final String GET_USER_BASE_INFO_URL = "/json/user/getUserInfo.json";

	/** 发送意见反馈 */
	public static final String USER_FEEDBACK_URL = "/json/userreview/add.json";


	/** 手机登录 */
	public static void userTelLogin(Context context,
			TelLoginReqBean telLoginReqBean,
			NetCallbackListener netCallbackListener) {
		// Phone login posts the credentials held in the request bean and names TelLoginRespBean as
		// the reply type.
		postRequest(context, telLoginReqBean, TEL_NUM_LOGIN_URL,
				netCallbackListener, TelLoginRespBean.class);
	}

	/** 电话注册 */
	public static void userReg(Context context, UserRegReqBean userRegReqBean,
			NetCallbackListener netCallbackListener) {
		// Registration uses its own reply type, UserRegRespBean, separate from the one used for
		// login.
		postRequest(context, userRegReqBean, USER_REGISTER_URL,
				netCallbackListener, UserRegRespBean.class);
	}

	/** 获取验证码 */
	public static void getVerifyCode(Context context,
			GetVerifyCodeReqBean getVerifyCodeReqBean,
			NetCallbackListener netCallbackListener) {
		// Posts to the registration-code path; everything sent comes from the request bean.
		postRequest(context, getVerifyCodeReqBean, GET_VERIFY_CODE_URL,
				netCallbackListener, GetVerifyCodeRespBean.class);
	}

	/**
	 * Posts profile changes and names GetUserInfoRespBean as the reply type, rather than a class
	 * specific to modification.
	 */
	public static void modifyUserInfo(
			Context context,
			ModifyUserReqBean modifyUserReqBean,
			NetCallbackListener netCallbackListener) {
		postRequest(context, modifyUserReqBean, MODIFY_USERINFO_URL,
				netCallbackListener, GetUserInfoRespBean.class);
	}

	/** 用户认证 */
	public static void userAuth(Context context,
			UserAuthReqBean userAuthReqBean,
			NetCallbackListener netCallbackListener) {

		// Submits an institution verification request; the reply type is UserAuthRespBean.
		postRequest(context, userAuthReqBean, USER_AUTH_URL,
				netCallbackListener, UserAuthRespBean.class);
	}

	/** 根据机构编码获取机构名称 */
	public static void getInstName(Context context,
			GetInstNameReqBean getInstNameReqBean,
			NetCallbackListener netCallbackListener) {

		// Looks up an institution name from the code carried in the request bean.
		postRequest(context, getInstNameReqBean, GET_INST_NAME_URL,
				netCallbackListener, GetInstNameRespBean.class);

	}

	/** 获取用户认证信息 */
	public static void getAuthInfo(Context context,
			GetAuthInfoReqBean getAuthInfoReqBean,
			NetCallbackListener netCallbackListener) {

		// Reads verification info for whatever the request bean identifies, with
		// GetAuthInfoRespBean as the reply type.
		postRequest(context, getAuthInfoReqBean, GET_AUTH_INFO_URL,
				netCallbackListener, GetAuthInfoRespBean.class);

	}

	/** 重置登录密码 */
	public static void resetLoginPass(Context context,
			ResetPwdReqBean resetPwdReqBean,
			NetCallbackListener netCallbackListener) {
		// Uses the plain BaseRespBean as the reply type, so no fields beyond the base response are
		// expected.
		postRequest(context, resetPwdReqBean, RESET_LOGIN_PASS_URL,
				netCallbackListener, BaseRespBean.class);
	}

	/** 修改登录密码 */
	public static void modifyUserPass(Context context,
			ModifyPwdReqBean modifyPwdReqBean,
			NetCallbackListener netCallbackListener) {
		// Also names the plain BaseRespBean, like resetLoginPass and sendFeedback.
		postRequest(context, modifyPwdReqBean, MODIFY_USERPASS_URL,
				netCallbackListener, BaseRespBean.class);
	}

	/** 再次请求用户基本信息 */
	public static void getUserBaseInfo(Context context,
			GetUserBaseReqBean getUserBaseReqBean,
			NetCallbackListener netCallbackListener) {

		// Fetches basic user data again, read as UserBaseInfoRespBean, which is a different class
		// from the GetUserInfoRespBean used by modifyUserInfo.
		postRequest(context, getUserBaseReqBean, GET_USER_BASE_INFO_URL,
				netCallbackListener, UserBaseInfoRespBean.class);
	}

	/** 发送意见反馈 */
	public static void sendFeedback(Context context,
			FeedBackReqBean feedBackReqBean,
			NetCallbackListener netCallbackListener) {
		// The feedback content travels in the request bean; the reply type is the plain
		// BaseRespBean.
		postRequest(context, feedBackReqBean, USER_FEEDBACK_URL,
				netCallbackListener, BaseRespBean.class);

	}

	/**
	 * Fetches the server's RSA public key, with GetRsaPubKeyRespBean as the reply type.
	 */
	public static void getRsaPublicKey(Context context,
			GetRsaPubKeyReqBean getRsaPubKeyReqBean,
			NetCallbackListener netCallbackListener) {
		postRequest(context, getRsaPubKeyReqBean, GET_RSA_PUBLIC_KEY,
				netCallbackListener, GetRsaPubKeyRespBean.class);
	}

}
