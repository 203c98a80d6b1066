/*
 * Password login view that adds storing a new mobile number and password locally.
 */
package com.rentaren.xinwen.view;

public interface INormalLoginView extends IBaseLoginView {
    void setLocalUserInfo(String newUserMobile, String newUserPass);
}
