package com.rentaren.xinwen;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.rentaren.xinwen.utils.MD5;


import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the account tests do as a user: tabs, dialogs, pictures picked for a result, and server look-ups. */
abstract class AccountTestBase extends AppTestBase {
    /** A number no account has yet. */
    static final String NEW_TEL = "13912345678";

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Taps the bottom tab "mine" of the main screen. */
    static void mineTab(MainActivity_ main) {
        ((ViewGroup) main.findViewById(R.id.bottomNavigationBar)).getChildAt(2).performClick();
        idle();
    }

    /** Taps the item of the list dialog (album/camera, female/male) shown last. */
    static void chooseItem(int which) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        idle();
    }

    /** Clicks and waits until the latest toast reads the message. */
    static void clickShows(Activity a, int id, int message) {
        clickShows(a, id, str(message));
    }

    static void clickShows(Activity a, int id, String message) {
        ShadowToast.reset();
        click(a, id);
        try {
            waitFor("toast " + message, () -> message.equals(latestToast()));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ", shown: " + latestToast());
        }
    }

    /** The intent the activity started for a result with the action. */
    static Intent startedForResult(Activity a, String action) {
        ShadowActivity.IntentForResult i;
        while ((i = shadowOf(a).getNextStartedActivityForResult()) != null) {
            if (action.equals(i.intent.getAction())) return i.intent;
        }
        throw new AssertionError(action);
    }

    JsonObject login(String tel, String pass) throws Exception {
        return api("/json/user/login.json", "{\"tel\":\"" + tel + "\",\"password\":\"" + MD5.getMD5(pass) + "\"}", null);
    }

    /** The account as the server holds it (user.detail of getUserInfo). */
    JsonObject account(String tel, String pass) throws Exception {
        JsonObject l = login(tel, pass);
        assertEquals(l.toString(), 0, l.get("errorCode").getAsInt());
        return api("/json/user/getUserInfo.json", "{}", l.get("seId").getAsString())
                .getAsJsonObject("user").getAsJsonObject("detail");
    }

    /** Sets the server-side name of an account, as a past profile completion did. */
    void name(String seId, String name) throws Exception {
        api("/json/user/changeUserInfo.json", "{\"name\":\"" + name + "\"}", seId);
    }
}
