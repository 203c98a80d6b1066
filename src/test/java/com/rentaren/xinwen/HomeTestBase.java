package com.rentaren.xinwen;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.rentaren.xinwen.utils.MD5;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Server set-up and screen helpers shared by the home, message, mine and search job tests. */
abstract class HomeTestBase extends AppTestBase {
    static final String INST = "100001", INST_NAME = "城市日报社";

    /** A session of a seeded or registered account, as a login gives it. */
    String login(String tel) throws Exception {
        JsonObject r = api("/json/user/login.json", "{\"tel\":\"" + tel + "\",\"password\":\"" + MD5.getMD5(PASS) + "\"}", null);
        return r.get("seId").getAsString();
    }

    /** A registered account with a name; verified with the institution (a reporter, with a message) when asked. */
    String user(String tel, String name, boolean verify) throws Exception {
        String se = register(tel, PASS);
        ok(api("/json/user/changeUserInfo.json", "{\"name\":\"" + name + "\"}", se));
        if (verify) ok(api("/json/instUserVerify/addVerify.json", "{\"instCode\":\"" + INST + "\",\"trueName\":\"" + name + "\"}", se));
        return se;
    }

    /** A published manuscript of one uploaded image; returns the script (scriptid, uniqueid). */
    JsonObject script(String se, String name) throws Exception {
        String key = "inst1001/" + name.hashCode() + ".jpg";
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/mediaroot/" + key).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(new byte[]{1, 2, 3});
        }
        assertEquals(200, c.getResponseCode());
        JsonObject clips = ok(api("/json/clip/addClips.json", "{\"clips\":[{\"aliKey\":\"" + key + "\",\"types\":1}]}", se));
        long clipId = clips.getAsJsonArray("clips").get(0).getAsJsonObject().get("clipId").getAsLong();
        return ok(api("/json/script/addScript.json", "{\"script\":{\"uniqueid\":\"u" + name.hashCode() + "\",\"name\":\"" + name
                + "\",\"description\":\"d\",\"types\":1,\"bgkey\":\"" + key + "\"},\"clipIds\":[" + clipId + "]}", se))
                .getAsJsonObject("script");
    }

    /** The editor adopts the script; its author gets a message. */
    void adopt(String editorSe, JsonObject script) throws Exception {
        ok(api("/json/scriptaction/addScriptaction.json", "{\"scriptid\":" + script.get("scriptid").getAsInt() + "}", editorSe));
    }

    static JsonObject ok(JsonObject r) {
        assertEquals(r.toString(), 0, r.get("errorCode").getAsInt());
        return r;
    }

    /** The server's stored state (state.json). */
    String serverState() throws Exception {
        Object st = getField(server, "st");
        return new String(Files.readAllBytes(((File) getField(st, "file")).toPath()), StandardCharsets.UTF_8);
    }

    static Object getField(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Lays a list out (as a frame would) and returns its row views. */
    static View row(RecyclerView rv, int position) {
        layout(rv);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, h);
        return h.itemView;
    }

    /** Lays the window out at the screen size. */
    static void layout(View v) {
        idle();
        View root = v.getRootView();
        DisplayMetrics dm = v.getResources().getDisplayMetrics();
        root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, dm.widthPixels, dm.heightPixels);
        idle();
    }

    /** Lets animation frames run (scrolling) until the condition holds. */
    static void framesUntil(String what, java.util.function.BooleanSupplier condition) {
        waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** Starts the detail screen the app asked for and waits until it shows the manuscript. */
    void detailShows(android.content.Intent i, String name) {
        assertEquals(com.rentaren.xinwen.activity.RemoteManuscriptDetailActivity_.class.getName(), i.getComponent().getClassName());
        Activity d = start(com.rentaren.xinwen.activity.RemoteManuscriptDetailActivity_.class, i);
        waitFor("detail", () -> name.equals(text(d, R.id.tvRemoteManuDetailName)));
    }

    static Dialog latestDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog", d);
        return d;
    }

    /** The tab of the bottom bar at the position. */
    static ViewGroup tab(Activity main, int position) {
        return (ViewGroup) ((ViewGroup) main.findViewById(R.id.bottomNavigationBar)).getChildAt(position);
    }

    /** The fragment class of the tab that shows. */
    static Class<?> shown(FragmentActivity main) {
        Class<?> c = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                assertEquals("one tab shows", null, c);
                c = f.getClass().getSuperclass();
            }
        }
        return c;
    }

    static void clickView(View v) {
        v.performClick();
        idle();
    }
}
