/*
 * Password reset by verification code. Covers code request results, a resend timer, a test code,
 * and the reset result: the new mobile number on success or the response bean on failure.
 */
package com.rentaren.xinwen.view;

import com.rentaren.xinwen.base.BaseRespBean;
import com.rentaren.xinwen.bean.user.GetVerifyCodeRespBean;

public interface IForgetPassView {
    void showFailedGetVerCode();

    void enableVerCode();

    void startTimer();

    void stopTimer();

    void getVerifyCodeAgain();

    void setTestVerCode(String testVerCode);

    void successGetVerCode();

    void failedGetVerCode(GetVerifyCodeRespBean data);

    void resetSuccess(String newUserMobile);

    void failResetPass(BaseRespBean resp);
}
