/*
 * Shows the user's base info taken from its response bean.
 */
package com.rentaren.xinwen.view;

import com.rentaren.xinwen.bean.user.UserBaseInfoRespBean;

public interface IMineView {
    void showUserBaseInfo(UserBaseInfoRespBean userBaseInfoData);
}
