/*
 * Drives the camera screen from the home menu through Robolectric's camera, surface, recorder and
 * sensor shadows. The @Before setup gives the device one back camera. openRecorder signs in, opens
 * the recorder, delivers surfaceCreated by hand and waits until the presenter's camera is
 * previewing. The recording state lives in the activity's presenter, so the tests read its camera,
 * mediaRecorder and clipsList fields by reflection. film copies real footage into the recorder's
 * output path so each recorded clip has a file with a duration. The tests cover shutter counts,
 * discarding the last clip, handing clips to the editor, the shutter lock, permission requests,
 * pausing mid-recording and sensor listener cleanup.
 */
package com.rentaren.xinwen;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.rentaren.xinwen.activity.CreateManuscriptActivity_;
import com.rentaren.xinwen.activity.RecordVideoActivity_;
import com.rentaren.xinwen.bean.manuscript.LocalClipBean;
import com.rentaren.xinwen.constant.CommonConstant;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** D1, D2: record clips and take photos with the camera, discard the last, make a manuscript. */
public class RecordJobTest extends MediaTestBase {

    @Before
    public void camera() {
        // the device: a back camera; flashlight and vibrate are granted at install
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        // Registered as camera id 0, the only camera the shadow reports.
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(app).grantPermissions(Manifest.permission.FLASHLIGHT, Manifest.permission.VIBRATE);
    }

    /** Opens the recorder from the home screen and lets the camera preview come up. */
    private RecordVideoActivity_ openRecorder() throws Exception {
        tapRecord(signIn(EDITOR_TEL, PASS));
        RecordVideoActivity_ rec = shown(waitForScreen(RecordVideoActivity_.class));
        // No real surface is created here, so surfaceCreated is delivered to each registered
        // callback by hand; the wait below then expects the camera to be previewing.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) rec.findViewById(R.id.sfPreview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) cb.surfaceCreated(holder);
        waitFor("camera preview", () -> camera(rec) != null && shadowOf(camera(rec)).isPreviewing());
        return rec;
    }

    /** Opens the home screen's add menu and taps "record video". */
    private static void tapRecord(MainActivity_ main) {
        // The menu's last child is the button that expands it, which makes the record button
        // reachable.
        ViewGroup menu = (ViewGroup) main.findViewById(R.id.fabAddNews);
        tap(menu.getChildAt(menu.getChildCount() - 1));
        tap(main, R.id.fabRecordVideo);
    }

    private static Object presenterField(RecordVideoActivity_ rec, String name) throws Exception {
        // recordPresenter is declared on the superclass of the activity's runtime class, so the
        // lookup goes one level up; the named field is then looked up only on the presenter's own
        // class.
        Field p = rec.getClass().getSuperclass().getDeclaredField("recordPresenter");
        p.setAccessible(true);
        Object presenter = p.get(rec);
        Field f = presenter.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(presenter);
    }

    private static Camera camera(RecordVideoActivity_ rec) {
        try {
            return (Camera) presenterField(rec, "camera");
        } catch (Exception e) {
            // Reflection failures are rethrown unchecked so camera() can be called inside waitFor
            // conditions.
            throw new IllegalStateException(e);
        }
    }

    /** Presses the shutter, films for the given time (the recorder writes the file), presses it again. */
    private void film(RecordVideoActivity_ rec, File footage, long ms) throws Exception {
        // The first shutter tap starts recording.
        tap(rec, R.id.tvUseCamera);
        MediaRecorder recorder = (MediaRecorder) presenterField(rec, "mediaRecorder");
        String out = shadowOf(recorder).getOutputPath();
        // Copies the footage to the path the recorder was given, so a playable file is there when
        // recording stops.
        Files.copy(footage.toPath(), new File(out).toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Advances the clock by the filming time before the second tap stops recording.
        idleFor(ms);
        tap(rec, R.id.tvUseCamera);
    }

    @Test
    public void recordVideoAndPhotoDiscardLastAndUseTheClips() throws Exception {
        File footage = video("footage.mp4", 3);
        RecordVideoActivity_ rec = openRecorder();

        // 3 s of filming leaves one clip, and the shutter shows the count.
        film(rec, footage, 3000);
        assertEquals("1", text(rec, R.id.tvUseCamera));
        idleFor(1100);
        // ivSwitchFunc switches to photo mode, where each shutter tap saves a photo and raises the
        // count.
        tap(rec, R.id.ivSwitchFunc);
        tap(rec, R.id.tvUseCamera);
        waitFor("photo saved", () -> "2".equals(text(rec, R.id.tvUseCamera)));
        idleFor(500);
        tap(rec, R.id.tvUseCamera);
        waitFor("second photo", () -> "3".equals(text(rec, R.id.tvUseCamera)));

        // discard the last photo
        tap(rec, R.id.ivDelNewClip);
        // Accepting the discard dialog drops the count back to 2.
        confirm();
        assertEquals("2", text(rec, R.id.tvUseCamera));

        // ivUseClips hands the clips to the editor as the mLocalClips extra and closes the
        // recorder.
        tap(rec, R.id.ivUseClips);
        Intent create = nextStarted();
        assertEquals(CreateManuscriptActivity_.class.getName(), create.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ArrayList<LocalClipBean> clips = (ArrayList<LocalClipBean>) create.getSerializableExtra("mLocalClips");
        assertEquals(2, clips.size());
        LocalClipBean video = clips.get(0);
        assertEquals(0, video.getType());
        // The video's duration is 3000 ms within 100, matching the filmed time.
        assertEquals(3000, video.getDuration(), 100);
        assertTrue(new File(video.getOriginalLocalPath()).exists());
        // The thumbnail is written after the hand-over, so the test waits for it.
        waitFor("video thumbnail", () -> new File(video.getOriginalThumbPath()).length() > 0);
        assertEquals(1, clips.get(1).getType());
        assertTrue(new File(clips.get(1).getOriginalLocalPath()).exists());
        // Apart from the thumbnail, the media folder holds exactly 2 files, the video and the kept
        // photo, so the discarded photo's file is gone.
        assertEquals(2, new File(CommonConstant.MEDIA_FOLDER).list((d, n) -> !n.equals(new File(video.getOriginalThumbPath()).getName())).length);
        assertTrue(rec.isFinishing());

        // Starting the editor with the same intent shows 1 video and 1 photo.
        CreateManuscriptActivity_ draft = start(CreateManuscriptActivity_.class, create);
        assertEquals(app.getString(R.string.text_create_manuscript_clip_num, 1, 1), text(draft, R.id.txt_clip_count));
    }

    @Test
    public void shutterStaysLockedForTheFirstTwoSeconds() throws Exception {
        RecordVideoActivity_ rec = openRecorder();
        tap(rec, R.id.tvUseCamera);
        // The shutter is still locked at 1500 ms and unlocked by 2200 ms, so the lock ends between
        // the two.
        idleFor(1500);
        assertFalse(rec.findViewById(R.id.tvUseCamera).isEnabled());
        idleFor(700);
        assertTrue(rec.findViewById(R.id.tvUseCamera).isEnabled());
    }

    @Test
    public void recordAsksForTheCameraAndTheMicrophoneAtOnce() throws Exception {
        // With both permissions denied, tapping record makes one request for camera and microphone
        // together, in that order.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        MainActivity_ main = signIn(EDITOR_TEL, PASS);
        tapRecord(main);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
                Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void leavingWhileRecordingKeepsTheClipOnce() throws Exception {
        File footage = video("footage.mp4", 3);
        RecordVideoActivity_ rec = openRecorder();
        tap(rec, R.id.tvUseCamera);
        MediaRecorder recorder = (MediaRecorder) presenterField(rec, "mediaRecorder");
        // Gives the recording a real file before the pause, as film does.
        Files.copy(footage.toPath(), new File(shadowOf(recorder).getOutputPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        idleFor(1000);
        // the user leaves the app a second into filming and comes back: the recording is kept as a clip
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(rec);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(rec);
        idleFor(1000);
        assertEquals(1, ((List<?>) presenterField(rec, "clipsList")).size());
        // the shutter, off for a recording's first two seconds, is on again: it starts a new
        // recording and does not keep the same clip again
        tap(rec, R.id.tvUseCamera);
        assertEquals(1, ((List<?>) presenterField(rec, "clipsList")).size());
        // the camera folder outlives the test: take the clip's files out of it again
        LocalClipBean clip = (LocalClipBean) ((List<?>) presenterField(rec, "clipsList")).get(0);
        // The thumbnail is written in the background, so it is awaited before both files are
        // deleted.
        waitFor("video thumbnail", () -> new File(clip.getOriginalThumbPath()).length() > 0);
        assertTrue(new File(clip.getOriginalLocalPath()).delete() && new File(clip.getOriginalThumbPath()).delete());
    }

    @Test
    public void closingTheRecorderStopsFollowingTheDeviceTurns() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Adds an accelerometer so the recorder has a sensor to listen to.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        RecordVideoActivity_ rec = openRecorder();
        // The listener count while the recorder is open is the baseline for the drop below.
        int listening = shadowOf(sensors).getListeners().size();
        tap(rec, R.id.tvCancelUseCamera);
        assertTrue(rec.isFinishing());
        // Finishing does not run onDestroy under Robolectric, so it is called directly.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(rec);
        // Exactly one listener is removed by closing the recorder.
        assertEquals(listening - 1, shadowOf(sensors).getListeners().size());
    }
}
