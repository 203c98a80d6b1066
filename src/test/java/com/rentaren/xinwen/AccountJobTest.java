/*
 * End-to-end Robolectric tests, one per account task, that reach each screen the way a user would
 * and act through its views against a local server. Each test then checks the outcome in two
 * places: the app's own state or saved preferences, and what the server now holds for the account,
 * read back through direct requests. Several tests share the fixed editor account and its password
 * PASS, or register a fresh number first.
 */
package com.rentaren.xinwen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.rentaren.xinwen.activity.ForgetPassActivity_;
import com.rentaren.xinwen.activity.LoginActivity_;
import com.rentaren.xinwen.activity.ModifyUserPassActivity_;
import com.rentaren.xinwen.activity.PerfectUserInfoActivity_;
import com.rentaren.xinwen.activity.RegisterActivity_;
import com.rentaren.xinwen.activity.SettingActivity_;
import com.rentaren.xinwen.activity.StartActivity_;
import com.rentaren.xinwen.activity.UserAuthenticationActivity_;
import com.rentaren.xinwen.utils.MD5;
import com.rentaren.xinwen.utils.PrefUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs, one each, through their screens against the replacement server. */
public class AccountJobTest extends AccountTestBase {

    @Test
    public void startLogsInWithTheSavedAccountOrFallsBackToLogin() {
        signIn(EDITOR_TEL, PASS);
        assertEquals("王编辑", App.getInstance().getUserInfo().getName());
        // the saved password no longer matches: the login screen, which shows why
        App.getInstance().initLocalInfo(app, EDITOR_TEL, MD5.getMD5("000000"), 0);
        // Starting the app tries the saved account first; the refusal lands on the login screen
        // with the phone number kept.
        start(StartActivity_.class);
        LoginActivity_ login = waitForScreen(LoginActivity_.class);
        waitFor("reason", () -> str(R.string.notice_login_wrong_pass).equals(latestToast()));
        assertEquals(EDITOR_TEL, text(login, R.id.etLoginTelNum));
    }

    @Test
    public void registerWithSmsCode() throws Exception {
        LoginActivity_ login = start(LoginActivity_.class);
        click(login, R.id.tvToRegister);
        RegisterActivity_ reg = waitForScreen(RegisterActivity_.class);
        type(reg, R.id.etRegisterTelNum, NEW_TEL);
        // Requesting the code fills it into the field by itself, so the test only waits for that.
        click(reg, R.id.tvRegVerifyCode);
        waitFor("code filled in", () -> !text(reg, R.id.etRegVerifyCode).isEmpty());
        assertEquals(str(R.string.notice_get_verify_code_success), latestToast());
        type(reg, R.id.etRegPass, "abc123");
        click(reg, R.id.btnTelLogin);
        waitForScreen(MainActivity_.class);
        waitForScreen(PerfectUserInfoActivity_.class); // a new account has no nickname yet
        assertEquals(0, login(NEW_TEL, "abc123").get("errorCode").getAsInt());
        // The password is saved in preferences as its MD5 hex, not as typed.
        assertEquals(MD5.getMD5("abc123"), PrefUtils.getString(app, "tel_login_pass", ""));
    }

    @Test
    public void resetForgottenPasswordWithSmsCode() throws Exception {
        LoginActivity_ login = start(LoginActivity_.class);
        click(login, R.id.tvForgetPass);
        ForgetPassActivity_ f = waitForScreen(ForgetPassActivity_.class);
        type(f, R.id.cetFortgetPassNum, EDITOR_TEL);
        click(f, R.id.tvForgetPassGetVerifyCode);
        waitFor("code filled in", () -> !text(f, R.id.cetForgetPassVerifyCode).isEmpty());
        type(f, R.id.cetForgetNewPass, "654321");
        click(f, R.id.btnResetPass);
        // A successful reset closes the screen and saves the phone number as the login account.
        waitFor("reset", f::isFinishing);
        assertEquals(str(R.string.notice_reset_success), latestToast());
        assertEquals(EDITOR_TEL, PrefUtils.getString(app, "tel_login_account", ""));
        assertEquals(0, login(EDITOR_TEL, "654321").get("errorCode").getAsInt());
        // The server now accepts the new password and refuses the old one with -4000.
        assertEquals(-4000, login(EDITOR_TEL, PASS).get("errorCode").getAsInt());
    }

    @Test
    public void completeProfileOnFirstUse() throws Exception {
        register(NEW_TEL, PASS);
        signIn(NEW_TEL, PASS);
        PerfectUserInfoActivity_ p = waitForScreen(PerfectUserInfoActivity_.class);
        // Back is refused until the profile is complete, with a toast and the screen kept open.
        p.onBackPressed();
        assertEquals(str(R.string.perfect_user_info), latestToast());
        assertFalse(p.isFinishing());
        type(p, R.id.etPerfactUserName, "李记者");
        click(p, R.id.rlModifyUserSex);
        // Item 1 is male, stored on the server as sex 1; item 0 in the next test gives 0.
        chooseItem(1);
        assertEquals(str(R.string.txt_activity_sex_male), text(p, R.id.tvUserSex));
        click(p, R.id.btnImmediateExperience);
        waitForScreen(UserAuthenticationActivity_.class);
        // Finishing the profile moves on to institution verification and closes this screen.
        assertTrue(p.isFinishing());
        JsonObject u = account(NEW_TEL, PASS);
        assertEquals("李记者", u.getAsJsonObject("often").get("name").getAsString());
        assertEquals(1, u.get("sex").getAsInt());
    }

    @Test
    public void editNicknameAndSexFromMine() throws Exception {
        MainActivity_ main = signIn(EDITOR_TEL, PASS);
        mineTab(main);
        click(main, R.id.rlUser);
        PerfectUserInfoActivity_ p = waitForScreen(PerfectUserInfoActivity_.class);
        // The profile screen opens filled with the current nickname.
        assertEquals("王编辑", text(p, R.id.etPerfactUserName));
        type(p, R.id.etPerfactUserName, "王主编");
        click(p, R.id.rlModifyUserSex);
        chooseItem(0);
        // title_right is the title bar's right button, which this screen uses to save.
        click(p, R.id.title_right);
        waitFor("saved", p::isFinishing);
        // The mine tab shows the new name once the save completes, without being reopened.
        waitFor("mine refreshed", () -> "王主编".equals(text(main, R.id.tvUserName)));
        JsonObject u = account(EDITOR_TEL, PASS);
        assertEquals("王主编", u.getAsJsonObject("often").get("name").getAsString());
        assertEquals(0, u.get("sex").getAsInt());
    }

    @Test
    public void changeAvatarUploadsTheCroppedPictureToOss() throws Exception {
        // The test writes a 640×480 JPEG into DCIM for the album pick to return.
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "me.jpg");
        picture.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        MainActivity_ main = signIn(EDITOR_TEL, PASS);
        mineTab(main);
        click(main, R.id.rlUser);
        PerfectUserInfoActivity_ p = waitForScreen(PerfectUserInfoActivity_.class);
        click(p, R.id.stvUserHead); // no head yet: the text head stands in
        chooseItem(0); // album
        // Returning the file's URI as the pick result makes the screen start a crop of that same
        // file.
        shadowOf(p).receiveResult(startedForResult(p, Intent.ACTION_PICK), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        Intent crop = startedForResult(p, "com.android.camera.action.CROP");
        assertEquals(picture.getPath(), crop.getData().getPath());
        Bitmap cropped = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(picture.getPath()), 320, 320, true);
        // The crop result carries a 320×320 bitmap in the "data" extra.
        shadowOf(p).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        ImageView head = (ImageView) p.findViewById(R.id.rivPerfectUserHead);
        // the 320-px head as the image loader shows it in the 64-dp view: sampled down to 80 px
        waitFor("new head shown", () -> head.getVisibility() == View.VISIBLE && head.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 80);
        String url = App.getInstance().getUserInfo().getHead();
        // The head URL points into the local server's head folder and matches the server's account
        // record.
        assertTrue(url, url.startsWith(server.url() + "/head/"));
        assertEquals(url, account(EDITOR_TEL, PASS).getAsJsonObject("often").get("head").getAsString());
        byte[] uploaded;
        // The URL is fetched directly to get the bytes the server stored.
        try (InputStream in = new URL(url).openStream()) {
            uploaded = in.readAllBytes();
        }
        // The stored bytes equal the file the app wrote as headImg/touxiang.jpg, so the upload
        // sends that file unchanged.
        assertArrayEquals(Files.readAllBytes(new File(p.getFilesDir(), "headImg/touxiang.jpg").toPath()), uploaded);
    }

    /** The camera is handed a photo file in a folder that is there, and the photo goes to the crop. */
    @Test
    public void changeAvatarByCameraGivesTheCameraItsFolder() throws Exception {
        MainActivity_ main = signIn(EDITOR_TEL, PASS);
        mineTab(main);
        click(main, R.id.rlUser);
        PerfectUserInfoActivity_ p = waitForScreen(PerfectUserInfoActivity_.class);
        click(p, R.id.stvUserHead);
        chooseItem(1); // camera
        Intent capture = startedForResult(p, MediaStore.ACTION_IMAGE_CAPTURE);
        // The photo path is whatever file the capture intent names in EXTRA_OUTPUT.
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertTrue("photo folder", photo.getParentFile().isDirectory());
        // The test writes the photo there, as the camera would, and returns a result with no data,
        // since the picture is already in the named file.
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(p).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(photo.getPath(), startedForResult(p, "com.android.camera.action.CROP").getData().getPath());
    }

    @Test
    public void institutionVerificationMakesAReporter() throws Exception {
        // The new account gets a nickname first, so signing in goes to the main screen instead of
        // the profile screen.
        name(register(NEW_TEL, PASS), "李记者");
        MainActivity_ main = signIn(NEW_TEL, PASS);
        mineTab(main);
        click(main, R.id.rlUserAuth);
        UserAuthenticationActivity_ a = waitForScreen(UserAuthenticationActivity_.class);
        EditText code = (EditText) a.findViewById(R.id.etUserAuthInstitutionCode);
        // The hints use the same texts that the empty-field checks show.
        assertEquals(str(R.string.notice_input_real_name), ((EditText) a.findViewById(R.id.etUserAuthRealName)).getHint().toString());
        assertEquals(str(R.string.notice_input_inst_code), code.getHint().toString());
        type(a, R.id.etUserAuthRealName, "李四");
        code.requestFocus();
        // The code is typed while its field has focus; moving focus to the name field triggers the
        // lookup of the institution name.
        code.setText("100002");
        a.findViewById(R.id.etUserAuthRealName).requestFocus();
        // 100002 is a code the server resolves to an institution name.
        waitFor("institution name", () -> "新闻广播电台".equals(text(a, R.id.tvAuthInstName)));
        click(a, R.id.tvApplyAuth);
        waitFor("verified", a::isFinishing);
        // Verification sets role 1 both locally and on the server, and the mine tab shows the
        // institution.
        assertEquals(1, (int) App.getInstance().getUserInfo().getRole());
        assertEquals("新闻广播电台", text(main, R.id.tvInstName));
        JsonObject u = account(NEW_TEL, PASS);
        assertEquals(1, u.getAsJsonObject("often").get("role").getAsInt());
        // The server also links the account to that institution.
        assertEquals("新闻广播电台", u.getAsJsonObject("institution").get("instName").getAsString());
    }

    @Test
    public void changePassword() throws Exception {
        MainActivity_ main = signIn(EDITOR_TEL, PASS);
        mineTab(main);
        click(main, R.id.rlSetting);
        SettingActivity_ s = waitForScreen(SettingActivity_.class);
        // Password change is reached through the settings screen.
        click(s, R.id.rlModifyUserPass);
        ModifyUserPassActivity_ m = waitForScreen(ModifyUserPassActivity_.class);
        type(m, R.id.etOldLoginPass, PASS);
        type(m, R.id.etNewLoginPass, "654321");
        type(m, R.id.etConfirmNewLoginPass, "654321");
        click(m, R.id.btnModifyPass);
        waitFor("changed", m::isFinishing);
        assertEquals(str(R.string.notice_commit_success), latestToast());
        // The saved password follows the change, again stored as MD5.
        assertEquals(MD5.getMD5("654321"), PrefUtils.getString(app, "tel_login_pass", ""));
        assertEquals(0, login(EDITOR_TEL, "654321").get("errorCode").getAsInt());
    }

    @Test
    public void passwordChangeWithoutTheServerSaysItFailed() throws Exception {
        signIn(EDITOR_TEL, PASS);
        ModifyUserPassActivity_ m = start(ModifyUserPassActivity_.class);
        type(m, R.id.etOldLoginPass, PASS);
        type(m, R.id.etNewLoginPass, "654321");
        type(m, R.id.etConfirmNewLoginPass, "654321");
        // nothing answers there: the request ends in a network error
        com.rentaren.xinwen.base.BaseDao.SERVER_DOMAIN = "http://127.0.0.1:1";
        // The screen reports the failure and stays open for another try.
        clickShows(m, R.id.btnModifyPass, R.string.notice_commit_failed);
        assertFalse(m.isFinishing());
    }

    @Test
    public void logOutReturnsToLoginWithThePhoneOnly() {
        MainActivity_ main = signIn(EDITOR_TEL, PASS);
        mineTab(main);
        click(main, R.id.rlSetting);
        SettingActivity_ s = waitForScreen(SettingActivity_.class);
        click(s, R.id.rlExit);
        // The exit asks for confirmation first.
        confirm();
        LoginActivity_ login = waitForScreen(LoginActivity_.class);
        assertEquals(EDITOR_TEL, text(login, R.id.etLoginTelNum));
        // Only the phone number is kept; the password field is empty and the app is logged out.
        assertEquals("", text(login, R.id.etLoginPass));
        assertFalse(App.getInstance().isLogin());
        idle();
        // Idling first lets any pending start happen before checking that none was queued.
        assertEquals(null, nextStarted()); // no automatic login
    }

    /** BaseDao: a -2 reply to a later request logs in again with the saved account and sends the request again, once. */
    @Test
    public void expiredSessionLogsInAgainAndResendsTheRequest() throws Exception {
        MainActivity_ main = signIn(EDITOR_TEL, PASS);
        mineTab(main);
        click(main, R.id.rlUser);
        PerfectUserInfoActivity_ p = waitForScreen(PerfectUserInfoActivity_.class);
        // the server no longer knows the session the app holds
        App.getInstance().setSessionId("expired");
        App.getInstance().setToken("expired");
        // The save is the request that meets the -2 reply.
        type(p, R.id.etPerfactUserName, "王主编");
        click(p, R.id.title_right);
        waitFor("saved", p::isFinishing);
        // A new session id shows that the login was repeated.
        assertNotEquals("expired", App.getInstance().getSessionId());
        // the save that then succeeds is not also shown as failed
        assertFalse(ShadowToast.showedToast("登录已失效，请重新登录"));
        // The resent save reached the server.
        assertEquals("王主编", account(EDITOR_TEL, PASS).getAsJsonObject("often").get("name").getAsString());
    }
}
