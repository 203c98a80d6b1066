/*
 * Drives the phone-number registration screen in two steps. getVerifyCode asks the server to send
 * a code for the number; on success it clears isTimerFinished, stores any session id and shows any
 * test code. userTelReg then sends the number, code, password and client version fields, and on
 * success hands the response to the inherited app object (OSS key info, user info, local login
 * info, login flag) before telling the view. isTimerFinished is state the view reads and resets
 * through the two accessors at the end.
 */
package com.rentaren.xinwen.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.rentaren.xinwen.base.BasePresenter;
import com.rentaren.xinwen.bean.entity.UserInfo;
import com.rentaren.xinwen.bean.user.GetVerifyCodeReqBean;
import com.rentaren.xinwen.bean.user.GetVerifyCodeRespBean;
import com.rentaren.xinwen.bean.user.UserRegReqBean;
import com.rentaren.xinwen.bean.user.UserRegRespBean;
import com.rentaren.xinwen.constant.EClientTypes;
import com.rentaren.xinwen.constant.ELoginMode;
import com.rentaren.xinwen.dao.UserDao;
import com.rentaren.xinwen.net.NetCallbackListener;
import com.rentaren.xinwen.utils.DeviceUtils;
import com.rentaren.xinwen.utils.LogUtils;
import com.rentaren.xinwen.view.IRegisterView;

public class RegisterPresenter extends BasePresenter {
    private IRegisterView iRegisterView;
    private Context context;

    // 客户端APP版本号（即：versionCode）
    private String clientAppVersion;
    // 客户端操作系统版本号
    private String clientOSVersion;
    /**
     * Starts true and is cleared only by a successful verify-code request; it is set back to true
     * only from outside through setIsTimerFinished, as this class holds no timer of its own.
     */
    private boolean isTimerFinished = true;

    public RegisterPresenter(Context context, IRegisterView iRegisterView) {
        this.context = context;
        this.iRegisterView = iRegisterView;

        // Both version strings are read once here and reused unchanged in every registration
        // request this presenter sends.
        clientAppVersion = String.valueOf(DeviceUtils.getAppVersionCode(context));
        clientOSVersion = DeviceUtils.getDeviceSystemVersion();
    }

    public void userTelReg(final Context context, final String userRegNum, final String userRegVerifyCode, final String userRegPass) {
        UserRegReqBean userRegReqBean = new UserRegReqBean();
        userRegReqBean.setTel(userRegNum);
        userRegReqBean.setVerCode(userRegVerifyCode);
        userRegReqBean.setPwd(userRegPass);
        userRegReqBean.setClientAppVersion(clientAppVersion);
        userRegReqBean.setClientOSVersion(clientOSVersion);
        userRegReqBean.setClientType(String.valueOf(EClientTypes.ANDROID_MOBILE));
        // On success the steps run in a fixed order: OSS keys, user info with session id and
        // token, local login info, the login flag, and only then the view callback.
        UserDao.userReg(context, userRegReqBean, new NetCallbackListener() {
            @Override
            public void onSuccessResponse(Object object) {
                // A null success object leaves app state untouched and the view is never told that
                // registration finished.
                if (object != null) {
                    UserRegRespBean regRespBean = (UserRegRespBean) object;

                    // 注册成功初始化Oss密钥信息
                    app.initOssKeyInfo(regRespBean.keyInfo);

                    initUserInfo(regRespBean);
                    // 手机号注册，标志为0
                    app.initLocalInfo(context, userRegNum, userRegPass, ELoginMode.TEL_LOGIN_MODE);
                    app.setLogin(true);
                    iRegisterView.successsTelReg();
                }
            }

            @Override
            public void onFailedResponse(Object object) {
                // The view is asked to allow a new verify code on every failure, even when no
                // response body came back to show.
                iRegisterView.getVerifyCodeAgain();
                if (object != null) {
                    UserRegRespBean regRespBean = (UserRegRespBean) object;
                    iRegisterView.showRegFailed(regRespBean);
                }
            }

            // Network errors are not passed on, so the view gets no callback at all in this case.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    /**
     * Missing fields are only logged, never rejected. app.initUserInfo runs only when detail is
     * non-null, and it is still called with empty seId or token; with often null the UserInfo
     * carries just the userId.
     */
    private void initUserInfo(UserRegRespBean responseInfo) {
        if (responseInfo != null) {
            if (TextUtils.isEmpty(responseInfo.seId)) {
                LogUtils.e(TAG, "register sessionId is empty");
            }
            if (TextUtils.isEmpty(responseInfo.token)) {
                LogUtils.e(TAG, "register token is empty");
            }

            if (responseInfo.detail != null) {
                UserInfo userInfo = new UserInfo();
                if (!TextUtils.isEmpty(responseInfo.detail.userId)) {
                    userInfo.setUserId(responseInfo.detail.userId);
                } else {
                    LogUtils.e(TAG, "tel register userID is empty");
                }

                if (responseInfo.detail.often != null) {
                    if (!TextUtils.isEmpty(responseInfo.detail.often.head)) {
                        userInfo.setHead(responseInfo.detail.often.head);
                    } else {
                        LogUtils.e(TAG, "tel register userHead is empty");
                    }

                    if (!TextUtils.isEmpty(responseInfo.detail.often.name)) {
                        userInfo.setName(responseInfo.detail.often.name);
                    } else {
                        LogUtils.e(TAG, "tel register userName is empty");
                    }

                    if (responseInfo.detail.often.role != null) {
                        userInfo.setRole(responseInfo.detail.often.role);
                    }
                } else {
                    LogUtils.e(TAG, "tel register responseInfo is empty");
                }

                app.initUserInfo(userInfo, responseInfo.seId, responseInfo.token);
            } else {
                LogUtils.e(TAG, "register detail is empty");
            }
        } else {
            LogUtils.e(TAG, "register responseInfo is empty");
        }
    }

    /**
     * The code button is disabled before the request and is re-enabled here only when a response
     * arrives whose result is not 2.
     */
    public void getVerifyCode(String userRegNum) {
        iRegisterView.unEnableVerCode();

        GetVerifyCodeReqBean getVerifyCodeReqBean = new GetVerifyCodeReqBean();
        getVerifyCodeReqBean.setTel(userRegNum);
        UserDao.getVerifyCode(context, getVerifyCodeReqBean, new NetCallbackListener() {
            @Override
            public void onSuccessResponse(Object object) {
                if (object != null) {
                    GetVerifyCodeRespBean getVerifyCodeRespBean = (GetVerifyCodeRespBean) object;
                    // Only a result of exactly 2 is handled as success; any other value re-enables
                    // the button and passes the whole response to the view.
                    if (getVerifyCodeRespBean.result == 2) {
                        isTimerFinished = false;
                        iRegisterView.successGetVerCode();

                        // The session id is stored only when non-empty, so an empty value keeps
                        // whatever id the app already held.
                        if (!TextUtils.isEmpty(getVerifyCodeRespBean.seId)) {
                            app.setSessionId(getVerifyCodeRespBean.seId);
                        }

                        if (!TextUtils.isEmpty(getVerifyCodeRespBean.testVer)) {
                            iRegisterView.setTestVerCode(getVerifyCodeRespBean.testVer);
                        }
                    } else {
                        iRegisterView.enableVerCode();
                        iRegisterView.failedGetVerCode(getVerifyCodeRespBean);
                    }
                }
            }

            // A failed response is not handled: the button stays disabled and the view is not
            // told.
            @Override
            public void onFailedResponse(Object object) {

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                iRegisterView.showFailedGetVerCode();
            }
        });
    }

    public boolean isTimerFinished() {
        return isTimerFinished;
    }

    public void setIsTimerFinished(boolean isTimerFinished) {
        this.isTimerFinished = isTimerFinished;
    }
}
