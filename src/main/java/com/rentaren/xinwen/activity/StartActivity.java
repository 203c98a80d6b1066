/*
 * Launch screen that decides where to go on start. The auto-login presenter reads the stored user
 * info, then calls telLoginSuccess to open the main screen, or showTelLoginFailed or toLogin to
 * open the login screen. Each of these paths finishes this activity so it is not left on the back
 * stack. The loading callbacks show nothing.
 */
package com.rentaren.xinwen.activity;

import com.rentaren.xinwen.MainActivity_;
import com.rentaren.xinwen.R;
import com.rentaren.xinwen.base.BaseActivity;
import com.rentaren.xinwen.presenter.AutoLoginPresenter;
import com.rentaren.xinwen.view.IAutoLoginView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

/**
 * 启动页面，作为引导页面跳转使用
 */
@EActivity(R.layout.activity_start)
public class StartActivity extends BaseActivity implements IAutoLoginView {

    AutoLoginPresenter autoLoginPresenter;

    @AfterViews
    void initViews() {
        autoLoginPresenter = new AutoLoginPresenter(this, this);

        if (autoLoginPresenter != null) {
            autoLoginPresenter.getLocalUserInfo();
        }
    }

    @Override
    public void telLoginSuccess() {
        MainActivity_.intent(this).start();
        finish();
    }

    @Override
    public void showTelLoginFailed(int errCode) {
        LoginActivity_.intent(this).start();
        finish();

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void toLogin() {
        LoginActivity_.intent(this).start();
        finish();
    }
}
