/*
 * Base for presenters: captures the App singleton and its UserInfo once at construction, so
 * isNotNullUser reflects login state at that moment.
 */
package com.rentaren.xinwen.base;

import com.rentaren.xinwen.App;
import com.rentaren.xinwen.bean.entity.UserInfo;

public class BasePresenter {
    public final String TAG = getClass().getSimpleName();
    public App app;
    public UserInfo userInfo;

    public BasePresenter() {
        app = App.getInstance();
        userInfo = app.getUserInfo();
    }

    public boolean isNotNullUser() {
        return userInfo != null;
    }
}
