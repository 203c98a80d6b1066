package com.rentaren.xinwen;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rentaren.xinwen.base.BaseDao;
import com.rentaren.xinwen.db.DbHelper;
import com.rentaren.xinwen.oss.ManuscriptUploadTaskManager;
import com.rentaren.xinwen.utils.MD5;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import stubserver.XinwenServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the replacement server (stubs/server), started fresh for
 * each test and pointed at by BaseDao.SERVER_DOMAIN, the field the app's server selector sets.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** The editor account of stubs/data/seed.json. */
    public static final String EDITOR_TEL = "13800000002";
    public static final String PASS = "123456";

    private static final List<ActivityController<?>> started = new ArrayList<>();
    protected XinwenServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = newServer();
        BaseDao.SERVER_DOMAIN = server.url();
        app = RuntimeEnvironment.getApplication();
        // the draft folder, and the database in it, outlive a test: start each one without drafts
        delete(new File(com.rentaren.xinwen.utils.FileUtils.getManuscriptDraftDir(app)));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
    }

    protected XinwenServer newServer() throws Exception {
        return XinwenServer.start(0, null);
    }

    /** The app's singletons outlive a Robolectric test: drop them so the next test starts clean. */
    @After
    public void resetApp() throws Exception {
        idle();
        // the screens end as when the app is closed: what they started (location, player...) stops
        for (int i = started.size() - 1; i >= 0; i--) {
            try {
                started.get(i).close();
            } catch (RuntimeException e) {
                // a screen the test left mid-way (a recording the device never wrote) may not close cleanly
                e.printStackTrace();
            }
        }
        started.clear();
        ManuscriptUploadTaskManager m = (ManuscriptUploadTaskManager) getStatic(ManuscriptUploadTaskManager.class, "instance");
        if (m != null) m.stop();
        DbHelper db = (DbHelper) getStatic(DbHelper.class, "instance");
        if (db != null) db.close();
        for (Class<?> c : new Class<?>[]{ManuscriptUploadTaskManager.class, DbHelper.class,
                com.rentaren.net.VolleyManager.class, com.rentaren.xinwen.oss.OSSManager.class,
                com.rentaren.xinwen.libs.album.AlbumManager.class}) {
            setStatic(c, "instance", null);
        }
        setStatic(com.rentaren.xinwen.utils.PrefUtils.class, "mPref", null);
        setStatic(com.tbruyelle.rxpermissions.RxPermissions.class, "sSingleton", null);
        setStatic(EventBus.class, "defaultInstance", null);
        ImageLoader.getInstance().destroy();
        server.stop();
    }

    static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }

    static Object getStatic(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs what is due on the main looper (Volley delivers its replies there). */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run for ms: delayed posts, layout and animation frames. */
    protected static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** Taps "confirm" on the app's confirm dialog shown last (DialogUtils.showConfirmDialog). */
    protected static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(com.miriria.widget.R.id.btnConfirm).performClick();
        idle();
    }

    /** Idles the main looper until the condition holds (server replies, worker threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.nanoTime() + 30_000_000_000L;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.nanoTime() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        started.add(c);
        return c.setup().get();
    }

    /** The activity the app started last, or null. */
    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Waits until the app starts an activity of the class, and starts it as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T waitForScreen(Class<T> cls) {
        final Intent[] found = new Intent[1];
        waitFor(cls.getSimpleName(), () -> {
            Intent i;
            while ((i = nextStarted()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return start(cls, found[0]);
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull("view " + id, v);
        v.performClick();
        idle();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A direct call to the server, for setting up state the job under test starts from. */
    protected JsonObject api(String path, String json, String seId) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (seId != null) c.setRequestProperty("Cookie", "JSESSIONID=" + seId);
        try (OutputStream o = c.getOutputStream()) {
            o.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return JsonParser.parseString(s.next()).getAsJsonObject();
        }
    }

    /** Registers an account on the server; returns its session id. */
    protected String register(String tel, String pass) throws Exception {
        JsonObject code = api("/json/user/getRegCode.json", "{\"tel\":\"" + tel + "\"}", null);
        JsonObject reg = api("/json/user/reg.json", "{\"tel\":\"" + tel + "\",\"verCode\":\""
                + code.get("testVer").getAsString() + "\",\"pwd\":\"" + MD5.getMD5(pass) + "\"}", null);
        assertEquals(reg.toString(), 0, reg.get("errorCode").getAsInt());
        return reg.get("seId").getAsString();
    }

    /** Saves the account as a past login does, then starts the app from its launcher screen. */
    protected MainActivity_ signIn(String tel, String pass) {
        App.getInstance().initLocalInfo(app, tel, MD5.getMD5(pass), 0);
        start(com.rentaren.xinwen.activity.StartActivity_.class);
        return waitForScreen(MainActivity_.class);
    }
}
