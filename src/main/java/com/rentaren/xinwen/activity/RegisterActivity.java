/*
 * Phone-number registration screen. The verify-code button is made clickable only while the number
 * field has non-space text. Pressing it validates the number, starts a 60-second countdown and
 * asks RegisterPresenter for a code. The register button checks number, code and password in a
 * fixed order and then sends the password MD5-hashed to userTelReg. The presenter reports back
 * through IRegisterView to show progress and toasts, reset the code button and, on success, open
 * the main screen; it also keeps the countdown-finished flag that getVerifyCodeAgain reads.
 */
package com.rentaren.xinwen.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.TextView;

import com.miriria.widget.ClearEditText;
import com.miriria.widget.CustomProgress;
import com.rentaren.xinwen.MainActivity;
import com.rentaren.xinwen.R;
import com.rentaren.xinwen.base.BaseActivity;
import com.rentaren.xinwen.bean.user.GetVerifyCodeRespBean;
import com.rentaren.xinwen.bean.user.UserRegRespBean;
import com.rentaren.xinwen.constant.EJsonErrorCodes;
import com.rentaren.xinwen.presenter.RegisterPresenter;
import com.rentaren.xinwen.utils.MD5;
import com.rentaren.xinwen.utils.RegexUtils;
import com.rentaren.xinwen.utils.ToastUtils;
import com.rentaren.xinwen.view.IRegisterView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_register)
public class RegisterActivity extends BaseActivity implements IRegisterView {

    @ViewById
    ClearEditText etRegVerifyCode,etRegPass,etRegisterTelNum;
    @ViewById
    TextView tvRegVerifyCode;
    private RegisterPresenter registerPresenter;
    /**
     * Runs 60 seconds in one-second ticks. The label shows the remaining whole seconds, e.g. 45000
     * ms left shows 45s, and the button stays disabled until onFinish.
     */
    private CountDownTimer timer = new CountDownTimer(60000L, 1000L) {
        @Override
        public void onTick(long millisUntilFinished) {
            //每隔一秒修改TextView的显示
            tvRegVerifyCode.setText("重新获取(" + millisUntilFinished / 1000L + "s)");
            tvRegVerifyCode.setEnabled(false);
        }

        @Override
        public void onFinish() {
            // Marking the timer finished lets getVerifyCodeAgain skip cancelling a countdown that
            // has already ended.
            resetVerifyCode();
            //记录定时器完成
            registerPresenter.setIsTimerFinished(true);
        }
    };

    private void resetVerifyCode() {
        // Both flags are restored because the countdown disables the button and the click handler
        // makes it unclickable.
        tvRegVerifyCode.setEnabled(true);
        tvRegVerifyCode.setClickable(true);
        tvRegVerifyCode.setText(R.string.text_get_verify_code);
        tvRegVerifyCode.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        tvRegVerifyCode.setTextColor(Color.WHITE);
    }

    @AfterViews
    void initViews() {
        //设置标题
        setTextTitle(R.string.title_register);
        etRegisterTelNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Spaces are removed before the length check, so a field holding only spaces
                // counts as empty and greys the button out.
                if (s.toString().replaceAll(" ", "").length() > 0) {
                    tvRegVerifyCode.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    tvRegVerifyCode.setTextColor(Color.WHITE);
                    tvRegVerifyCode.setClickable(true);
                } else {
                    tvRegVerifyCode.setBackgroundColor(getResources().getColor(R.color.bg_get_verify_code));
                    tvRegVerifyCode.setTextColor(getResources().getColor(R.color.color_gray2));
                    tvRegVerifyCode.setClickable(false);
                }
            }
        });
        registerPresenter = new RegisterPresenter(this, this);
    }

    @Click
    void  btnTelLogin(){
        // Spaces are removed from all three fields, including the password, before validation.
        String userRegNum =   etRegisterTelNum.getText().toString().replaceAll(" ", "");
        String userRegVerifyCode =  etRegVerifyCode.getText().toString().replaceAll(" ", "");
        String userRegPass =  etRegPass.getText().toString().replaceAll(" ", "");
        register(this,userRegNum,userRegVerifyCode,userRegPass);
    }

    /**
     * 注册
     * @param context
     * @param userRegNum
     * @param userRegVerifyCode
     * @param userRegPass
     */
    public void register(Context context, String userRegNum, String userRegVerifyCode, String userRegPass) {
        // Checks run in order and the first failure shows a toast and stops; e.g. "12345" fails
        // isMobileNO, and a 5-character password is rejected by the length check.
        if (TextUtils.isEmpty(userRegNum)) {
            ToastUtils.showToast(context, R.string.notice_register_input_num);
        } else if (!RegexUtils.isMobileNO(userRegNum)) {
            ToastUtils.showToast(context, R.string.notice_input_rightAccount);
        } else if (TextUtils.isEmpty(userRegVerifyCode)) {
            ToastUtils.showToast(context, R.string.notice_register_input_verfycode);
        } else if (TextUtils.isEmpty(userRegPass)) {
            ToastUtils.showToast(context, R.string.notice_register_input_pass);
        } else if (userRegPass.length() < 6) {
            ToastUtils.showToast(context, R.string.notice_pass_too_easy);
        } else if (registerPresenter != null) {
            // Only the MD5 hash of the password goes to the presenter, never the plain text.
            registerPresenter.userTelReg(context,  userRegNum, userRegVerifyCode, MD5.getMD5(userRegPass));
        }
    }

    @Click
    void tvRegVerifyCode() {
        String userRegNum =  etRegisterTelNum.getText().toString().replaceAll(" ", "");
        if (TextUtils.isEmpty(userRegNum)) {
            ToastUtils.showToast(this, R.string.notice_register_input_num);
            return;
        }
        if (!RegexUtils.isMobileNO(userRegNum)) {
            ToastUtils.showToast(this, R.string.notice_input_rightAccount);
            return;
        }
        // The countdown starts before the request is sent, so it runs even if the request fails;
        // getVerifyCodeAgain can cancel it and reset the button.
        startTimer();
        //发送注册验证码之前 发送请求
        tvRegVerifyCode.setClickable(false);
        tvRegVerifyCode.setBackgroundColor(getResources().getColor(R.color.bg_get_verify_code));
        tvRegVerifyCode.setTextColor(getResources().getColor(R.color.color_gray2));
        if (registerPresenter != null) {
            registerPresenter.getVerifyCode(userRegNum);
        }
    }

    @Override
    public void showLoading() {
        CustomProgress.show(this, getResources().getString(R.string.notice_registering), false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
    }

    @Override
    public void hideLoading() {
        CustomProgress.close();
    }

    @Override
    public void enableVerCode() {
        tvRegVerifyCode.setEnabled(true);
    }

    @Override
    public void unEnableVerCode() {
        tvRegVerifyCode.setEnabled(false);
    }

    @Override
    public void setTestVerCode(String verifyCode) {
        // Fills the code field with the value given by the presenter, so the user does not have to
        // type it.
        etRegVerifyCode.setText(verifyCode);
    }

    @Override
    public void startTimer() {
        if (timer!=null){
            timer.start();
        }
    }

    @Override
    public void stopTimer() {
        if (timer!=null){
            timer.cancel();
        }
    }

    @Override
    public void failedGetVerCode(GetVerifyCodeRespBean getVerifyCodeRespBean) {
        // The server message and error code are joined with no separator.
        String errorInfo = getVerifyCodeRespBean.getErrorMessage() + getVerifyCodeRespBean.getErrorCode();
        ToastUtils.showToast(this, errorInfo);
    }

    @Override
    public void successGetVerCode() {
        ToastUtils.showToast(this, R.string.notice_get_verify_code_success);
    }

    @Override
    public void showFailedGetVerCode() {
        ToastUtils.showToast(this, R.string.notice_get_verify_code_failed);
    }

    @Override
    public void getVerifyCodeAgain() {
        //如果计时器未完成,关闭
        if (!registerPresenter.isTimerFinished()){
            stopTimer();
        }
        resetVerifyCode();
    }

    @Override
    public void successsTelReg() {
        MainActivity.jump2Main(this);
    }

    @Override
    public void showRegFailed(UserRegRespBean regRespBean) {
        // An already-registered number gets its own message; any other error shows the server
        // message followed by its code.
        if (EJsonErrorCodes.TEL_EXIST_ERROR.ToInt() == regRespBean.getErrorCode()){
            ToastUtils.showToast(this, R.string.notice_registered_num);
        }else{
            String errInfo = regRespBean.getErrorMessage() + regRespBean.getErrorCode();
            ToastUtils.showToast(this, errInfo);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick from touching the button after the screen is destroyed.
        stopTimer();
    }
}
