/*
 * Preview screen for a single captured clip, either an image or a video, given by the clipType and
 * clipUrl extras. Views are sized to a 360:202 frame across the screen width. The user can either
 * discard the clip, which reopens the recorder after confirmation, or accept it. Accepting returns
 * a one-element list of LocalClipBean as the activity result. For videos, a play button toggles
 * playback through the canPlay flag. onPause and onResume save and restore the playback position.
 */
package com.rentaren.xinwen.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.miriria.widget.interfaces.ConfirmCallBack;
import com.miriria.widget.utils.DialogUtils;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.yo.thing.ffmpeglib.FFmpegCmdWrapper;
import com.yo.thing.ffmpeglib.VideoInfo;
import com.rentaren.xinwen.R;
import com.rentaren.xinwen.base.BaseActivity;
import com.rentaren.xinwen.bean.manuscript.LocalClipBean;
import com.rentaren.xinwen.constant.CommonConstant;
import com.rentaren.xinwen.libs.imageloader.ImageLoaderUtils;
import com.rentaren.xinwen.utils.DeviceUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;

@EActivity(R.layout.activity_handle_camera_clip)
public class HandleCameraClipActivity extends BaseActivity implements MediaPlayer.OnCompletionListener {

    @ViewById
    ImageView ivHandleClipImg, ivPlayVideo;

    @ViewById
    VideoView vvVideoClip;

    @ViewById
    TextView tvTakeAgain, tvUseClip;

    @Extra
    public int clipType;

    @Extra
    public String clipUrl;

    /**
     * Built in initViews from the media folder and the current time. This class only passes the
     * path on as the clip's original thumb path.
     */
    private String videoThumbPath = "";

    private int screenWidth;

    /**
     * True means the next tap on the play button starts playback; false means a start was already
     * requested.
     */
    boolean canPlay = true;

    /**
     * The playback position in milliseconds, saved in onPause. A value of 0 means onResume
     * restores nothing.
     */
    private int curPosition;

    @AfterViews
    void initViews() {
        videoThumbPath = CommonConstant.MEDIA_FOLDER + System.currentTimeMillis() + ".jpg";
        screenWidth = DeviceUtils.getScreenSize(this).x;
        layout();

        // Any clipType other than image or video leaves the preview empty and the play button as
        // laid out.
        if (LocalClipBean.TYPE_IMAGE == clipType) {
            tvUseClip.setText(R.string.text_use_photo);
            ivPlayVideo.setVisibility(View.GONE);
            ImageLoaderUtils.displayImageForIv(ivHandleClipImg, ImageDownloader.Scheme.FILE.wrap(clipUrl));
        } else if (clipType == LocalClipBean.TYPE_VIDEO) {
            vvVideoClip.setVideoURI(Uri.parse(clipUrl));
            tvUseClip.setText(R.string.text_use_video);
            ivPlayVideo.setVisibility(View.VISIBLE);
        }

        vvVideoClip.setOnCompletionListener(this);
    }

    private void layout() {
        RelativeLayout.LayoutParams pImg = (RelativeLayout.LayoutParams) ivHandleClipImg.getLayoutParams();
        pImg.width = screenWidth;
        // The multiplication happens before the division to keep precision in integer maths; for
        // example, a 1080-pixel width gives 1080 * 202 / 360 = 606.
        pImg.height = screenWidth * 202 / 360;

        RelativeLayout.LayoutParams pVid = (RelativeLayout.LayoutParams) vvVideoClip.getLayoutParams();
        pVid.width = screenWidth;
        pVid.height = screenWidth * 202 / 360;
    }

    @Click
    void tvTakeAgain() {
        String noticeInfo = "";
        if (LocalClipBean.TYPE_IMAGE == clipType) {
            noticeInfo = getResources().getString(R.string.confirm_give_up_img);
        } else if (clipType == LocalClipBean.TYPE_VIDEO) {
            noticeInfo = getResources().getString(R.string.confirm_give_up_video);
        } else {
            // An unknown clip type shows no dialog.
            return;
        }
        DialogUtils.showConfirmDialog(this, noticeInfo, true, new ConfirmCallBack() {
            @Override
            public void onConfirm() {
                // Confirming opens a fresh recorder and closes this preview. Cancelling leaves
                // everything as it was.
                RecordVideoActivity_.intent(HandleCameraClipActivity.this).start();
                finish();
            }

            @Override
            public void onCancel() {
            }

        });

    }

    @Click
    void tvUseClip() {
        LocalClipBean bean = new LocalClipBean();
        if (clipType == LocalClipBean.TYPE_IMAGE) {
            bean.setType(LocalClipBean.TYPE_IMAGE);
        } else if (clipType == LocalClipBean.TYPE_VIDEO) {
            bean.setType(LocalClipBean.TYPE_VIDEO);
            bean.setOriginalThumbPath(videoThumbPath);
            // FFmpeg reads the video's start time and duration, which become the clip's start and
            // end seek indexes.
            VideoInfo vi = FFmpegCmdWrapper.getInstance().getVideoInfo(clipUrl);
            bean.setStartSeekIndex(vi.getStartTime());
            bean.setEndSeekIndex(vi.getDuration());
        }
        // These two fields are set for every type. An unknown type therefore returns a bean whose
        // type was never set.
        bean.setOriginalLocalPath(clipUrl);
        bean.setFlag(LocalClipBean.FLAG_VIRTUAL);
        ArrayList<LocalClipBean> clips = new ArrayList<>();
        clips.add(bean);
        // The recorder reads the single-element list back under CLIPS_DATA_EXTRA.
        setResult(RESULT_OK, new Intent().putExtra(RecordVideoActivity.CLIPS_DATA_EXTRA, clips));
        finish();
    }

    @Click
    void ivPlayVideo() {
        // It pauses when already playing, or when a start was requested but playback has not yet
        // been reported.
        if (vvVideoClip.isPlaying() || !canPlay) {
            canPlay = true;
            ivPlayVideo.setImageResource(R.mipmap.icon_start_video);
            vvVideoClip.pause();
        } else {
            canPlay = false;
            ivPlayVideo.setImageResource(R.mipmap.icon_pause);
            // Hides the still image so the video surface is visible during playback.
            ivHandleClipImg.setVisibility(View.GONE);
            vvVideoClip.start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Resets the toggle after playback ends, so the next tap starts playback again.
        canPlay = true;
        ivPlayVideo.setImageResource(R.mipmap.icon_start_video);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (clipType == LocalClipBean.TYPE_VIDEO) {
            // The position is saved before stopPlayback releases the player, because afterwards it
            // can no longer be read.
            curPosition = vvVideoClip.getCurrentPosition();
            vvVideoClip.stopPlayback();
            canPlay = true;
            ivPlayVideo.setImageResource(R.mipmap.icon_start_video);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips restoring when nothing was played, so a fresh screen does not auto-play.
        if (clipType == LocalClipBean.TYPE_VIDEO && curPosition > 0) {
            vvVideoClip.setVisibility(View.VISIBLE);
            vvVideoClip.requestFocus();
            vvVideoClip.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Seeks back to the saved position, plays, then pauses after 300 ms so that
                    // frame stays on screen with the start icon shown.
                    vvVideoClip.seekTo(curPosition);
                    vvVideoClip.start();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            vvVideoClip.pause();
                        }
                    }, 300);
                }
            });
        }
    }

}
