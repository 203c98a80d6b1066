/*
 * Password-reset screen that works as the view half of a presenter pair. Clicks validate the phone
 * number, verification code and new password, then call ForgetPassPresenter. The presenter reports
 * back through the IForgetPassView methods implemented here. A 60-second CountDownTimer keeps the
 * get-code button disabled after a request. Its finish, or getVerifyCodeAgain, restores the button
 * and its colours, and only onFinish tells the presenter the countdown has ended. A successful
 * reset stores the phone number, blanks the saved password and closes the screen.
 */
package com.rentaren.xinwen.activity;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.TextView;

import com.miriria.widget.ClearEditText;
import com.rentaren.xinwen.App;
import com.rentaren.xinwen.R;
import com.rentaren.xinwen.base.BaseActivity;
import com.rentaren.xinwen.base.BaseRespBean;
import com.rentaren.xinwen.bean.user.GetVerifyCodeRespBean;
import com.rentaren.xinwen.presenter.ForgetPassPresenter;
import com.rentaren.xinwen.utils.PrefUtils;
import com.rentaren.xinwen.utils.RegexUtils;
import com.rentaren.xinwen.utils.ToastUtils;
import com.rentaren.xinwen.view.IForgetPassView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_forget_password)
public class ForgetPassActivity extends BaseActivity implements IForgetPassView {

    @ViewById
    ClearEditText cetFortgetPassNum, cetForgetPassVerifyCode, cetForgetNewPass;

    @ViewById
    TextView tvForgetPassGetVerifyCode;

    @ViewById
    Button btnResetPass;

    private ForgetPassPresenter forgetPassPresenter;

    /**
     * Runs for 60 seconds with a tick every second. It does nothing until startTimer is called.
     */
    private CountDownTimer timer = new CountDownTimer(60 * 1000, 1 * 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division shows whole seconds left; for example, 42900 ms remaining displays
            // 42.
            tvForgetPassGetVerifyCode.setText("重新获取(" + millisUntilFinished / 1000 + "s)");
            // Disabling on every tick keeps the button unusable for the whole countdown, even
            // though the phone-number watcher may set it clickable again.
            tvForgetPassGetVerifyCode.setEnabled(false);
        }

        @Override
        public void onFinish() {
            resetVerifyCode();
            // Lets the presenter know the countdown ran out, which getVerifyCodeAgain checks
            // before cancelling.
            forgetPassPresenter.setIsTimerFinished(true);
        }
    };

    /**
     * 重置获取验证码按钮为可用状态
     */
    private void resetVerifyCode() {
        // Clears both flags that the countdown and the click handler turn off, so the button works
        // again.
        tvForgetPassGetVerifyCode.setEnabled(true);
        tvForgetPassGetVerifyCode.setClickable(true);
        tvForgetPassGetVerifyCode.setText(R.string.text_get_verify_code);
        tvForgetPassGetVerifyCode.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        tvForgetPassGetVerifyCode.setTextColor(Color.WHITE);
    }

    @AfterViews
    void initViews() {
        setTextTitle(R.string.title_forget_pass);

        cetFortgetPassNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Spaces are ignored, so a field holding only spaces counts as empty.
                String text = s.toString().replaceAll(" ", "");
                if (text.length() > 0) {
                    tvForgetPassGetVerifyCode.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    tvForgetPassGetVerifyCode.setTextColor(Color.WHITE);
                    // Only clickability and colours change here; the enabled flag is left alone,
                    // so a running countdown still blocks clicks.
                    tvForgetPassGetVerifyCode.setClickable(true);
                } else {
                    tvForgetPassGetVerifyCode.setBackgroundColor(getResources().getColor(R.color.bg_get_verify_code));
                    tvForgetPassGetVerifyCode.setTextColor(getResources().getColor(R.color.color_gray2));
                    tvForgetPassGetVerifyCode.setClickable(false);
                }
            }
        });

        // Created after the views exist, so presenter callbacks can touch them safely.
        forgetPassPresenter = new ForgetPassPresenter(this, this);

    }

    @Click
    void tvForgetPassGetVerifyCode() {
        String userRegNum = cetFortgetPassNum.getText().toString().replaceAll(" ", "");
        if (TextUtils.isEmpty(userRegNum)) {
            ToastUtils.showToast(this, R.string.notice_register_input_num);
        } else if (!RegexUtils.isMobileNO(userRegNum)) {
            ToastUtils.showToast(this, R.string.notice_input_rightAccount);
        } else {
            // The button is greyed and made unclickable before the request goes out, which
            // prevents duplicate requests while it is pending.
            tvForgetPassGetVerifyCode.setClickable(false);
            tvForgetPassGetVerifyCode.setBackgroundColor(getResources().getColor(R.color.bg_get_verify_code));
            tvForgetPassGetVerifyCode.setTextColor(getResources().getColor(R.color.color_gray2));
            if (forgetPassPresenter != null) {
                forgetPassPresenter.getVerifyCode(userRegNum);
            }
        }
    }

    @Click
    void btnResetPass() {
        // All three inputs have every space removed before checking, so the presenter never
        // receives spaces.
        String userNum = cetFortgetPassNum.getText().toString().replaceAll(" ", "");
        String userVerifyCode = cetForgetPassVerifyCode.getText().toString().replaceAll(" ", "");
        String userPass = cetForgetNewPass.getText().toString().replaceAll(" ", "");

        if (TextUtils.isEmpty(userNum)) {
            ToastUtils.showToast(this, R.string.notice_register_input_num);
        } else if (!RegexUtils.isMobileNO(userNum)) {
            ToastUtils.showToast(this, R.string.notice_input_rightAccount);
        } else if (TextUtils.isEmpty(userVerifyCode)) {
            ToastUtils.showToast(this, R.string.notice_register_input_verfycode);
        } else if (TextUtils.isEmpty(userPass)) {
            ToastUtils.showToast(this, R.string.notice_register_input_pass);
        } else if (userPass.length() < 6) {
            ToastUtils.showToast(this, R.string.notice_pass_too_easy);
        } else {
            if (forgetPassPresenter != null) {
                forgetPassPresenter.resetPass(userNum, userVerifyCode, userPass);
            }
        }

    }

    @Override
    public void enableVerCode() {
        tvForgetPassGetVerifyCode.setEnabled(true);
    }

    @Override
    public void startTimer() {
        // Starts the 60-second countdown defined in the timer field.
        if (timer != null)
            timer.start();
    }

    @Override
    public void failedGetVerCode(GetVerifyCodeRespBean bean) {

    }

    @Override
    public void setTestVerCode(String testVer) {
        // Fills the code field with the value the presenter supplies, so the user need not type
        // it.
        cetForgetPassVerifyCode.setText(testVer);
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
    public void resetSuccess(String userNum) {
        ToastUtils.showToast(this, R.string.notice_reset_success);
        // Saves the phone number for later use and clears the stored password, since the old one
        // no longer applies.
        PrefUtils.putString(this, App.LOCAL_USER_TEL_NUL, userNum);
        PrefUtils.putString(this, App.LOCAL_USER_PASS, "");
        finish();
    }

    @Override
    public void failResetPass(BaseRespBean bean) {
        // Error codes -102 and -103 each get their own message; every other code falls back to the
        // generic reset-failure text.
        if (bean.getErrorCode() == -102) {
            ToastUtils.showToast(this, R.string.notice_reset_invalid_verfycode);
        } else if (bean.getErrorCode() == -103) {
            ToastUtils.showToast(this, R.string.notice_reset_unregister_num);
        } else {
            ToastUtils.showToast(this, R.string.notice_reset_failed);
        }
    }

    @Override
    public void getVerifyCodeAgain() {
        // The timer is cancelled only if it is still running; the button is reset in either case.
        if (!forgetPassPresenter.isTimerFinished())
            stopTimer();
        resetVerifyCode();
    }

    @Override
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps the timer from calling back into views after the screen is
        // destroyed.
        stopTimer();
    }
}
