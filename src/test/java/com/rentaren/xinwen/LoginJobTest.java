/*
 * Starts the app with no account, logs in on the login screen with the editor's number and
 * password, and checks that the signed-in user's role is 2.
 */
package com.rentaren.xinwen;

import com.rentaren.xinwen.activity.LoginActivity_;
import com.rentaren.xinwen.activity.StartActivity_;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LoginJobTest extends AppTestBase {
    @Test
    public void startWithoutAccountLandsOnLoginAndLogsIn() {
        start(StartActivity_.class);
        LoginActivity_ login = waitForScreen(LoginActivity_.class);
        type(login, R.id.etLoginTelNum, EDITOR_TEL);
        type(login, R.id.etLoginPass, PASS);
        click(login, R.id.btnLogin);
        MainActivity_ main = waitForScreen(MainActivity_.class);
        assertEquals(2, (int) App.getInstance().getUserInfo().getRole());
    }
}
