/*
 * Exercises the local preview screen and the single-clip viewers with media files from the jpeg
 * and video helpers. draftOfAVideoAndAPhoto opens the manuscript editor on a 3 s video clip
 * followed by a photo clip. The first two tests go from there to PreviewActivity_, which plays the
 * clips one after another as one timeline while the clip strip marks the current clip. The other
 * tests start HandleCameraClipActivity_ for a just-captured photo or video and
 * ImagePreviewActivity_ for an album item, checking which view shows the media and how each screen
 * ends.
 */
package com.rentaren.xinwen;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.rentaren.xinwen.activity.CreateManuscriptActivity_;
import com.rentaren.xinwen.activity.HandleCameraClipActivity_;
import com.rentaren.xinwen.activity.RecordVideoActivity;
import com.rentaren.xinwen.activity.RecordVideoActivity_;
import com.rentaren.xinwen.activity.PreviewActivity_;
import com.rentaren.xinwen.activity.ShowManuscriptClipsActivity_;
import com.rentaren.xinwen.bean.manuscript.LocalClipBean;
import com.rentaren.xinwen.libs.album.ImagePreviewActivity_;
import com.rentaren.xinwen.libs.album.LocalMediaInfo;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C8: preview a local manuscript as a playlist and see all its clips; D3 and the album's viewer. */
public class PreviewJobTest extends MediaTestBase {

    /**
     * Reads the strip by child index, which equals clip position here because both clips are laid
     * out.
     */
    private static boolean playing(RecyclerView strip, int index) {
        return strip.getChildAt(index).findViewById(R.id.flag_playing).getVisibility() == View.VISIBLE;
    }

    /** The manuscript editor opened on a 3 s video and a 320x240 photo. */
    private CreateManuscriptActivity_ draftOfAVideoAndAPhoto() throws Exception {
        // Type 1 is a photo clip; its width and height are set by hand to 320x240.
        LocalClipBean img = new LocalClipBean(null, 1);
        img.setOriginalLocalPath(jpeg("photo.jpg").getPath());
        img.setWidth(320);
        img.setHeight(240);
        img.setFlag(1);
        ArrayList<LocalClipBean> clips = new ArrayList<>();
        // The video comes first, so playback runs 3 s of video and then the photo.
        clips.add(videoClip(video("trip.mp4", 3)));
        clips.add(img);
        // The clips reach the editor as the mLocalClips extra, the same extra the recorder uses to
        // hand clips over.
        return start(CreateManuscriptActivity_.class,
                new Intent(app, CreateManuscriptActivity_.class).putExtra("mLocalClips", clips));
    }

    @Test
    public void saveADraftPlayItThroughAndSeeAllClips() throws Exception {
        signIn(EDITOR_TEL, PASS);
        CreateManuscriptActivity_ draft = draftOfAVideoAndAPhoto();
        type(draft, R.id.edt_title, "Flood at the bridge");
        // title_right1 saves the draft and opens the preview.
        tap(draft, R.id.title_right1);
        PreviewActivity_ preview = waitForScreen(PreviewActivity_.class);
        assertEquals("Flood at the bridge", text(preview, R.id.txt_title));
        // The clip count reads as 1 video and 1 photo.
        assertEquals(app.getString(R.string.text_create_manuscript_clip_num, 1, 1), text(preview, R.id.txt_clip_count));
        // 3 s of video and an image shown for its default 4 s
        assertEquals("00:00:07", text(preview, R.id.txt_manuscript_duration));
        RecyclerView strip = AlbumJobTest.list(preview, R.id.rv_clips);
        assertEquals(2, strip.getChildCount());

        // Play hides the play button and puts the video surface in front.
        tap(preview, R.id.ic_play);
        assertTrue(preview.findViewById(R.id.texture_video).isShown());
        assertFalse(preview.findViewById(R.id.ic_play).isShown());
        assertTrue(playing(AlbumJobTest.list(preview, R.id.rv_clips), 0));
        // At 3 s playback moves to the image clip: the progress reads 00:00:03, the thumbnail view
        // shows the photo and the video surface is hidden.
        advanceUntil("the image clip", () -> playing(AlbumJobTest.list(preview, R.id.rv_clips), 1));
        assertEquals("00:00:03", text(preview, R.id.txt_manuscript_current_progress));
        assertTrue(preview.findViewById(R.id.iv_manuscript_thumb).isShown());
        assertFalse(preview.findViewById(R.id.texture_video).isShown());
        // After the photo's 4 s, playback stops at 00:00:07 and the play button returns.
        advanceUntil("the end", () -> preview.findViewById(R.id.ic_play).isShown());
        assertEquals("00:00:07", text(preview, R.id.txt_manuscript_current_progress));

        // Show all lists both clips on their own screen with the same count.
        tap(preview, R.id.txt_show_all);
        ShowManuscriptClipsActivity_ all = waitForScreen(ShowManuscriptClipsActivity_.class);
        waitFor("all clips", () -> AlbumJobTest.list(all, R.id.rv_clips).getChildCount() == 2);
        assertEquals(app.getString(R.string.text_create_manuscript_clip_num, 1, 1), text(all, R.id.txt_clip_count));
    }

    @Test
    public void seekBarDraggedToItsEndGoesToTheLastClip() throws Exception {
        signIn(EDITOR_TEL, PASS);
        CreateManuscriptActivity_ draft = draftOfAVideoAndAPhoto();
        tap(draft, R.id.title_right1);
        PreviewActivity_ preview = waitForScreen(PreviewActivity_.class);
        // The first clip is marked current as soon as the preview opens, before any play tap.
        assertTrue(playing(AlbumJobTest.list(preview, R.id.rv_clips), 0));

        View seek = preview.findViewById(R.id.seek_manuscript_duration);
        // Drags the seek bar from its middle to its right edge, the end of the 7 s timeline.
        drag(seek, seek.getWidth() / 2f, seek.getWidth(), seek.getHeight() / 2f);
        // Gives the seek 200 ms to take effect before reading.
        idleFor(200);
        // Seeking to the end lands in the last clip, the photo, and moves the mark off the video.
        assertEquals("00:00:07", text(preview, R.id.txt_manuscript_current_progress));
        assertTrue(playing(AlbumJobTest.list(preview, R.id.rv_clips), 1));
        assertFalse(playing(AlbumJobTest.list(preview, R.id.rv_clips), 0));
    }

    @Test
    public void reviewACapturedPhotoAndVideo() throws Exception {
        // clipType 1 with a photo path gives the photo review: a "use photo" label and no video
        // play button.
        HandleCameraClipActivity_ photo = start(HandleCameraClipActivity_.class, new Intent(app, HandleCameraClipActivity_.class)
                .putExtra("clipType", 1).putExtra("clipUrl", jpeg("photo.jpg").getPath()));
        assertEquals(app.getString(R.string.text_use_photo), text(photo, R.id.tvUseClip));
        assertFalse(photo.findViewById(R.id.ivPlayVideo).isShown());
        waitFor("photo shown", () -> ((ImageView) photo.findViewById(R.id.ivHandleClipImg)).getDrawable() != null);
        // Retaking after the confirm dialog goes back to the recorder and closes the review.
        tap(photo, R.id.tvTakeAgain);
        confirm();
        assertEquals(RecordVideoActivity_.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(photo.isFinishing());

        // clipType 0 gives the video review, where the play button starts the VideoView and the
        // image stays hidden.
        HandleCameraClipActivity_ video = start(HandleCameraClipActivity_.class, new Intent(app, HandleCameraClipActivity_.class)
                .putExtra("clipType", 0).putExtra("clipUrl", video("trip.mp4", 3).getPath()));
        tap(video, R.id.ivPlayVideo);
        assertTrue(((VideoView) video.findViewById(R.id.vvVideoClip)).isPlaying());
        assertFalse(video.findViewById(R.id.ivHandleClipImg).isShown());
        tap(video, R.id.tvUseClip);
        assertTrue(video.isFinishing());
    }

    @Test
    public void usingACapturedVideoHandsTheClipBack() throws Exception {
        File clip = video("trip.mp4", 3);
        HandleCameraClipActivity_ review = start(HandleCameraClipActivity_.class, new Intent(app, HandleCameraClipActivity_.class)
                .putExtra("clipType", 0).putExtra("clipUrl", clip.getPath()));
        // Using the clip returns RESULT_OK with a one-item list under CLIPS_DATA_EXTRA: a type 0
        // clip that points at the captured file.
        tap(review, R.id.tvUseClip);
        assertEquals(Activity.RESULT_OK, shadowOf(review).getResultCode());
        @SuppressWarnings("unchecked")
        ArrayList<LocalClipBean> clips = (ArrayList<LocalClipBean>) shadowOf(review).getResultIntent()
                .getSerializableExtra(RecordVideoActivity.CLIPS_DATA_EXTRA);
        assertEquals(1, clips.size());
        assertEquals(0, clips.get(0).getType());
        assertEquals(clip.getPath(), clips.get(0).getOriginalLocalPath());
    }

    @Test
    public void viewAnAlbumImageAndVideo() throws Exception {
        LocalMediaInfo image = new LocalMediaInfo();
        // An image item shows the ImageView and keeps the VideoView hidden.
        image.mimeType = LocalMediaInfo.MIME_TYPE_IMAGE;
        image.dataPath = jpeg("photo.jpg").getPath();
        ImagePreviewActivity_ a = start(ImagePreviewActivity_.class, new Intent(app, ImagePreviewActivity_.class).putExtra("mediaInfo", image));
        assertFalse(a.findViewById(R.id.vv_preview_video).isShown());
        waitFor("image shown", () -> ((ImageView) a.findViewById(R.id.iv_preview_img)).getDrawable() != null);

        LocalMediaInfo video = new LocalMediaInfo();
        // A video item starts playing without a tap and hides the ImageView.
        video.mimeType = LocalMediaInfo.MIME_TYPE_VIDEO;
        video.dataPath = video("trip.mp4", 3).getPath();
        ImagePreviewActivity_ b = start(ImagePreviewActivity_.class, new Intent(app, ImagePreviewActivity_.class).putExtra("mediaInfo", video));
        assertTrue(((VideoView) b.findViewById(R.id.vv_preview_video)).isPlaying());
        assertFalse(b.findViewById(R.id.iv_preview_img).isShown());

        // The same item pointed at a path with no file makes the viewer finish as it starts.
        video.dataPath = video.dataPath + ".gone";
        assertTrue(start(ImagePreviewActivity_.class, new Intent(app, ImagePreviewActivity_.class).putExtra("mediaInfo", video)).isFinishing());
    }
}
