/*
 * Phone registration view with loading control. Covers code request results, disabling and
 * re-enabling the code button around a resend timer, a test code, and registration success or
 * failure with its response.
 */
package com.rentaren.xinwen.view;

import com.rentaren.xinwen.bean.user.GetVerifyCodeRespBean;
import com.rentaren.xinwen.bean.user.UserRegRespBean;

public interface IRegisterView extends IBaseLoadingView {
    void showFailedGetVerCode();

    void unEnableVerCode();

    void enableVerCode();

    void startTimer();

    void stopTimer();

    void getVerifyCodeAgain();

    void setTestVerCode(String testVerCode);

    void successsTelReg();

    void showRegFailed(UserRegRespBean data);

    void successGetVerCode();

    void failedGetVerCode(GetVerifyCodeRespBean data);
}
