/*
 * Drives the image editor through rotating, cropping and setting a show time, then checks the clip
 * it returns. Each test starts the editor with a 320x240 image clip and taps its buttons. The crop
 * and duration screens' results are handed back to the editor before the edited clip is read from
 * the editor's own result intent.
 */
package com.rentaren.xinwen;

import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.rentaren.xinwen.activity.EditImageActivity_;
import com.rentaren.xinwen.activity.SetImageDurationActivity_;
import com.rentaren.xinwen.activity.crop.CropActivity_;
import com.rentaren.xinwen.bean.manuscript.LocalClipBean;
import com.rentaren.xinwen.constant.CommonConstant;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** D6, D7: rotate and crop an image clip, set how long it is shown. */
public class ImageEditJobTest extends MediaTestBase {

    /**
     * The clip goes in as a serializable extra under mLocalImageInfo, and its 320x240 is what the
     * turns and crops below are measured against.
     */
    private EditImageActivity_ editor(File photo) {
        LocalClipBean clip = new LocalClipBean(null, 1);
        clip.setOriginalLocalPath(photo.getPath());
        clip.setWidth(320);
        clip.setHeight(240);
        clip.setFlag(1);
        return start(EditImageActivity_.class, new Intent(app, EditImageActivity_.class).putExtra("mLocalImageInfo", clip));
    }

    /**
     * Fails unless the editor has already begun to finish; the edited clip is then read from the
     * result it set.
     */
    private static LocalClipBean edited(EditImageActivity_ editor) {
        assertTrue(editor.isFinishing());
        return (LocalClipBean) shadowOf(editor).getResultIntent().getSerializableExtra(EditImageActivity_.EXTRA_EDITED_IMAGE);
    }

    @Test
    public void rotateCropAndShowTenSeconds() throws Exception {
        EditImageActivity_ editor = editor(jpeg("photo.jpg"));
        tap(editor, R.id.btn_rotate);
        tap(editor, R.id.btn_crop);
        CropActivity_ crop = waitForScreen(CropActivity_.class);
        // the turned image was saved first: it is what the crop screen shows
        String turned = crop.getIntent().<android.net.Uri>getParcelableExtra("mSourceUri").getPath();
        assertTrue(turned.startsWith(CommonConstant.MEDIA_FOLDER));
        // A quarter turn of 320x240 gives 240x320.
        assertEquals("240x320", size(turned));
        // the frame starts as a centred square of 4/5 of the short side
        tap(crop, R.id.title_right);
        AlbumJobTest.returnResult(editor, crop);

        tap(editor, R.id.btn_set_duration);
        SetImageDurationActivity_ duration = waitForScreen(SetImageDurationActivity_.class);
        View seek = duration.findViewById(R.id.seek_duration);
        // The knob's rectangle is a private field read by reflection; getDeclaredField looks only
        // in the view's own class, so this throws NoSuchFieldException if the field lives in a
        // superclass.
        Field knob = seek.getClass().getDeclaredField("mRectIndicator");
        knob.setAccessible(true);
        Rect r = (Rect) knob.get(seek);
        // Dragging the knob from its centre to the far right edge of the bar is expected to give
        // the 10000 ms checked below.
        drag(seek, r.centerX(), seek.getWidth(), r.centerY());
        tap(duration, R.id.tv_ok);
        AlbumJobTest.returnResult(editor, duration);

        tap(editor, R.id.title_right);
        LocalClipBean clip = edited(editor);
        assertEquals(10000, clip.getDuration());
        // The crop frame on a 240-wide image is 4/5 × 240 = 192 px square, so the saved file and
        // the clip's size are both 192x192.
        assertEquals("192x192", size(clip.getOriginalLocalPath()));
        assertEquals(192, clip.getWidth());
        assertEquals(192, clip.getHeight());
    }

    @Test
    public void aSlowDragMovesTheDuration() throws Exception {
        LocalClipBean clip = new LocalClipBean(null, 1);
        clip.setOriginalLocalPath(jpeg("photo.jpg").getPath());
        clip.setDuration(4000);
        SetImageDurationActivity_ duration = start(SetImageDurationActivity_.class,
                new Intent(app, SetImageDurationActivity_.class).putExtra("mMediaSource", clip));
        View seek = duration.findViewById(R.id.seek_duration);
        Field knob = seek.getClass().getDeclaredField("mRectIndicator");
        knob.setAccessible(true);
        Rect r = (Rect) knob.get(seek);
        float x = r.centerX(), y = r.centerY();
        // half a pixel a move, 30 pixels in all
        long t = SystemClock.uptimeMillis();
        // There are sixty moves, 10 ms apart, each half a pixel further right, and the finger
        // lifts 30 px past the start at 700 ms; the duration must end above its starting 4000 ms.
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 60; i++) {
            seek.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + i * 0.5f, y, 0));
        }
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x + 30, y, 0));
        idleFor(1000);
        tap(duration, R.id.tv_ok);
        long ms = ((LocalClipBean) shadowOf(duration).getResultIntent()
                .getSerializableExtra(SetImageDurationActivity_.EXTRA_CLIP_WITH_DURATION)).getDuration();
        assertTrue(ms + " ms", ms > 4000);
    }

    @Test
    public void backKeepsTheTurnedImage() throws Exception {
        EditImageActivity_ editor = editor(jpeg("photo.jpg"));
        tap(editor, R.id.btn_rotate);
        editor.onBackPressed();
        // Back saves the turned image before finishing, so the test waits for finishing instead of
        // checking it at once; the clip then holds 240x320, with width and height swapped.
        waitFor("saved", editor::isFinishing);
        LocalClipBean clip = edited(editor);
        assertEquals("240x320", size(clip.getOriginalLocalPath()));
        assertEquals(240, clip.getWidth());
        assertEquals(320, clip.getHeight());
    }
}
