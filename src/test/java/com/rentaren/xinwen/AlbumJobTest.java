/*
 * Drives the album picker, the video-cutting screen and the clip-trimming screen under Robolectric
 * and checks the clips they hand back. Test media comes from video, jpeg, addVideo and addImage
 * before a screen starts. The helpers turn gestures into touch events on real views: a screen is
 * shown, a tap or drag is dispatched, and idle or waitFor lets posted work run before the next
 * read. A cutting or trimming screen is made by hand, so its result reaches the album only through
 * returnResult. The album's own result is an ArrayList of LocalClipBean under
 * EXTRA_SELECTED_CLIPS.
 */
package com.rentaren.xinwen;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.miriria.widget.SelectableRectSeekBar;
import com.miriria.widget.VideoProgressBar;
import com.rentaren.xinwen.activity.CutVideoActivity_;
import com.rentaren.xinwen.activity.EditVideoClipActivity_;
import com.rentaren.xinwen.bean.manuscript.LocalClipBean;
import com.rentaren.xinwen.libs.album.AlbumInfo;
import com.rentaren.xinwen.libs.album.AlbumManager;
import com.rentaren.xinwen.libs.album.LocalMediaInfo;
import com.rentaren.xinwen.libs.album.SelectImgAndVideoActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** E1, D4, D5: pick images and videos from the album, cut clips out of a video, trim a clip. */
public class AlbumJobTest extends MediaTestBase {

    /** Hands what the screen finished with back to the screen that started it. */
    static void returnResult(Activity caller, Activity callee) {
        // The callee must already have called finish, so its result code and intent are final when
        // they are copied.
        assertTrue(callee.isFinishing());
        // Activities built by the test are not linked, so the result is delivered by hand; the
        // callee's own intent is passed so the caller can match it to the request it started.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        // Lets the caller's onActivityResult and anything it posts run before the next assertion.
        idle();
    }

    /** A list as laid out now. */
    static RecyclerView list(Activity a, int id) {
        RecyclerView rv = (RecyclerView) a.findViewById(id);
        // Measures at the current size with EXACTLY, then lays out, so children for newly set data
        // exist now rather than on a later frame; without this getChildCount can still show the
        // old rows.
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
        return rv;
    }

    @SuppressWarnings("unchecked")
    static ArrayList<LocalClipBean> result(Activity a, String extra) {
        // A result other than RESULT_OK fails here rather than as a null extra; the cast is
        // unchecked because the extra comes back as a Serializable.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return (ArrayList<LocalClipBean>) shadowOf(a).getResultIntent().getSerializableExtra(extra);
    }

    /** Waits until a cutting screen has made its strip of 9 frames and shows its range bar. */
    static <T extends Activity> T strip(T a) {
        LinearLayout frames = (LinearLayout) a.findViewById(R.id.llayout_frame_list);
        // Both conditions are needed: moveHandle reads the bar's width and stroke positions, which
        // mean nothing until the bar is shown.
        waitFor("9 frames", () -> frames.getChildCount() == 9 && a.findViewById(R.id.seek_video).isShown());
        return a;
    }

    /** Touches a handle of the range bar and moves it by dx pixels. */
    static void moveHandle(Activity a, boolean right, float dx) {
        SelectableRectSeekBar bar = (SelectableRectSeekBar) a.findViewById(R.id.seek_video);
        // Puts the touch on the middle of a handle: the right one sits half its indicator's width
        // beyond width minus the right stroke, the left one half a width before the left stroke.
        // With width 1000, right stroke 100 and a 40 px indicator, the right handle is touched at
        // x = 920.
        float x = right ? bar.getWidth() - bar.getRightStroke() + bar.getRightIndicator().getIntrinsicWidth() / 2f
                : bar.getLeftStroke() - bar.getLeftIndicator().getIntrinsicWidth() / 2f;
        // A dx of 0 only grabs the handle; collapseRange relies on this to make the right handle
        // the one the fine slider moves.
        drag(bar, x, x + dx, bar.getHeight() / 2f);
        // Gives the screen time to update the position and duration texts read right after.
        idleFor(200);
    }

    /** The right handle pulled onto the left one with the fine slider (5 s a stroke), which ignores the 2 s minimum. */
    static void collapseRange(Activity a) {
        moveHandle(a, true, 0);
        View slider = a.findViewById(R.id.sliding_seek);
        // Each stroke runs from the slider's right edge to 0; three strokes of 5 s pull back 15 s,
        // more than the 13 s and 3 s videos the tests use.
        for (int i = 0; i < 3; i++) {
            drag(slider, slider.getWidth() - 1, 0, slider.getHeight() / 2f);
            idleFor(300);
        }
    }

    /** A time the screen shows, "00:00:02.0", in ms. */
    static long shownMs(Activity a, int id) {
        // "00:00:02.0" splits into 00, 00, 02, 0, giving ((0*60+0)*60+2)*1000 + 0*100 = 2000; the
        // fourth part is tenths of a second.
        String[] t = text(a, id).split("[:.]");
        return ((Long.parseLong(t[0]) * 60 + Long.parseLong(t[1])) * 60 + Long.parseLong(t[2])) * 1000 + Long.parseLong(t[3]) * 100;
    }

    /** Long-presses an item of a list and drags it onto another. */
    static void longPressDrag(RecyclerView rv, int from, int to) {
        // getChildAt counts laid-out children, so from and to are adapter positions only while the
        // list is not scrolled.
        View a = rv.getChildAt(from), b = rv.getChildAt(to);
        float x0 = a.getLeft() + a.getWidth() / 2f, y0 = a.getTop() + a.getHeight() / 2f;
        float x1 = b.getLeft() + b.getWidth() / 2f, y1 = b.getTop() + b.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Holding past the long-press timeout is what starts the drag; a shorter hold would only
        // scroll or tap.
        idleFor(ViewConfiguration.getLongPressTimeout() + 100);
        // it passes the items between one swap at a time, then rests a little past the target
        for (int i = 1; i <= 20; i++) {
            // k runs 1 to 10 in steps of a tenth of the way, then stays at 11 for the last ten
            // moves, holding the finger at 1.1 times the distance.
            int k = Math.min(i, 11);
            rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * k / 10, y0 + (y1 - y0) * k / 10, 0));
            idleFor(50);
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
        // Waits for the dropped item to settle before the list is read again.
        idleFor(500);
    }

    @Test
    public void pickAVideoCutTwoClipsAndAnImageThenReorder() throws Exception {
        File video = video("trip.mp4", 3);
        File photo = jpeg("square.jpg");
        // A 1 s video is added so the grid shows that short clips are left out: only trip.mp4
        // makes the single grid item.
        addVideo(video("short.mp4", 1), "Camera", 1000, 320, 240);
        addVideo(video, "Camera", 3000, 320, 240);
        addImage(photo, "Pictures");

        SelectImgAndVideoActivity_ album = shown(start(SelectImgAndVideoActivity_.class));
        // "all" and the camera bucket, each with the one video longer than 2 s
        waitFor("video buckets", () -> album.findViewById(R.id.rv_video_bucket) != null
                && list(album, R.id.rv_video_bucket).getChildCount() == 2);
        // Child 0 is the "all" bucket, child 1 the camera bucket.
        tap(list(album, R.id.rv_video_bucket).getChildAt(1));
        waitFor("media grid", () -> album.findViewById(R.id.rv_media) != null && list(album, R.id.rv_media).getChildCount() == 1);
        tap(list(album, R.id.rv_media).getChildAt(0));

        CutVideoActivity_ cut = strip(shown(waitForScreen(CutVideoActivity_.class)));
        View bar = cut.findViewById(R.id.seek_video);
        // first clip from 0: the right handle pulled as far left as it goes stops at 2 s
        moveHandle(cut, true, -bar.getWidth());
        // The shown duration is read because the handle stops at a pixel, so the minimum can land
        // a little above 2000 ms.
        long minimum = shownMs(cut, R.id.txt_seek_duration);
        assertTrue(minimum + " ms", minimum >= 2000 && minimum <= 2100);
        tap(cut, R.id.txt_right);
        // After the first cut the info line counts one clip.
        assertEquals(app.getString(R.string.text_done_cut_video_info, 1), text(cut, R.id.txt_cut_video_info));
        tap(cut, R.id.shadow);
        // second clip: from about 1 s to the end, turned a quarter
        moveHandle(cut, true, bar.getWidth());
        moveHandle(cut, false, bar.getWidth() / 3f);
        // Positions are read before rotating so the assertions compare them with what the clip
        // stored.
        long from = shownMs(cut, R.id.txt_left_position), to = shownMs(cut, R.id.txt_right_position);
        tap(cut, R.id.btn_rotate);
        tap(cut, R.id.txt_right);
        assertEquals(app.getString(R.string.text_add_video_clip, 2), text(cut, R.id.txt_add));
        tap(cut, R.id.txt_add);
        // Hands the two cut clips to the album, which adds them to its selection.
        returnResult(album, cut);

        album.onBackPressed();
        idle();
        ((TabLayout) album.findViewById(R.id.tab_layout)).getTabAt(1).select();
        idle();
        tap(list(album, R.id.rv_image_bucket).getChildAt(1));
        waitFor("image grid", () -> list(album, R.id.rv_media).getChildCount() == 1);
        tap(list(album, R.id.rv_media).getChildAt(0));
        // Two video clips plus the photo make three shots.
        assertEquals("已选择 3 个镜头", text(album, R.id.txt_shot_count));
        // the photo is dragged in front of the two video clips
        longPressDrag(list(album, R.id.rv_clips), 2, 0);
        tap(album, R.id.txt_done);

        ArrayList<LocalClipBean> clips = result(album, SelectImgAndVideoActivity_.EXTRA_SELECTED_CLIPS);
        assertEquals(3, clips.size());
        assertEquals(photo.getPath(), clips.get(0).getOriginalLocalPath());
        // Only the photo's type is checked; it is 1.
        assertEquals(1, clips.get(0).getType());
        LocalClipBean first = clips.get(1), second = clips.get(2);
        assertEquals(video.getPath(), first.getOriginalLocalPath());
        // The first clip runs from 0 to the minimum, so its end and duration are equal and it is
        // not turned.
        assertEquals(Arrays.asList(0L, minimum, minimum, 0), Arrays.asList(first.getStartSeekIndex(), first.getEndSeekIndex(), first.getDuration(), first.getRotate()));
        assertTrue(new File(first.getOriginalThumbPath()).length() > 0);
        // The right handle was pushed to the end, so to is the whole 3000 ms; a third of the bar
        // to the left puts from near 1 s.
        assertTrue(from > 500 && to == 3000);
        // One tap of the rotate button gives 90.
        assertEquals(Arrays.asList(from, to, to - from, 90), Arrays.asList(second.getStartSeekIndex(), second.getEndSeekIndex(), second.getDuration(), second.getRotate()));
    }

    @Test
    public void trimAVideoClipOfTheSelection() throws Exception {
        LocalClipBean clip = videoClip(video("trip.mp4", 3));
        String oldThumb = clip.getOriginalThumbPath();
        // Preloads the album's selection with one clip through the "mClips" extra.
        Intent intent = new Intent(app, SelectImgAndVideoActivity_.class).putExtra("mClips", new ArrayList<>(Arrays.asList(clip)));
        SelectImgAndVideoActivity_ album = shown(start(SelectImgAndVideoActivity_.class, intent));
        waitFor("selection", () -> list(album, R.id.rv_clips).getChildCount() == 1);
        tap(list(album, R.id.rv_clips).getChildAt(0).findViewById(R.id.img_media_thumb));

        EditVideoClipActivity_ trim = strip(shown(waitForScreen(EditVideoClipActivity_.class)));
        // An untrimmed clip shows the whole 3 s.
        assertEquals(3000, shownMs(trim, R.id.txt_seek_duration));
        moveHandle(trim, false, trim.findViewById(R.id.seek_video).getWidth() / 3f);
        long from = shownMs(trim, R.id.txt_left_position);
        tap(trim, R.id.btn_right);
        returnResult(album, trim);
        tap(album, R.id.txt_done);

        LocalClipBean trimmed = result(album, SelectImgAndVideoActivity_.EXTRA_SELECTED_CLIPS).get(0);
        assertTrue(from > 500);
        assertEquals(Arrays.asList(from, 3000L, 3000 - from), Arrays.asList(trimmed.getStartSeekIndex(), trimmed.getEndSeekIndex(), trimmed.getDuration()));
        // A new start point gives the clip a new thumbnail file.
        assertFalse(oldThumb.equals(trimmed.getOriginalThumbPath()));
        assertTrue(new File(trimmed.getOriginalThumbPath()).length() > 0);
    }

    /** A clip of a saved draft whose camera file is gone opens on the draft's own copy of the video. */
    @Test
    public void trimAStoredClipWhoseOriginalIsGone() throws Exception {
        LocalClipBean clip = videoClip(video("trip.mp4", 3));
        File copy = new File(clip.getOriginalLocalPath() + ".copy.mp4");
        java.nio.file.Files.copy(new File(clip.getOriginalLocalPath()).toPath(), copy.toPath());
        // With the original deleted, the screen can only read the copy set through setVideoPath;
        // the full 3000 ms below shows it opened that copy.
        new File(clip.getOriginalLocalPath()).delete();
        clip.setVideoPath(copy.getPath());
        clip.setFlag(0);
        EditVideoClipActivity_ trim = strip(shown(start(EditVideoClipActivity_.class,
                new Intent(app, EditVideoClipActivity_.class).putExtra("mVideoClip", clip))));
        assertEquals(3000, shownMs(trim, R.id.txt_seek_duration));
    }

    @Test
    public void aRangeThatEndsWhereItStartsMakesNoClip() throws Exception {
        // a video over 12 s gets its strip from ffmpeg, a shorter one from the media reader
        LocalMediaInfo media = new LocalMediaInfo();
        media.mimeType = LocalMediaInfo.MIME_TYPE_VIDEO;
        media.dataPath = video("long.mp4", 13).getPath();
        // The media info is built by hand here, so its duration must be set to match the file.
        media.duration = 13000;
        CutVideoActivity_ cut = strip(shown(start(CutVideoActivity_.class,
                new Intent(app, CutVideoActivity_.class).putExtra("mSrcVideo", media))));
        collapseRange(cut);
        assertEquals(0, shownMs(cut, R.id.txt_seek_duration));
        tap(cut, R.id.txt_right);
        // A zero-length range makes no clip, so the count line stays hidden.
        assertFalse(cut.findViewById(R.id.txt_cut_video_info).isShown());
        tap(cut, R.id.txt_add);
        // Neither cutting nor adding finishes the screen when no clip exists.
        assertFalse(cut.isFinishing());

        // The trimming screen is checked the same way with a 3 s clip.
        EditVideoClipActivity_ trim = strip(shown(start(EditVideoClipActivity_.class,
                new Intent(app, EditVideoClipActivity_.class).putExtra("mVideoClip", videoClip(video("trip.mp4", 3))))));
        collapseRange(trim);
        assertEquals(0, shownMs(trim, R.id.txt_seek_duration));
        tap(trim, R.id.btn_right);
        assertFalse(trim.isFinishing());
    }

    /** A cutting screen for a video of the given length, started from the album. */
    private CutVideoActivity_ cutScreen(int seconds) throws Exception {
        LocalMediaInfo media = new LocalMediaInfo();
        media.mimeType = LocalMediaInfo.MIME_TYPE_VIDEO;
        media.dataPath = video("trip.mp4", seconds).getPath();
        media.duration = seconds * 1000;
        return strip(shown(start(CutVideoActivity_.class, new Intent(app, CutVideoActivity_.class).putExtra("mSrcVideo", media))));
    }

    @Test
    public void aCancelledFineSlideKeepsWhereItLeftTheHandle() throws Exception {
        CutVideoActivity_ cut = cutScreen(3);
        moveHandle(cut, true, 0);
        View slider = cut.findViewById(R.id.sliding_seek);
        float x = slider.getWidth() - 1, y = slider.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x / 2, y, 0));
        // the system takes the gesture away, e.g. for a scrolling parent
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_CANCEL, x / 2, y, 0));
        idleFor(300);
        // Read right after the cancel: the handle must stay where the move left it, short of the
        // end.
        long left = shownMs(cut, R.id.txt_right_position);
        assertTrue(left + " ms", left < 3000);
        // the next slide starts from there
        drag(slider, x / 2, x / 2, y);
        idleFor(300);
        assertEquals(left, shownMs(cut, R.id.txt_right_position));
    }

    @Test
    public void playingTheRangeToItsEndStopsOnce() throws Exception {
        CutVideoActivity_ cut = cutScreen(3);
        VideoProgressBar bar = (VideoProgressBar) cut.findViewById(R.id.video_progress_bar);
        // The screen's own listener is read from the private field so the wrapper below can record
        // each state and still pass it on.
        Field f = VideoProgressBar.class.getDeclaredField("onStateListener");
        f.setAccessible(true);
        VideoProgressBar.OnStateChangeListener screen = (VideoProgressBar.OnStateChangeListener) f.get(bar);
        List<VideoProgressBar.State> states = new ArrayList<>();
        bar.setOnStateChangeListner(s -> {
            states.add(s);
            screen.onStateChanged(s);
        });
        tap(cut, R.id.ic_play);
        waitFor("end of the range", () -> states.contains(VideoProgressBar.State.Idle));
        // The pause and second idle catch a late repeat of Idle; the list must hold exactly Play
        // then Idle.
        Thread.sleep(100);
        idle();
        assertEquals(Arrays.asList(VideoProgressBar.State.Play, VideoProgressBar.State.Idle), states);
        // Stopping at the end of the range leaves the range bar on screen.
        assertTrue(cut.findViewById(R.id.seek_video).isShown());
    }

    /** The album is asked for as soon as the app starts loading it: the answer waits for the load. */
    @Test
    public void albumAskedForAsTheLoadStarts() throws Exception {
        addImage(jpeg("square.jpg"), "Pictures");
        // Clearing the singleton makes init start a fresh load, and getAllMedia is called while
        // that load is still running.
        setStatic(AlbumManager.class, "instance", null);
        AlbumManager.init(app);
        List<List<AlbumInfo>> answers = new ArrayList<>();
        AlbumManager.getInstance(app).getAllMedia(answers::add);
        waitFor("the album", () -> !answers.isEmpty());
        // "all" and the Pictures bucket
        assertEquals(2, answers.get(0).size());
    }

    /** The screen is closed (e.g. turned) while it still asks for the storage permission. */
    @Test
    public void closingWhileThePermissionIsAskedFor() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Creates and destroys the screen at once while permission is denied; the test passes as
        // long as nothing throws.
        Robolectric.buildActivity(SelectImgAndVideoActivity_.class).setup().destroy();
    }
}
