/*
 * Logs a user in by phone number and password and stores the resulting session. userTelLogin hands
 * off to encryptLogin. That method builds a TelLoginReqBean with client type, app version code, OS
 * version and an empty token, shows a loading state and sends the request through UserDao. Each of
 * the three callback paths hides the loading state first. On success the response feeds the OSS
 * key info, the user profile and the local credential record on app before the view is told. On
 * failure or network error the view receives an error code.
 */
package com.rentaren.xinwen.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.rentaren.xinwen.base.BasePresenter;
import com.rentaren.xinwen.bean.entity.UserInfo;
import com.rentaren.xinwen.bean.user.TelLoginReqBean;
import com.rentaren.xinwen.bean.user.TelLoginRespBean;
import com.rentaren.xinwen.constant.EClientTypes;
import com.rentaren.xinwen.constant.ELoginMode;
import com.rentaren.xinwen.dao.UserDao;
import com.rentaren.xinwen.net.NetCallbackListener;
import com.rentaren.xinwen.utils.DeviceUtils;
import com.rentaren.xinwen.utils.LogUtils;
import com.rentaren.xinwen.utils.RSAUtils;
import com.rentaren.xinwen.view.IBaseLoginView;

import java.util.Map;

/**
 * 登录
 */
public class BaseLoginPresenter extends BasePresenter{
    private String remotePubKey;
    private Map<String, Object> keyMap;
    private Context context;
    private IBaseLoginView iBaseLoginView;
    private String clientAppVersion;
    private String clientOSVersion;

    /**
     * The version strings are computed once here and reused on every login request. They are sent
     * as text, so the version code is converted with String.valueOf.
     */
    public BaseLoginPresenter(Context context, IBaseLoginView iBaseLoginView) {
        this.context = context;
        this.iBaseLoginView = iBaseLoginView;
        clientAppVersion = String.valueOf(DeviceUtils.getAppVersionCode(context));
        clientOSVersion = DeviceUtils.getDeviceSystemVersion();
        // A failure from RSAUtils.initKey is only printed; construction still finishes.
        try {
            keyMap = RSAUtils.initKey();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录
     */
    public void userTelLogin(Context context, String userAccount, String userPass) {
            // Only forwards the call, so the request is built freshly on each login attempt.
            encryptLogin(context, userAccount, userPass, remotePubKey);
    }

    private void encryptLogin(final Context context, final String userAccount,
                              final String userPass, final String remotePubKey) {
        final TelLoginReqBean telLoginReqBean = new TelLoginReqBean();
        telLoginReqBean.setTel(userAccount);

        try {
            telLoginReqBean.setPassword(userPass);

            telLoginReqBean.setClientType(EClientTypes.ANDROID_MOBILE);
            telLoginReqBean.setClientAppVersion(clientAppVersion);
            telLoginReqBean.setClientOSVersion(clientOSVersion);
            telLoginReqBean.setToken("");
            // Loading is shown before the request is queued. Every callback below hides it again
            // as its first step.
            iBaseLoginView.showLoading();
            UserDao.userTelLogin(context, telLoginReqBean, new NetCallbackListener() {
                @Override
                public void onSuccessResponse(Object response) {
                    iBaseLoginView.hideLoading();
                    if (response != null) {
                        TelLoginRespBean telLoginRespBean = (TelLoginRespBean) response;
                        // The order matters. OSS keys and user data are stored and the login flag
                        // is set before telLoginSuccess. A view that reacts by reading app state
                        // therefore sees the new session.
                        app.initOssKeyInfo(telLoginRespBean.keyInfo);
                        initUserInfo(telLoginRespBean, context, userAccount, userPass);
                        app.setLogin(true);
                        iBaseLoginView.telLoginSuccess();
                    }
                }

                @Override
                public void onFailedResponse(Object response) {
                    iBaseLoginView.hideLoading();
                    // When the server sent a response body, its error code is shown. When there is
                    // none, the fixed code -10000 is used, the same value as for Volley errors
                    // below.
                    if (response != null) {
                        TelLoginRespBean telLoginRespBean = (TelLoginRespBean) response;
                        iBaseLoginView.showTelLoginFailed(telLoginRespBean.getErrorCode());
                    }else{
                        iBaseLoginView.showTelLoginFailed(-10000);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    iBaseLoginView.hideLoading();
                    iBaseLoginView.showTelLoginFailed(-10000);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the in-memory user first, then records the account, password and TEL_LOGIN_MODE
     * locally through app.
     */
    private void initUserInfo(TelLoginRespBean responseInfo, Context context, String userAccount, String userPass) {
        initAppUserInfo(responseInfo);
        app.initLocalInfo(context, userAccount, userPass, ELoginMode.TEL_LOGIN_MODE);
    }

    /**
     * Builds a UserInfo from whatever parts of the response exist. With a null detail only the
     * institution, session id and token are filled.
     */
    private void initAppUserInfo(TelLoginRespBean responseInfo) {
        UserInfo userInfo = new UserInfo();
        if (responseInfo.detail != null) {
            userInfo.setUserId(responseInfo.detail.userId);
            if (responseInfo.detail.often != null) {
                // Name and head are copied only when non-empty, so empty strings from the server
                // leave UserInfo's own defaults in place. Role is copied whenever the often block
                // exists.
                if (!TextUtils.isEmpty(responseInfo.detail.often.name)) {
                    userInfo.setName(responseInfo.detail.often.name);
                }

                if (!TextUtils.isEmpty(responseInfo.detail.often.head)) {
                    userInfo.setHead(responseInfo.detail.often.head);
                }
                userInfo.setRole(responseInfo.detail.often.role);
            }
        } else {
            LogUtils.e(TAG, "login user detail is null ");
        }

        if (responseInfo.institution != null) {
            userInfo.setInstitution(responseInfo.institution);
        }
        // Called in every case, even with a partly empty UserInfo, so the seId and token are
        // always passed on.
        app.initUserInfo(userInfo, responseInfo.seId, responseInfo.token);
    }
}
