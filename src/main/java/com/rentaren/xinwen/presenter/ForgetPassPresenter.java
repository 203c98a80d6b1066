/*
 * Drives the forgotten-password flow. getVerifyCode asks the server for a verification code for a
 * phone number, and resetPass sends the number, that code and an MD5 hash of the new password.
 * Both calls go through UserDao with callbacks that report to the view. isTimerFinished tracks
 * whether the code button may be used; a successful code request sets it to false, and only the
 * setter sets it back.
 */
package com.rentaren.xinwen.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.rentaren.xinwen.base.BasePresenter;
import com.rentaren.xinwen.base.BaseRespBean;
import com.rentaren.xinwen.bean.user.GetVerifyCodeReqBean;
import com.rentaren.xinwen.bean.user.GetVerifyCodeRespBean;
import com.rentaren.xinwen.bean.user.ResetPwdReqBean;
import com.rentaren.xinwen.constant.EClientTypes;
import com.rentaren.xinwen.dao.UserDao;
import com.rentaren.xinwen.net.NetCallbackListener;
import com.rentaren.xinwen.utils.MD5;
import com.rentaren.xinwen.view.IForgetPassView;

public class ForgetPassPresenter extends BasePresenter {

    private IForgetPassView iForgetPassView;
    private Context context;

    /**
     * 当前验证码按钮是否可用，true可用，false不可用
     **/
    private boolean isTimerFinished = true;


    public ForgetPassPresenter(Context context, IForgetPassView iForgetPassView) {
        this.context = context;
        this.iForgetPassView = iForgetPassView;
    }

    public void getVerifyCode(final String userRegNum) {
        iForgetPassView.enableVerCode();
        GetVerifyCodeReqBean getVerifyCodeReqBean = new GetVerifyCodeReqBean();
        getVerifyCodeReqBean.setTel(userRegNum);
        UserDao.getVerifyCode(context, getVerifyCodeReqBean, new NetCallbackListener() {
            @Override
            public void onSuccessResponse(Object response) {
                if (response != null) {
                    GetVerifyCodeRespBean getVerifyCodeRespBean = (GetVerifyCodeRespBean) response;
                    // A result of 2 counts as success: the countdown starts, and the session id
                    // and any test code in the response are passed on. Any other result re-enables
                    // the button and reports the response.
                    if (getVerifyCodeRespBean.result == 2) {
                        iForgetPassView.startTimer();
                        isTimerFinished = false;
                        iForgetPassView.successGetVerCode();
                        if (!TextUtils.isEmpty(getVerifyCodeRespBean.seId)) {
                            app.setSessionId(getVerifyCodeRespBean.seId);
                        }
                        if (!TextUtils.isEmpty(getVerifyCodeRespBean.testVer)) {
                            iForgetPassView.setTestVerCode(getVerifyCodeRespBean.testVer);
                        }
                    } else {
                        iForgetPassView.enableVerCode();
                        iForgetPassView.failedGetVerCode(getVerifyCodeRespBean);
                    }
                }
            }

            @Override
            public void onFailedResponse(Object response) {
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                iForgetPassView.showFailedGetVerCode();
            }
        });
    }

    public boolean isTimerFinished() {
        return isTimerFinished;
    }

    public void setIsTimerFinished(boolean isTimerFinished) {
        this.isTimerFinished = isTimerFinished;
    }

    /**
     * The password is hashed with MD5 before it is sent, and on success the view is given the
     * phone number.
     */
    public void resetPass(final String userNum, String userVerifyCode, String userPass) {
        ResetPwdReqBean resetPwdReqBean = new ResetPwdReqBean();
        resetPwdReqBean.setClientType(String.valueOf(EClientTypes.ANDROID_MOBILE));
        resetPwdReqBean.setPwd(MD5.getMD5(userPass));
        resetPwdReqBean.setTel(userNum);
        resetPwdReqBean.setVerCode(userVerifyCode);
        UserDao.resetLoginPass(context, resetPwdReqBean, new NetCallbackListener() {
            @Override
            public void onSuccessResponse(Object response) {
                if (response != null) {
                    BaseRespBean baseRespBean = (BaseRespBean) response;
                    iForgetPassView.resetSuccess(userNum);
                }
            }

            @Override
            public void onFailedResponse(Object response) {
                // On a failed reset the view is first asked to request a new code, then shown the
                // failure if a response came back.
                iForgetPassView.getVerifyCodeAgain();
                if (response != null) {
                    BaseRespBean baseRespBean = (BaseRespBean) response;
                    iForgetPassView.failResetPass(baseRespBean);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
    }
}
