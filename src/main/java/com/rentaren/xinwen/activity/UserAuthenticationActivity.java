/*
 * Lets the user submit a real name and institution code for authentication, or shows an existing
 * authentication read-only. initViews builds a UserAuthPresenter with this activity as its view
 * and asks it for the current info; the presenter answers through the IUserAuthView methods, where
 * setViewData fills and locks the fields and setNeedAuthView prepares them for input. Leaving the
 * code field asks the presenter for the institution name, and the apply button sends both values
 * once neither is empty.
 */
package com.rentaren.xinwen.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rentaren.xinwen.R;
import com.rentaren.xinwen.base.BaseActivity;
import com.rentaren.xinwen.bean.user.GetAuthInfoRespBean;
import com.rentaren.xinwen.interfaces.IRightButton;
import com.rentaren.xinwen.presenter.UserAuthPresenter;
import com.rentaren.xinwen.utils.ToastUtils;
import com.rentaren.xinwen.view.IUserAuthView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 用户认证
 */
@EActivity(R.layout.activity_authentication)
public class UserAuthenticationActivity extends BaseActivity implements IUserAuthView, IRightButton, View.OnFocusChangeListener {

    @ViewById
    EditText etUserAuthRealName;
    @ViewById
    EditText etUserAuthInstitutionCode;
    @ViewById
    TextView tvAuthInstName;
    @ViewById
    TextView tvApplyAuth;

    private UserAuthPresenter userAuthPresenter;
    /**
     * Right-hand bar button stored by invokeRight; setViewData hides it, so invokeRight has to
     * have run before setViewData or this is still null there.
     */
    private TextView tvRightButton;

    @AfterViews
    void initViews() {
        setTextTitle(R.string.title_user_authentication, null, this);
        userAuthPresenter = new UserAuthPresenter(this, this);
        // Only this field gets the listener, so onFocusChange only ever sees this view.
        etUserAuthInstitutionCode.setOnFocusChangeListener(this);
        userAuthPresenter.getAuthInfo();
    }

    @Override
    public void invokeRight(TextView right, TextView right1) {
        tvRightButton = right;
        right.setText(R.string.text_skip);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Click
    void tvApplyAuth() {
        // replaceAll strips plain spaces only, e.g. "a b c" becomes "abc", while tabs and other
        // whitespace stay. The name is checked first, so with both fields empty only the name
        // notice appears.
        String realName = etUserAuthRealName.getText().toString().replaceAll(" ", "");
        String instituteCode = etUserAuthInstitutionCode.getText().toString().replaceAll(" ", "");
        if (TextUtils.isEmpty(realName)) {
            ToastUtils.showToast(this, R.string.notice_input_real_name);
            return;
        } else if (TextUtils.isEmpty(instituteCode)) {
            ToastUtils.showToast(this, R.string.notice_input_inst_code);
            return;
        }
        if (userAuthPresenter != null) {
            userAuthPresenter.userAuth(realName, instituteCode);
        }
    }

    @Override
    public void applyAuthSuccess() {
        finish();
    }

    @Override
    public void autoSetInstName(String instName) {
        tvAuthInstName.setText(instName);
    }

    @Override
    public void showGetInstNameFaild() {
        ToastUtils.showToast(this, R.string.notice_get_instname_failed);
        // Clearing the field also means the next loss of focus sends no lookup, because
        // onFocusChange skips an empty code.
        etUserAuthInstitutionCode.setText("");
        etUserAuthInstitutionCode.requestFocus();
    }

    @Override
    public void setViewData(GetAuthInfoRespBean.AuthInfo verifyInfoModel) {
        etUserAuthInstitutionCode.setText(verifyInfoModel.getInstCode());
        etUserAuthInstitutionCode.setEnabled(false);
        tvAuthInstName.setText(verifyInfoModel.getName());
        etUserAuthRealName.setText(verifyInfoModel.getTrueName());
        etUserAuthRealName.setEnabled(false);

        // Turns off clicks on the apply button and restyles it as already authenticated, matching
        // the locked input fields.
        tvApplyAuth.setClickable(false);
        tvApplyAuth.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_authed_button_bg));
        tvApplyAuth.setTextColor(getResources().getColor(R.color.color_gray2));
        tvApplyAuth.setText(R.string.text_authed);
        tvRightButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setNeedAuthView() {
        tvApplyAuth.setText(R.string.text_apply_authentication);
        tvApplyAuth.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_auth_button_bg));
        etUserAuthRealName.setHint(R.string.notice_input_real_name);
        etUserAuthInstitutionCode.setHint(R.string.notice_input_inst_code);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()){
            case R.id.etUserAuthInstitutionCode:
                String institudeCode = etUserAuthInstitutionCode.getText().toString().replaceAll(" ", "");
                // The lookup runs only when focus leaves the field and the space-stripped code is
                // not empty; gaining focus, or leaving an empty field, does nothing.
                if (!hasFocus && !TextUtils.isEmpty(institudeCode) && userAuthPresenter!=null){
                    userAuthPresenter.getInstName(institudeCode);
                }
                break;
        }
    }
}
