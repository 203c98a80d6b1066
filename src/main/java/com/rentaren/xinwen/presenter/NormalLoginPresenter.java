/*
 * Handles account-and-password login on top of BaseLoginPresenter. It reads a cached phone number
 * and password from preferences, fills them into the view, and signs in automatically through the
 * inherited userTelLogin when both are present.
 */
package com.rentaren.xinwen.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.rentaren.xinwen.utils.PrefUtils;
import com.rentaren.xinwen.view.IBaseLoginView;
import com.rentaren.xinwen.view.INormalLoginView;

/**
 * Description :账号密码登录逻辑类
 */
public class NormalLoginPresenter extends BaseLoginPresenter {

    private Context context;
    private INormalLoginView iNormalLoginView;

    public NormalLoginPresenter(Context context, IBaseLoginView iBaseLoginView) {
        super(context, iBaseLoginView);
        this.context = context;
        // The view passed in must also implement INormalLoginView, or this cast throws a
        // ClassCastException during construction.
        iNormalLoginView = (INormalLoginView) iBaseLoginView;
    }


    /**
     * 获取本地缓存的用户登录信息
     */
    public void getLocalUserInfo() {
        String localTelNum = PrefUtils.getString(context, "tel_login_account", "");
        String localUserPass = PrefUtils.getString(context, "tel_login_pass", "");

        iNormalLoginView.setLocalUserInfo(localTelNum, localUserPass);

        // The view is filled either way, with missing keys defaulting to an empty string;
        // automatic login needs both values to be non-empty.
        if (!TextUtils.isEmpty(localTelNum) && (!TextUtils.isEmpty(localUserPass))) {
            userTelLogin(context, localTelNum, localUserPass);
        }
    }


}
