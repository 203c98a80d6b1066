/*
 * This base class runs media tests under Robolectric on real files. ffmpeg writes videos and JPEGs
 * into a temporary folder for each test. A SQLite-backed content provider serves the media store
 * rows the album queries. A shadow of MediaMetadataRetriever answers duration and frame requests
 * by running ffprobe and ffmpeg on the path it was given. The helpers add media store rows, make
 * windows visible, and tap, drag and confirm dialogs as a user would. They also run the device
 * clock on. Before each test, the parent of the app's media folder is created and the provider's
 * database is dropped, so the first insert sets up a fresh provider.
 */
package com.rentaren.xinwen;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.rentaren.xinwen.bean.manuscript.LocalClipBean;
import com.rentaren.xinwen.constant.CommonConstant;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertTrue;

/**
 * Media jobs on real files: the tests make them with Debian's ffmpeg; the album reads them through
 * a media store provider; the device's frame and metadata reader is ffmpeg/ffprobe.
 */
@Config(shadows = MediaTestBase.FfmpegRetriever.class)
public abstract class MediaTestBase extends AppTestBase {
    /**
     * Files made here are removed after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void deviceFolders() throws Exception {
        // a device has DCIM; the app makes its own folder below it
        new File(CommonConstant.MEDIA_FOLDER).getParentFile().mkdirs();
        // Dropping the database makes the next insert register the provider again, so each test
        // starts with empty tables.
        MediaStoreProvider.db = null;
    }

    /**
     * stderr is merged into stdout, and the whole output is read before waitFor, so the process
     * cannot stall on a full pipe. A nonzero exit throws with the command and its output;
     * otherwise the trimmed output is returned, such as "320x240" from size.
     */
    static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        if (p.waitFor() != 0) throw new IllegalStateException(String.join(" ", cmd) + "\n" + out);
        return out;
    }

    /** A 320x240 h264/aac mp4 of the given length in seconds. */
    protected File video(String name, int seconds) throws Exception {
        File f = new File(tmp.getRoot(), name);
        // Both inputs are unbounded test sources, so -t caps the output at the given number of
        // seconds.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25",
                "-f", "lavfi", "-i", "sine=frequency=440", "-t", String.valueOf(seconds),
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", f.getPath());
        return f;
    }

    /** A 320x240 JPEG. */
    protected File jpeg(String name) throws Exception {
        File f = new File(tmp.getRoot(), name);
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240", "-frames:v", "1", f.getPath());
        return f;
    }

    /** A 3 s video clip as a manuscript holds it. */
    protected LocalClipBean videoClip(File video) throws Exception {
        // The trim is fixed at 0 to 3000 ms and the size at 320x240, whatever the file holds. The
        // thumbnail is always written as thumb.jpg and overwritten on each call.
        LocalClipBean clip = new LocalClipBean(null, 0);
        clip.setOriginalLocalPath(video.getPath());
        clip.setOriginalThumbPath(jpeg("thumb.jpg").getPath());
        clip.setStartSeekIndex(0L);
        clip.setEndSeekIndex(3000L);
        clip.setDuration(3000);
        clip.setWidth(320);
        clip.setHeight(240);
        clip.setFlag(1);
        return clip;
    }

    /** Width and height of an image file, as ffprobe reads them. */
    protected static String size(String path) throws Exception {
        return run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=width,height",
                "-of", "csv=s=x:p=0", path);
    }

    /** The window manager shows the activity's window (Robolectric leaves app windows hidden). */
    protected static <T extends Activity> T shown(T a) throws Exception {
        // Reflection calls dispatchAppVisibility(true) on the view root, then lets 20 ms of device
        // time pass.
        Object root = a.getWindow().getDecorView().getViewRootImpl();
        root.getClass().getMethod("dispatchAppVisibility", boolean.class).invoke(root, true);
        idleFor(20);
        return a;
    }

    /** Lets the device clock run on until the condition holds, for at most a minute of it. */
    protected static void advanceUntil(String what, java.util.function.BooleanSupplier condition) {
        // 1200 rounds of 50 ms give 60 s of device time before the assertion fails.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out waiting for " + what, i < 1200);
            idleFor(50);
        }
    }

    /** A tap as a user makes it: only on a shown, enabled view. */
    protected static void tap(Activity a, int id) {
        tap(a.findViewById(id));
    }

    protected static void tap(View v) {
        assertTrue("tap on a view that is not shown", v.isShown());
        assertTrue("tap on a disabled view", v.isEnabled());
        v.performClick();
        idle();
    }

    /** A finger drag over a view, from x0 to x1 at the height y. */
    protected static void drag(View v, float x0, float x1, float y) {
        // The drag is one down event at x0, ten moves each a tenth of the way at 10 ms steps, and
        // an up at x1 at 120 ms. For x0=0 and x1=100, the moves land at 10, 20, up to 100.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y, 0));
        idle();
    }

    /** Confirms the dialog on top. */
    protected static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // Taps the confirm button from the widget library's dialog layout, so the tap's shown and
        // enabled checks apply to it.
        tap(d.findViewById(com.miriria.widget.R.id.btnConfirm));
    }

    /** Adds rows to the media store, as the media scanner does for files on the device. */
    protected static long addImage(File f, String bucket) {
        ContentValues v = new ContentValues();
        v.put("_data", f.getPath());
        // The bucket id is the name's hashCode, so files added with the same bucket name share an
        // id. date_modified is in seconds.
        v.put("bucket_id", bucket.hashCode());
        v.put("bucket_display_name", bucket);
        v.put("date_modified", f.lastModified() / 1000);
        v.put("mime_type", "image/jpeg");
        return insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
    }

    protected static long addVideo(File f, String bucket, long durationMs, int w, int h) {
        ContentValues v = new ContentValues();
        v.put("_data", f.getPath());
        v.put("bucket_id", bucket.hashCode());
        v.put("bucket_display_name", bucket);
        v.put("date_modified", f.lastModified() / 1000);
        v.put("duration", durationMs);
        v.put("width", w);
        v.put("height", h);
        v.put("_display_name", f.getName());
        v.put("mime_type", "video/mp4");
        return insert(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
    }

    private static long insert(Uri uri, ContentValues v) {
        // The first insert of a test sets up the provider under the authority "media"; its
        // onCreate builds the tables.
        if (MediaStoreProvider.db == null) Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Uri row = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().insert(uri, v);
        // The provider appends the new row id to the uri, so the last segment is that id.
        return Long.parseLong(row.getLastPathSegment());
    }

    /** The device's media store: tables per content path, e.g. external/images/media. */
    public static class MediaStoreProvider extends ContentProvider {
        static SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // create(null) gives an in-memory database that lasts only as long as this provider.
            db = SQLiteDatabase.create(null);
            db.execSQL("create table images_media(_id integer primary key, _data, bucket_id, bucket_display_name,"
                    + " date_modified, width integer default 0, height integer default 0, orientation integer default 0, mime_type)");
            db.execSQL("create table video_media(_id integer primary key, _data, bucket_id, bucket_display_name,"
                    + " date_modified, duration integer, width integer, height integer, _display_name, mime_type)");
            db.execSQL("create table images_thumbnails(_id integer primary key, image_id, _data)");
            db.execSQL("create table video_thumbnails(_id integer primary key, video_id, _data)");
            return true;
        }

        private static String table(Uri uri) {
            // The table name is path segments 1 and 2 joined: external/images/media becomes
            // images_media.
            return uri.getPathSegments().get(1) + "_" + uri.getPathSegments().get(2);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return db.query(table(uri), projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The row id returned by insert is appended to the uri, and observers of that row are
            // notified.
            Uri row = Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
            getContext().getContentResolver().notifyChange(row, null);
            return row;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(table(uri), values, selection, args);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(table(uri), selection, args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** The device's media reader, with ffprobe for the duration and ffmpeg for frames. */
    @Implements(MediaMetadataRetriever.class)
    public static class FfmpegRetriever {
        private String path;

        @Implementation
        protected void setDataSource(String path) {
            this.path = path;
        }

        @Implementation
        protected String extractMetadata(int key) throws Exception {
            // Only the duration is answered; every other key gives null.
            if (key != MediaMetadataRetriever.METADATA_KEY_DURATION) return null;
            String s = run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path);
            // ffprobe reports seconds; they are rounded to milliseconds, so 3.023 becomes "3023".
            return String.valueOf(Math.round(Double.parseDouble(s) * 1000));
        }

        /** The frame nearest the time: past the last frame that is the last frame. */
        @Implementation
        protected Bitmap getFrameAtTime(long timeUs, int option) throws Exception {
            // last is the duration minus 0.1 s. For 3000 ms it is 2.9, so a request at 5 s seeks
            // to 2.9 s.
            double last = Long.parseLong(extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000.0 - 0.1;
            File png = File.createTempFile("frame", ".png");
            run("ffmpeg", "-v", "error", "-y", "-ss", String.format(java.util.Locale.ROOT, "%.3f", Math.min(timeUs / 1e6, last)),
                    "-i", path, "-frames:v", "1", png.getPath());
            Bitmap b = BitmapFactory.decodeFile(png.getPath());
            // The PNG is deleted once decoded; the bitmap is held in memory.
            png.delete();
            return b;
        }

        /**
         * There is nothing to release: only the path is kept.
         */
        @Implementation
        protected void release() {
        }
    }
}
