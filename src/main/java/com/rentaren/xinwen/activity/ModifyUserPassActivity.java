/*
 * Lets a user change the login password. It reads three fields with spaces removed, checks them in
 * order, and hands MD5 hashes of the old and new passwords to a presenter created after view
 * injection. The presenter reports back through the three view callbacks; the success callback
 * stores the password string it is given in preferences and closes the screen.
 */
package com.rentaren.xinwen.activity;

import android.text.TextUtils;

import com.miriria.widget.ClearEditText;
import com.rentaren.xinwen.App;
import com.rentaren.xinwen.R;
import com.rentaren.xinwen.base.BaseActivity;
import com.rentaren.xinwen.presenter.ModifyUserPassPresenter;
import com.rentaren.xinwen.utils.MD5;
import com.rentaren.xinwen.utils.PrefUtils;
import com.rentaren.xinwen.utils.ToastUtils;
import com.rentaren.xinwen.view.IModifyUserPassView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_modify_pass)
public class ModifyUserPassActivity extends BaseActivity implements IModifyUserPassView{
    @ViewById
    ClearEditText etOldLoginPass;
    @ViewById
    ClearEditText etNewLoginPass;
    @ViewById
    ClearEditText etConfirmNewLoginPass;

    ModifyUserPassPresenter modifyUserPassPresenter;

    @AfterViews
    void initViews(){
        setTextTitle(R.string.title_modify_pass);
        // Created only after views are injected; btnModifyPass checks for null, so a click before
        // this point sends nothing.
        modifyUserPassPresenter = new ModifyUserPassPresenter(this,this);
    }

    @Click
    void btnModifyPass(){
        // replaceAll strips every space, inner ones included, so "ab cd" is checked and hashed as
        // "abcd".
        String oldPass = etOldLoginPass.getText().toString().replaceAll(" ","");
        String newPass = etNewLoginPass.getText().toString().replaceAll(" ","");
        String confirmPass = etConfirmNewLoginPass.getText().toString().replaceAll(" ","");

        // Checks run in a fixed order and only the first failure is shown: empty old, empty new,
        // empty confirmation, then length, then mismatch.
        if (TextUtils.isEmpty(oldPass)){
            ToastUtils.showToast(this,R.string.notice_activity_modifypass_input_oldpass);
        } else if (TextUtils.isEmpty(newPass)){
            ToastUtils.showToast(this,R.string.notice_activity_modifypass_input_newpass);
        } else if(TextUtils.isEmpty(confirmPass)){
            ToastUtils.showToast(this,R.string.notice_activity_modifypass_input_confirm_newpass);
        } else if(confirmPass.length() >= 6 && newPass.length() >= 6){
            if (!newPass.equals(confirmPass)){
                ToastUtils.showToast(this,R.string.notice_activity_modifypass_newpass_unright);
            } else {
                if (modifyUserPassPresenter != null){
                    // Only hashes are passed to the presenter; the raw text stays on this screen.
                    modifyUserPassPresenter.modifyUserPass(MD5.getMD5(oldPass), MD5.getMD5(newPass));
                }
            }
        } else {
            ToastUtils.showToast(this,R.string.activity_modifypass_pass_limit);
        }
    }

    @Override
    public void showModifySuccess(String newPass) {
        ToastUtils.showToast(this, R.string.notice_commit_success);
        // Stores whatever string the presenter passes as newPass under LOCAL_USER_PASS before
        // closing.
        PrefUtils.putString(this, App.LOCAL_USER_PASS, newPass);
        finish();
    }

    @Override
    public void showModifyFailed() {
        ToastUtils.showToast(this, R.string.notice_commit_failed);
    }

    @Override
    public void showValidOldPass() {
        ToastUtils.showToast(this,R.string.err_activty_modifypass_error_oldpass);
    }
}
