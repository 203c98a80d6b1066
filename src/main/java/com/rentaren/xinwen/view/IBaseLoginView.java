/*
 * Adds phone-login results, success or failure with an int error code, on top of loading control.
 */
package com.rentaren.xinwen.view;

public interface IBaseLoginView extends IBaseLoadingView {
    void showTelLoginFailed(int loginError);
    void telLoginSuccess();
}
