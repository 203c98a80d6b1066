/*
 * Shows the about screen with the app version and three rows. One row opens this app's store
 * listing, and the other two open the same rule and privacy screen with different flags.
 */
package com.rentaren.xinwen.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.rentaren.xinwen.R;
import com.rentaren.xinwen.base.BaseActivity;
import com.rentaren.xinwen.utils.DeviceUtils;
import com.rentaren.xinwen.utils.LogUtils;
import com.rentaren.xinwen.utils.ToastUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 关于界面
 */
@EActivity(R.layout.activity_about)
public class AboutActivity extends BaseActivity {

    @ViewById
    TextView tvAppVersionName;


    @AfterViews
    void initViews() {
        setTextTitle(R.string.title_activity_about);
        // The version name followed by a localised suffix string.
        String appVersionName = DeviceUtils.getVersionName(this) + getResources().getString(R.string.txt_activity_about_version);
        tvAppVersionName.setText(appVersionName);
    }

    /**
     * 拍个好评
     */
    @Click
    void rlAboutScore() {
        try {
            // A market URI with this package name opens the store listing. If no app can handle
            // it, ActivityNotFoundException is caught, logged through LogUtils and reported in a
            // toast.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            LogUtils.uploadThrowable(this, e);
            ToastUtils.showToast(this, "Couldn't launch the market !");
        }
    }

    /**
     * 使用规则
     */
    @Click
    void rlUseRule() {
        // Both rows open the same activity, and only the flag string, "UseRule" or
        // "PrivacyClause", tells the two apart.
        UseRulePrivacyClauseActivity_.intent(this).flag("UseRule").start();
    }

    //隐私条款
    @Click
    void rlPrimary() {
        UseRulePrivacyClauseActivity_.intent(this).flag("PrivacyClause").start();
    }

}
