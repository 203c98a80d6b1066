package com.rentaren.xinwen;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rentaren.xinwen.bean.manuscript.LocalManuscriptBean;
import com.rentaren.xinwen.db.DbHelper;
import com.rentaren.xinwen.utils.MD5;

import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;

/** Set-up of drafts and remote manuscripts, and the gestures the manuscript screens take. */
abstract class ManuscriptJobBase extends AppTestBase {
    static final String REPORTER = "13900000001";
    static final byte[] VIDEO = "not decoded by the test player".getBytes();

    /** A reporter verified with institution 100001 (the seed editor's); returns its session id. */
    String reporter(String tel, String name) throws Exception {
        String se = register(tel, PASS);
        api("/json/instUserVerify/addVerify.json", "{\"trueName\":\"" + name + "\",\"instCode\":\"100001\"}", se);
        api("/json/user/changeUserInfo.json", "{\"name\":\"" + name + "\"}", se);
        return se;
    }

    String editorSession() throws Exception {
        return api("/json/user/login.json", "{\"tel\":\"" + EDITOR_TEL + "\",\"password\":\"" + MD5.getMD5(PASS) + "\"}", null)
                .get("seId").getAsString();
    }

    /** The seed editor adopts the script. */
    void adopt(JsonObject script) throws Exception {
        api("/json/scriptaction/addScriptaction.json", "{\"scriptid\":" + script.get("scriptid") + "}", editorSession());
    }

    void put(String key, byte[] data) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/" + key).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(data);
        }
        assertEquals(200, c.getResponseCode());
    }

    static byte[] png() throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", b);
        return b.toByteArray();
    }

    /** Uploads clips (types 0 video with a thumbnail, 1 image) and publishes a script of them as se. */
    JsonObject script(String se, String name, int... types) throws Exception {
        List<String> clips = new ArrayList<>();
        for (int t : types) {
            String key = "inst1001/" + UUID.randomUUID() + (t == 0 ? ".mp4" : ".png"), thumb = "";
            put(key, t == 0 ? VIDEO : png());
            if (t == 0) put(thumb = key + ".jpg", png());
            clips.add("{\"aliKey\":\"" + key + "\",\"thumb\":\"" + thumb + "\",\"dpi\":\"640*360\",\"length\":3000,\"types\":" + t + "}");
        }
        JsonArray ids = new JsonArray();
        for (JsonElement c : api("/json/clip/addClips.json", "{\"clips\":" + clips + "}", se).getAsJsonArray("clips")) {
            ids.add(c.getAsJsonObject().get("clipId"));
        }
        JsonObject r = api("/json/script/addScript.json", "{\"script\":{\"uniqueid\":\"" + UUID.randomUUID()
                + "\",\"name\":\"" + name + "\",\"description\":\"" + name + "的描述\",\"types\":1,\"classifiName\":\"热点\","
                + "\"position\":\"城东\"},\"clipIds\":" + ids + "}", se);
        return r.getAsJsonObject("script");
    }

    /** A local draft of the signed-in user, stored as CreateManuscriptPresenter stores one. */
    LocalManuscriptBean draft(String title, int flag, long time) throws Exception {
        LocalManuscriptBean m = new LocalManuscriptBean(title, new Date(time), 0, App.getInstance().getUserInfo().getUserId());
        m.setText(title + "的正文");
        m.setFlag(flag);
        m.setUniqueId(UUID.randomUUID().toString().replace("-", ""));
        DbHelper.getInstance(app).getLocalManuscriptDao().create(m);
        return m;
    }

    static RecyclerView list(Activity a, int id) {
        idleFor(50);
        return (RecyclerView) a.findViewById(id);
    }

    /** The titles of the rows laid out in a list, top down. */
    static List<String> names(Activity a, int id) {
        RecyclerView rv = list(a, id);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            l.add(((TextView) rv.getChildAt(i).findViewById(R.id.tvLocalManuscriptName)).getText().toString());
        }
        return l;
    }

    static void waitNames(Activity a, int id, String... names) {
        waitFor("rows " + Arrays.toString(names) + ", have " + names(a, id), () -> names(a, id).equals(Arrays.asList(names)));
    }

    static void waitCount(Activity a, int id, int n) {
        waitFor(n + " rows", () -> list(a, id).getAdapter().getItemCount() == n);
    }

    static View row(Activity a, int id, int i) {
        return list(a, id).getChildAt(i);
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** A finger drag through the window, from (x0, y0) to (x1, y1) in v's coordinates. */
    static void drag(Activity a, View v, float x0, float y0, float x1, float y1) {
        int[] o = new int[2];
        v.getLocationInWindow(o);
        View root = a.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, o[0] + x0, o[1] + y0, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE,
                    o[0] + x0 + (x1 - x0) * i / 10, o[1] + y0 + (y1 - y0) * i / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, o[0] + x1, o[1] + y1, 0));
        idleFor(1500);
    }

    /** A tap at the middle of v, through the window (so it reaches v only where v is on screen). */
    static void tap(Activity a, View v) {
        drag(a, v, v.getWidth() / 2f, v.getHeight() / 2f, v.getWidth() / 2f, v.getHeight() / 2f);
    }

    /**
     * Pulls the content of a SwipeRefreshLayout down from its top. The layout calls its listener
     * from its spinner's View.onAnimationEnd, which drawing calls and Robolectric, which runs view
     * animations without drawing, does not: it is called here as the frame after the animation.
     */
    static void pull(Activity a, View v) throws Exception {
        drag(a, v, v.getWidth() / 2f, 5, v.getWidth() / 2f, 400);
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        ViewGroup layout = (ViewGroup) v.getParent();
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) != v) end.invoke(layout.getChildAt(i));
        }
        idle();
    }

    /** Flings a list up to its end. */
    static void scrollToEnd(Activity a, RecyclerView rv) {
        drag(a, rv, rv.getWidth() / 2f, rv.getHeight() - 5, rv.getWidth() / 2f, rv.getHeight() - 3000);
    }

    /** Presses a button of the app's confirm dialog (DialogUtils.showConfirmDialog). */
    static void answerDialog(boolean confirm) {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(confirm ? R.id.btnConfirm : R.id.btnCancel).performClick();
        idle();
    }
}
