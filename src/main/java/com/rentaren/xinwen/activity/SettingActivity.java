/*
 * Settings screen. It shows the size of the app's shared_prefs directory as the cache size and
 * clears it after confirmation. It also opens the about and change-password screens and logs out.
 * Logging out empties the session id and stored password, sets the saved login mode to -1 and
 * marks the app logged out. It then starts the login screen in a fresh task, so no earlier screen
 * stays on the back stack.
 */
package com.rentaren.xinwen.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import com.miriria.widget.interfaces.ConfirmCallBack;
import com.miriria.widget.utils.DialogUtils;
import com.rentaren.xinwen.App;
import com.rentaren.xinwen.R;
import com.rentaren.xinwen.base.BaseActivity;
import com.rentaren.xinwen.utils.DataCleanManager;
import com.rentaren.xinwen.utils.LogUtils;
import com.rentaren.xinwen.utils.PrefUtils;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {

    @ViewById
    TextView tvCacheValue;

    /**
     * Shown both when the measured size is zero and after clearing. showCleanCacheDialog compares
     * the label text with it to decide whether there is anything to clear.
     */
    private final String DEFAULT_CACHE_VALUE = "0KB";

    @AfterViews
    void initViews() {
        setTextTitle(R.string.title_setting);
        tvCacheValue.setText(getTotalCache());
    }

    @Click
    void rlExit() {
        DialogUtils.showConfirmDialog(SettingActivity.this, getResources()
                .getString(R.string.notice_setting_confirm_exit), true,
                new ConfirmCallBack() {
                    @Override
                    public void onConfirm() {
                        app.setSessionId("");
                        // 清空手机登陆情况
                        PrefUtils.putInt(SettingActivity.this, App.LOCAL_USER_LOGIN_MODE, -1);
                        PrefUtils.putString(SettingActivity.this, App.LOCAL_USER_PASS, "");
                        app.setLogin(false);
                        // NEW_TASK together with CLEAR_TASK removes every activity in the task,
                        // this one included, before login starts; isStart is passed as false.
                        LoginActivity_.intent(SettingActivity.this).extra("isStart", false).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
                    }

                    @Override
                    public void onCancel() {
                    }
                });

    }

    @Click
    void rlAbout() {
        AboutActivity_.intent(SettingActivity.this).start();
    }

    public String getTotalCache() {
        String cacheSize = "";
        try {
            // Only the shared_prefs folder next to the files directory, inside the app's data
            // directory, is measured.
            cacheSize = DataCleanManager.getCacheSize(new File(getFilesDir().getParentFile(), "shared_prefs"));
            // The helper's zero reading is replaced with the default label, so the equality check
            // in showCleanCacheDialog recognises an empty cache.
            if ("0.0Byte".equals(cacheSize)) {
                cacheSize = DEFAULT_CACHE_VALUE;
            }
        } catch (Exception e) {
            LogUtils.uploadThrowable(this, e);
            e.printStackTrace();
            // On failure the label is blank, which does not equal the default, so tapping clean
            // still offers the dialog.
            cacheSize = "";
        }
        return cacheSize;
    }

    @Click
    void rlCleanCache() {
        showCleanCacheDialog();
    }

    private void showCleanCacheDialog() {
        if (DEFAULT_CACHE_VALUE.equals(tvCacheValue.getText().toString()))
            Toast.makeText(SettingActivity.this, R.string.notice_no_cache,
                    Toast.LENGTH_SHORT).show();
        else
            new AlertDialog.Builder(this)
                    .setMessage(R.string.confirm_clear_cache)
                    .setPositiveButton(R.string.txt_select_confirm,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // After clearing, the label is set to the default directly
                                    // rather than measured again.
                                    DataCleanManager
                                            .cleanSharedPreference(SettingActivity.this);
                                    tvCacheValue.setText(DEFAULT_CACHE_VALUE);
                                }
                            })
                    .setNegativeButton(R.string.txt_select_cancel, null)
                    .show();
    }

    @Click
    void rlModifyUserPass() {
        ModifyUserPassActivity_.intent(SettingActivity.this).start();
    }
}
