/*
 * Robolectric tests that drive the account screens field by field and check, at each click, which
 * message appears. The cases run from empty fields, through local format checks, to refusals from
 * the server and network failures. Fields are filled in order, because a check only passes once
 * every earlier field is valid. Each test ends by asserting that the screen stayed open, and some
 * also confirm through the server that the account was left unchanged.
 */
package com.rentaren.xinwen;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.rentaren.xinwen.activity.ForgetPassActivity_;
import com.rentaren.xinwen.activity.LoginActivity_;
import com.rentaren.xinwen.activity.ModifyUserPassActivity_;
import com.rentaren.xinwen.activity.PerfectUserInfoActivity_;
import com.rentaren.xinwen.activity.RegisterActivity_;
import com.rentaren.xinwen.activity.UserAuthenticationActivity_;
import com.rentaren.xinwen.base.BaseDao;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The input checks of the account screens and the server's refusals, each with the message the user sees. */
public class AccountCheckTest extends AccountTestBase {

    @Test
    public void loginChecksAndFailures() {
        // Login checks in order: empty phone; a number whose second digit 2 fails the phone
        // pattern; no password; a wrong password for a known number; then an unknown number.
        LoginActivity_ l = start(LoginActivity_.class);
        clickShows(l, R.id.btnLogin, R.string.notice_register_input_num);
        type(l, R.id.etLoginTelNum, "12345678901");
        clickShows(l, R.id.btnLogin, R.string.notice_input_rightAccount);
        type(l, R.id.etLoginTelNum, EDITOR_TEL);
        clickShows(l, R.id.btnLogin, R.string.notice_register_input_pass);
        type(l, R.id.etLoginPass, "000000");
        clickShows(l, R.id.btnLogin, R.string.notice_login_wrong_pass);
        type(l, R.id.etLoginTelNum, NEW_TEL);
        clickShows(l, R.id.btnLogin, R.string.notice_login_unregister_num);
        BaseDao.SERVER_DOMAIN = "http://127.0.0.1:1"; // nothing answers
        clickShows(l, R.id.btnLogin, R.string.net_error);
        // With no active network reported, the same net_error message is expected as for the
        // unreachable server.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        clickShows(l, R.id.btnLogin, R.string.net_error);
        assertFalse(l.isFinishing());
    }

    @Test
    public void registerChecksAndRefusals() {
        RegisterActivity_ r = start(RegisterActivity_.class);
        clickShows(r, R.id.tvRegVerifyCode, R.string.notice_register_input_num);
        clickShows(r, R.id.btnTelLogin, R.string.notice_register_input_num);
        // Ten digits fail a pattern that needs eleven, and both buttons check the number first.
        type(r, R.id.etRegisterTelNum, "1391234567");
        clickShows(r, R.id.tvRegVerifyCode, R.string.notice_input_rightAccount);
        clickShows(r, R.id.btnTelLogin, R.string.notice_input_rightAccount);
        type(r, R.id.etRegisterTelNum, NEW_TEL);
        clickShows(r, R.id.btnTelLogin, R.string.notice_register_input_verfycode);
        type(r, R.id.etRegVerifyCode, "123456");
        clickShows(r, R.id.btnTelLogin, R.string.notice_register_input_pass);
        // A password containing a space is refused as too easy; "abc123" then passes the local
        // checks.
        type(r, R.id.etRegPass, "ab 123");
        clickShows(r, R.id.btnTelLogin, R.string.notice_pass_too_easy);
        type(r, R.id.etRegPass, "abc123");
        clickShows(r, R.id.tvRegVerifyCode, R.string.notice_get_verify_code_success);
        // Requesting a code fills the code field, and wrong() replaces it with a different
        // six-digit code so that the server refuses it.
        type(r, R.id.etRegVerifyCode, wrong(text(r, R.id.etRegVerifyCode)));
        clickShows(r, R.id.btnTelLogin, "验证码错误-102"); // the server's message and code
        // A number that already has an account still gets a code, but registering it is refused.
        type(r, R.id.etRegisterTelNum, EDITOR_TEL);
        clickShows(r, R.id.tvRegVerifyCode, R.string.notice_get_verify_code_success);
        clickShows(r, R.id.btnTelLogin, R.string.notice_registered_num);
        assertFalse(r.isFinishing());
    }

    @Test
    public void resetChecksAndRefusals() throws Exception {
        ForgetPassActivity_ f = start(ForgetPassActivity_.class);
        clickShows(f, R.id.tvForgetPassGetVerifyCode, R.string.notice_register_input_num);
        clickShows(f, R.id.btnResetPass, R.string.notice_register_input_num);
        // The leading 2 fails the phone pattern.
        type(f, R.id.cetFortgetPassNum, "23800000002");
        clickShows(f, R.id.tvForgetPassGetVerifyCode, R.string.notice_input_rightAccount);
        clickShows(f, R.id.btnResetPass, R.string.notice_input_rightAccount);
        type(f, R.id.cetFortgetPassNum, EDITOR_TEL);
        clickShows(f, R.id.btnResetPass, R.string.notice_register_input_verfycode);
        type(f, R.id.cetForgetPassVerifyCode, "123456");
        clickShows(f, R.id.btnResetPass, R.string.notice_register_input_pass);
        // "12345" is refused as too easy, while "654321" passes.
        type(f, R.id.cetForgetNewPass, "12345");
        clickShows(f, R.id.btnResetPass, R.string.notice_pass_too_easy);
        type(f, R.id.cetForgetNewPass, "654321");
        clickShows(f, R.id.tvForgetPassGetVerifyCode, R.string.notice_get_verify_code_success);
        type(f, R.id.cetForgetPassVerifyCode, wrong(text(f, R.id.cetForgetPassVerifyCode)));
        clickShows(f, R.id.btnResetPass, R.string.notice_reset_invalid_verfycode);
        // An unregistered number still gets a code, but the reset is refused.
        type(f, R.id.cetFortgetPassNum, NEW_TEL);
        clickShows(f, R.id.tvForgetPassGetVerifyCode, R.string.notice_get_verify_code_success);
        clickShows(f, R.id.btnResetPass, R.string.notice_reset_unregister_num);
        assertFalse(f.isFinishing());
        // The stored password is still PASS, so none of the refused attempts changed it.
        assertEquals(0, login(EDITOR_TEL, PASS).get("errorCode").getAsInt());
    }

    @Test
    public void passwordChangeChecksAndWrongOldPassword() throws Exception {
        signIn(EDITOR_TEL, PASS);
        ModifyUserPassActivity_ m = start(ModifyUserPassActivity_.class);
        clickShows(m, R.id.btnModifyPass, R.string.notice_activity_modifypass_input_oldpass);
        type(m, R.id.etOldLoginPass, "000000");
        clickShows(m, R.id.btnModifyPass, R.string.notice_activity_modifypass_input_newpass);
        // With "12345" in both new fields the limit message shows; next come mismatched fields,
        // then a wrong old password that the server refuses.
        type(m, R.id.etNewLoginPass, "12345");
        clickShows(m, R.id.btnModifyPass, R.string.notice_activity_modifypass_input_confirm_newpass);
        type(m, R.id.etConfirmNewLoginPass, "12345");
        clickShows(m, R.id.btnModifyPass, R.string.activity_modifypass_pass_limit);
        type(m, R.id.etNewLoginPass, "654321");
        type(m, R.id.etConfirmNewLoginPass, "654320");
        clickShows(m, R.id.btnModifyPass, R.string.notice_activity_modifypass_newpass_unright);
        type(m, R.id.etConfirmNewLoginPass, "654321");
        clickShows(m, R.id.btnModifyPass, R.string.err_activty_modifypass_error_oldpass);
        assertFalse(m.isFinishing());
        // The password is still PASS after the refused change.
        assertEquals(0, login(EDITOR_TEL, PASS).get("errorCode").getAsInt());
    }

    @Test
    public void profileAndVerificationChecksAndRefusals() throws Exception {
        // A fresh account without a nickname is sent straight to the profile screen after signing
        // in.
        register(NEW_TEL, PASS);
        signIn(NEW_TEL, PASS);
        PerfectUserInfoActivity_ p = waitForScreen(PerfectUserInfoActivity_.class);
        // Spaces alone count as no nickname.
        type(p, R.id.etPerfactUserName, "  ");
        clickShows(p, R.id.btnImmediateExperience, R.string.notice_input_nick_name);
        // The editor account already uses this nickname, so the server refuses it.
        type(p, R.id.etPerfactUserName, "王编辑");
        clickShows(p, R.id.btnImmediateExperience, R.string.text_exist_nickname);
        assertFalse(p.isFinishing());

        UserAuthenticationActivity_ a = start(UserAuthenticationActivity_.class);
        clickShows(a, R.id.tvApplyAuth, R.string.notice_input_real_name);
        type(a, R.id.etUserAuthRealName, "李四");
        clickShows(a, R.id.tvApplyAuth, R.string.notice_input_inst_code);
        // The code is typed while its field has focus; moving focus away later triggers the
        // institution lookup.
        EditText code = (EditText) a.findViewById(R.id.etUserAuthInstitutionCode);
        code.requestFocus();
        code.setText("999999");
        // On submit, an unknown institution code is refused with the failure text and -1 joined by
        // a dash.
        clickShows(a, R.id.tvApplyAuth, str(R.string.notice_user_auth_failed) + "-1");
        a.findViewById(R.id.etUserAuthRealName).requestFocus();
        waitFor("unknown institution", () -> str(R.string.notice_get_instname_failed).equals(latestToast()));
        // After the failed lookup the code field is cleared, and the account keeps role 0.
        assertEquals("", code.getText().toString());
        assertFalse(a.isFinishing());
        assertEquals(0, account(NEW_TEL, PASS).getAsJsonObject("often").get("role").getAsInt());
    }

    /** BaseDao: when logging in again after a -2 reply fails, the user is sent to the login screen. */
    @Test
    public void expiredSessionWithoutSavedPasswordGoesToLogin() {
        MainActivity_ main = signIn(EDITOR_TEL, PASS);
        // An empty saved password means the new login after the -2 reply cannot succeed.
        App.getInstance().initLocalInfo(app, EDITOR_TEL, "", 0);
        App.getInstance().setSessionId("expired");
        App.getInstance().setToken("expired");
        mineTab(main);
        click(main, R.id.rlUser);
        PerfectUserInfoActivity_ p = waitForScreen(PerfectUserInfoActivity_.class);
        click(p, R.id.title_right);
        waitForScreen(LoginActivity_.class);
        assertEquals(str(R.string.notice_login_failed), latestToast());
    }

    /**
     * Returns a six-digit code that is guaranteed to differ from the given one.
     */
    private static String wrong(String code) {
        return code.equals("000000") ? "111111" : "000000";
    }
}
