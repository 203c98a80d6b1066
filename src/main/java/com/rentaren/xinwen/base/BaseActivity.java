/*
 * Base for the app's activities: onCreate caches the App singleton and its current UserInfo, and
 * onResume and onPause forward the lifecycle to MobclickAgent and JPushInterface. Every
 * setTextTitle form ends in setTitleBarListener, which builds a TitleBarUtils over the window's
 * root view. So a setTextTitle call must come before setCustomTitle or any title bar background
 * setter, because those use barUtils directly and it is null until then.
 */
package com.rentaren.xinwen.base;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.rentaren.xinwen.App;
import com.rentaren.xinwen.bean.entity.UserInfo;
import com.rentaren.xinwen.interfaces.ILeftButton;
import com.rentaren.xinwen.interfaces.IRightButton;
import com.rentaren.xinwen.utils.TitleBarUtils;

public class BaseActivity extends AppCompatActivity {

    /**
     * Uses the runtime class, so each subclass gets its own name rather than BaseActivity.
     */
    public final String TAG = getClass().getSimpleName();
    public App app;
    /**
     * Read once in onCreate and not refreshed by this class, so a login that happens after
     * creation does not show up here.
     */
    public UserInfo userInfo;

    /**
     * Null until a setTextTitle call creates it.
     */
    TitleBarUtils barUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = App.getInstance();
        userInfo = app.getUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
    }

    public void setTextTitle(String title) {
        setTextTitle(title, null, null);
    }

    /**
     * Resolves the id with getString, which throws Resources.NotFoundException for an unknown id.
     */
    public void setTextTitle(int titleId) {
        setTextTitle(getResources().getString(titleId));
    }

    public void setTextTitle(String title, ILeftButton leftButton,
                             IRightButton rightbutton) {
        setTitleBarListener(leftButton, rightbutton);
        barUtils.setTitle(title);
    }

    private void setTitleBarListener(ILeftButton leftButton,
                                     IRightButton rightbutton) {
        // Each call builds a new TitleBarUtils that replaces barUtils; a null button is skipped
        // rather than passed on.
        barUtils = new TitleBarUtils(getWindow().getDecorView().getRootView(),
                this);

        if (leftButton != null) {
            barUtils.setLeftHandler(leftButton);
        }
        if (rightbutton != null) {
            barUtils.setRightHandler(rightbutton);
        }
    }

    public void setTextTitle(int titleId, ILeftButton leftButton,
                             IRightButton rightbutton) {
        setTitleBarListener(leftButton, rightbutton);
        barUtils.setTitle(getResources().getString(titleId));
    }

    public void setCustomTitle(View title) {
        barUtils.setCustomTitle(title);
    }

    // AndroidAnnotations 3.x 生成的类实现 HasViews.findViewById(int)，SDK 35 的同名方法是泛型的
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    /**
     * Reflects only the user found when onCreate ran.
     */
    public boolean isNotNullUser() {
        return userInfo != null;
    }

    public void setTitleBarBackground(Drawable background){
        barUtils.setBackground(background);
    }

    public void setTitleBarBackgroundColor(int color){
        barUtils.setBackgroundColor(color);
    }

    public void setTitleBarBackgroundResource(int resid){
        barUtils.setBackgroundResource(resid);
    }

}
