/*
 * Starts a login from stored credentials when it can. The phone number and password are read from
 * preferences. If both are present, they go through the inherited phone login. Otherwise the view
 * is sent to the manual login screen.
 */
package com.rentaren.xinwen.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.rentaren.xinwen.utils.PrefUtils;
import com.rentaren.xinwen.view.IAutoLoginView;
import com.rentaren.xinwen.view.IBaseLoginView;

/**
 * 自动登录
 */
public class AutoLoginPresenter extends BaseLoginPresenter{

    private Context context;
    private IAutoLoginView iAutoLoginView;

    public AutoLoginPresenter(Context context, IBaseLoginView iBaseLoginView) {
        super(context, iBaseLoginView);
        this.context = context;
        this.iAutoLoginView = (IAutoLoginView) iBaseLoginView;
    }


    public void getLocalUserInfo() {
        String localTelNum = PrefUtils.getString(context, "tel_login_account", "");
        String localUserPass = PrefUtils.getString(context, "tel_login_pass", "");
        // An empty value, including the "" default returned for a missing key, counts as absent.
        // So a saved number without a password still leads to the login screen.
        if (TextUtils.isEmpty(localTelNum) || TextUtils.isEmpty(localUserPass)) {
            iAutoLoginView.toLogin();
        } else {
            userTelLogin(context, localTelNum, localUserPass);
        }
    }
}
