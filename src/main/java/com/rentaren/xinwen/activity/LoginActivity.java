/*
 * Logs in with a phone number and password, and links to the registration and forgotten-password
 * screens. After views are bound, it creates a NormalLoginPresenter and asks it for saved
 * credentials; these come back through setLocalUserInfo and fill both fields. The login button
 * validates the input, hashes the password unless it is the saved hash, and passes the result to
 * the presenter. The presenter reports progress, failure and success through the INormalLoginView
 * methods.
 */
package com.rentaren.xinwen.activity;

import android.text.TextUtils;

import com.miriria.widget.ClearEditText;
import com.miriria.widget.CustomProgress;
import com.rentaren.xinwen.MainActivity_;
import com.rentaren.xinwen.R;
import com.rentaren.xinwen.base.BaseActivity;
import com.rentaren.xinwen.constant.EJsonErrorCodes;
import com.rentaren.xinwen.presenter.NormalLoginPresenter;
import com.rentaren.xinwen.utils.MD5;
import com.rentaren.xinwen.utils.RegexUtils;
import com.rentaren.xinwen.utils.ToastUtils;
import com.rentaren.xinwen.view.INormalLoginView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 手机号密码登录，也是注册和找回密码的入口
 */
@EActivity(R.layout.activity_login)
public class LoginActivity extends BaseActivity implements INormalLoginView {

    /**
     * 启动页进入时为默认值true，退出登录进入时为false
     */
    @Extra("isStart")
    boolean isStart = true;

    @ViewById
    ClearEditText etLoginTelNum, etLoginPass;

    private NormalLoginPresenter normalLoginPresenter;

    /**
     * 本地保存的密码已是MD5值，原样提交不再加密
     */
    private String localUserPass;

    @AfterViews
    void initViews() {
        setTextTitle(R.string.title_login);
        // The presenter must exist before getLocalUserInfo runs, because the saved values are
        // delivered back into this activity.
        normalLoginPresenter = new NormalLoginPresenter(this, this);
        // 填入保存的账号密码，两者都有时自动登录
        normalLoginPresenter.getLocalUserInfo();
    }

    @Click
    void btnLogin() {
        // Spaces are stripped from both inputs first, so a number typed in groups is checked as
        // one digit string.
        String userNum = etLoginTelNum.getText().toString().replaceAll(" ", "");
        String userPass = etLoginPass.getText().toString().replaceAll(" ", "");
        // Checks run in order (empty number, malformed number, empty password), and only the first
        // failure shows a toast.
        if (TextUtils.isEmpty(userNum)) {
            ToastUtils.showToast(this, R.string.notice_register_input_num);
        } else if (!RegexUtils.isMobileNO(userNum)) {
            ToastUtils.showToast(this, R.string.notice_input_rightAccount);
        } else if (TextUtils.isEmpty(userPass)) {
            ToastUtils.showToast(this, R.string.notice_register_input_pass);
        } else {
            // If the field still holds the saved MD5 value untouched, it is sent as is; a typed
            // password is hashed once, so a hash is never hashed again.
            if (!userPass.equals(localUserPass)) {
                userPass = MD5.getMD5(userPass);
            }
            normalLoginPresenter.userTelLogin(this, userNum, userPass);
        }
    }

    @Click
    void tvToRegister() {
        RegisterActivity_.intent(this).start();
    }

    @Click
    void tvForgetPass() {
        ForgetPassActivity_.intent(this).start();
    }

    @Override
    public void setLocalUserInfo(String newUserMobile, String newUserPass) {
        // Remembered so btnLogin can tell whether the password field still holds this saved hash.
        localUserPass = newUserPass;
        etLoginTelNum.setText(newUserMobile);
        etLoginPass.setText(newUserPass);
    }

    @Override
    public void showTelLoginFailed(int loginError) {
        // Known codes, and -10000, get their own messages; any other code is appended to the
        // generic failure text, so code 7 shows that text followed by 7.
        if (loginError == EJsonErrorCodes.TEL_NO_REGISTATION.ToInt()) {
            ToastUtils.showToast(this, R.string.notice_login_unregister_num);
        } else if (loginError == EJsonErrorCodes.INVALID_USER_LOGIN_PWD.ToInt()) {
            ToastUtils.showToast(this, R.string.notice_login_wrong_pass);
        } else if (loginError == -10000) {
            ToastUtils.showToast(this, R.string.net_error);
        } else {
            ToastUtils.showToast(this, getString(R.string.notice_tel_login_failed) + loginError);
        }
    }

    @Override
    public void telLoginSuccess() {
        MainActivity_.intent(this).start();
        // Finishing removes the login screen, so Back from the main screen does not return here.
        finish();
    }

    @Override
    public void showLoading() {
        CustomProgress.show(this, getString(R.string.notice_logining), false, null);
    }

    @Override
    public void hideLoading() {
        CustomProgress.close();
    }
}
