package com.rentaren.xinwen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.rentaren.xinwen.activity.CreateManuscriptActivity_;
import com.rentaren.xinwen.base.BaseDao;
import com.rentaren.xinwen.bean.manuscript.LocalClipBean;
import com.rentaren.xinwen.bean.manuscript.LocalManuscriptBean;
import com.rentaren.xinwen.db.DbHelper;
import com.rentaren.xinwen.eventbus.NotifyDraftStatusEvent;
import com.rentaren.xinwen.libs.album.LocalMediaInfo;
import com.rentaren.xinwen.libs.album.SelectImgAndVideoActivity_;
import com.rentaren.xinwen.services.UploadManuscriptService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import stubserver.XinwenServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the manuscript tests share: a verified reporter, media made with ffmpeg, the album, the services. */
public abstract class ManuscriptTestSupport extends AppTestBase {
    static final String REPORTER_TEL = "13900000011";

    /** The reporter's session on the server, for reading back what the app sent. */
    protected String seId;
    /** Set by restartableServer: where the server keeps its state, and its port. */
    protected File serverDir;
    protected int serverPort;
    /** Called on the uploading thread after each part or object the app reports as sent. */
    protected volatile Consumer<NotifyDraftStatusEvent> onUploaded;

    @Subscribe(threadMode = ThreadMode.POSTING, priority = -1)
    public void onDraftStatus(NotifyDraftStatusEvent e) {
        Consumer<NotifyDraftStatusEvent> c = onUploaded;
        if (e.getEventType() == 2 && c != null) c.accept(e);
    }

    /** Lets the test act on the upload thread between two transfers (after the screens' own subscribers). */
    protected void hookUploads(Consumer<NotifyDraftStatusEvent> c) {
        onUploaded = c;
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    /** Replaces the server by one on fixed ports with a known data directory, so that it can go and come back. */
    protected void restartableServer() throws Exception {
        server.stop();
        serverDir = Files.createTempDirectory("xinwen-server").toFile();
        for (serverPort = 0; serverPort == 0; ) {
            try (ServerSocket a = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
                 ServerSocket b = new ServerSocket(a.getLocalPort() + 1, 5, InetAddress.getByName("127.0.0.1"))) {
                serverPort = a.getLocalPort();
            } catch (IOException e) {
                // the next port is taken: try another pair
            }
        }
        server = XinwenServer.start(serverPort, serverDir);
        BaseDao.SERVER_DOMAIN = server.url();
    }

    private NetworkInfo network;

    /** Switches the device's network (what DeviceUtils.isNetworkAvailable reads). */
    protected void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (network == null) network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
    }

    /** Registers a reporter verified with institution 100001 (role 1, the role that uploads) and starts the app. */
    protected MainActivity_ signInReporter() throws Exception {
        seId = register(REPORTER_TEL, PASS);
        api("/json/user/changeUserInfo.json", "{\"name\":\"李记者\"}", seId);
        api("/json/instUserVerify/addVerify.json", "{\"instCode\":\"100001\",\"trueName\":\"李四\"}", seId);
        return signIn(REPORTER_TEL, PASS);
    }

    /** Makes a file in the camera folder with ffmpeg's test sources. */
    protected static File media(String name, String... args) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File out = new File(dir, name);
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error"));
        cmd.addAll(Arrays.asList(args));
        cmd.add(out.getAbsolutePath());
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
        return out;
    }

    protected static File jpeg(String name, String size) throws Exception {
        return media(name, "-f", "lavfi", "-i", "testsrc=size=" + size, "-frames:v", "1", "-q:v", "1");
    }

    /**
     * An H.264/AAC video as a phone records it (a key frame a second, no B-frames), noisy so that it
     * takes its bit rate: at 1 Mbit/s a few seconds make several parts.
     */
    protected static File video(String name, int seconds, String rate) throws Exception {
        return media(name, "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25", "-f", "lavfi", "-i", "sine=frequency=440",
                "-vf", "noise=alls=30:allf=t", "-t", String.valueOf(seconds), "-c:v", "libx264", "-pix_fmt", "yuv420p",
                "-g", "25", "-bf", "0", "-b:v", rate, "-minrate", rate, "-maxrate", rate, "-bufsize", rate, "-c:a", "aac");
    }

    /** Runs the upload service for each start the app asked for, as the system would, until it stops itself. */
    protected void runStartedServices() {
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (i.getComponent().getClassName().equals(UploadManuscriptService.class.getName())) {
                IntentServiceController<UploadManuscriptService> c =
                        Robolectric.buildIntentService(UploadManuscriptService.class, i).create().startCommand(0, 1);
                waitFor("service", () -> shadowOf(c.get()).isStoppedBySelf());
                c.destroy();
            }
        }
    }

    /** The view of an adapter position, laid out. */
    protected static View item(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("item " + position, vh);
        return vh.itemView;
    }

    protected static void clickIn(View parent, int id) {
        parent.findViewById(id).performClick();
        idle();
    }

    /** Opens the editor from the main screen's floating menu and waits for the server's types. */
    protected CreateManuscriptActivity_ openEditor(MainActivity_ main) {
        click(main, R.id.fabAddManuscript);
        CreateManuscriptActivity_ create = waitForScreen(CreateManuscriptActivity_.class);
        waitFor("types", () -> !text(create, R.id.txt_type).isEmpty());
        return create;
    }

    /** Picks a type on the wheel: scrolls it to the name, lifts the finger and taps done. */
    protected static void chooseType(CreateManuscriptActivity_ create, String name) {
        click(create, R.id.rlManuscriptTags);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(create.getWindowManager())).getViews();
        View popup = windows.get(windows.size() - 1);
        ViewGroup wheel = popup.findViewById(com.miriria.widget.R.id.wv);
        ViewGroup rows = (ViewGroup) wheel.getChildAt(0);
        int index = 0;
        while (!name.equals(((TextView) rows.getChildAt(index)).getText().toString())) index++;
        wheel.scrollTo(0, (index - 2) * rows.getChildAt(0).getLayoutParams().height);
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        idleFor(300);
        popup.findViewById(com.miriria.widget.R.id.txt_done).performClick();
        idle();
    }

    /** Adds clips through the add tile, answering for the album screen with its result. */
    protected void addClips(CreateManuscriptActivity_ create, LocalClipBean... clips) {
        item((RecyclerView) create.findViewById(R.id.rv_clips), 0).performClick();
        Intent album = nextStarted();
        assertEquals("com.rentaren.xinwen.libs.album.SelectImgAndVideoActivity_", album.getComponent().getClassName());
        ArrayList<LocalClipBean> all = (ArrayList<LocalClipBean>) parcelled(album).getSerializableExtra("mClips");
        all.addAll(Arrays.asList(clips));
        shadowOf(create).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("selected_clips", all));
        idle();
    }

    /** Puts the files in the media store, which the album reloads from when told of the change. */
    protected void toMediaStore(File photo, File video) throws Exception {
        MediaTestBase.MediaStoreProvider.db = null;
        MediaTestBase.addImage(photo, "Camera");
        MediaTestBase.addVideo(video, "Camera", 4000, 320, 240);
        app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        idle();
    }

    /**
     * Through the add tile and the album: the video of the video tab, cut to its first 3 s on the
     * cut screen (answered for), then the photo of the image tab; done returns them to the editor.
     */
    protected void pickFromAlbum(CreateManuscriptActivity_ create) throws Exception {
        item((RecyclerView) create.findViewById(R.id.rv_clips), 0).performClick();
        Intent albumIntent = nextStarted();
        SelectImgAndVideoActivity_ album = start(SelectImgAndVideoActivity_.class, parcelled(albumIntent));
        for (int tab = 0; tab < 2; tab++) {
            if (tab == 1) {
                album.onBackPressed();
                idle();
                ViewGroup tabs = (ViewGroup) ((ViewGroup) album.findViewById(R.id.tab_layout)).getChildAt(0);
                tabs.getChildAt(1).performClick();
                idle();
            }
            RecyclerView buckets = (RecyclerView) album.findViewById(tab == 0 ? R.id.rv_video_bucket : R.id.rv_image_bucket);
            // "all" and the camera's bucket
            waitFor("album", () -> buckets.getAdapter().getItemCount() == 2);
            item(buckets, 0).performClick();
            idle();
            RecyclerView grid = (RecyclerView) album.findViewById(R.id.rv_media);
            waitFor("media", () -> grid.getAdapter().getItemCount() == 1);
            item(grid, 0).performClick();
            idle();
        }
        Intent cut = nextStarted();
        assertEquals("com.rentaren.xinwen.activity.CutVideoActivity_", cut.getComponent().getClassName());
        ArrayList<LocalClipBean> cuts = new ArrayList<>();
        cuts.add(videoClip(new File(((LocalMediaInfo) cut.getSerializableExtra("mSrcVideo")).dataPath), 3000));
        shadowOf(album).receiveResult(cut, Activity.RESULT_OK, new Intent().putExtra("extra_video_clips", cuts));
        idle();
        album.findViewById(R.id.txt_done).performClick();
        assertTrue(album.isFinishing());
        shadowOf(create).receiveResult(albumIntent, shadowOf(album).getResultCode(), parcelled(shadowOf(album).getResultIntent()));
        idle();
    }

    /** The intent as another activity gets it: through a parcel, so its extras are copies. */
    protected static Intent parcelled(Intent i) {
        Parcel p = Parcel.obtain();
        try {
            i.writeToParcel(p, 0);
            p.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(p);
        } finally {
            p.recycle();
        }
    }

    /** An image clip as the album makes it. */
    protected static LocalClipBean imageClip(File f, int w, int h) {
        LocalClipBean c = new LocalClipBean(null, LocalClipBean.TYPE_IMAGE);
        c.setOriginalLocalPath(f.getAbsolutePath());
        c.setFlag(1);
        c.setWidth(w);
        c.setHeight(h);
        return c;
    }

    /** A video clip as the cut screen makes it: the first ms of the file, with a frame as thumbnail. */
    protected static LocalClipBean videoClip(File f, long ms) throws Exception {
        LocalClipBean c = new LocalClipBean(null, LocalClipBean.TYPE_VIDEO);
        c.setOriginalLocalPath(f.getAbsolutePath());
        c.setStartSeekIndex(0);
        c.setEndSeekIndex(ms);
        c.setDuration(ms);
        c.setOriginalThumbPath(media(f.getName() + ".jpg", "-i", f.getAbsolutePath(), "-frames:v", "1").getAbsolutePath());
        c.setFlag(1);
        c.setWidth(320);
        c.setHeight(240);
        return c;
    }

    /** The reporter's manuscripts as the server lists them. */
    protected JsonArray serverScripts() {
        try {
            return api("/json/script/getAllScriptList.json", "{}", seId).getAsJsonArray("scripts");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The stored object behind a URL the server gave. */
    protected static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[65536];
            for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
            return b.toByteArray();
        }
    }

    protected List<LocalManuscriptBean> localDrafts() {
        try {
            return DbHelper.getInstance(app).getLocalManuscriptDao().queryForAll();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    protected List<LocalClipBean> localClips() {
        try {
            return DbHelper.getInstance(app).getLocalClipDao().queryForAll();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
