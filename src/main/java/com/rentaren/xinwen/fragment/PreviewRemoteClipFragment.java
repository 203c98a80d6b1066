/*
 * Shows one remote clip from the clipBean argument: image clips load into crClipImage, while video
 * clips get a container sized from the clip's "width*height" string, a MyVideoView with buffering
 * and completion listeners, and a seek bar. After the player is prepared, the play button calls
 * startPaly, which starts playback and schedules a once-a-second tick on the executor. The tick
 * hops to the main-thread handler to update the seek bar and time labels and to record curProress,
 * which the tap-to-pause handler checks. onPause, onStop, onCancel and onDestroy stop playback,
 * and onDestroy also shuts down the executor.
 */
package com.rentaren.xinwen.fragment;

import android.annotation.TargetApi;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.miriria.widget.MyVideoView;
import com.rentaren.xinwen.R;
import com.rentaren.xinwen.activity.PreviewRemoteClipActivity;
import com.rentaren.xinwen.base.BaseFragment;
import com.rentaren.xinwen.bean.clip.ClipBean;
import com.rentaren.xinwen.constant.EClipTypes;
import com.rentaren.xinwen.libs.imageloader.ImageLoaderUtils;
import com.rentaren.xinwen.utils.DateTimeUtils;
import com.rentaren.xinwen.utils.DeviceUtils;
import com.rentaren.xinwen.utils.LogUtils;
import com.rentaren.xinwen.utils.ScreenOrientation;

import java.text.MessageFormat;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_preview_remote_clip)
public class PreviewRemoteClipFragment extends BaseFragment implements PreviewRemoteClipActivity.OnCancelPreviewListener {

    @ViewById
    ImageView ivVideoThumb;
    @ViewById
    MyVideoView vvPlayer;
    @ViewById
    ImageView ivVideoPlay;
    @ViewById(R.id.tvCurrentProgress)
    TextView tvCurrentProgress;
    @ViewById(R.id.ivResizeVideo)
    ImageView ivResizeVideo;
    @ViewById(R.id.tvVideoDuration)
    TextView tvVideoDuration;
    @ViewById(R.id.llVideoControl)
    LinearLayout llVideoControl;
    @ViewById
    RelativeLayout rlContiner;
    @ViewById
    SeekBar sbVideoPlayPro;
    @ViewById
    ProgressBar pbLoadingVideo;
    @ViewById
    ImageView crClipImage;


    /**
     * Created in initViews only for video clips, so it stays null for images; startPaly schedules
     * on it and onDestroy shuts it down.
     */
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Built when the fragment is constructed, so Runnables posted here run on that thread; the
     * executor's ticks use it to reach the views.
     */
    private Handler handler = new Handler();
    @FragmentArg
    ClipBean clipBean;

    private int screenHeight;
    private int screenWidth;
    private final int CURRENT_PROGRESS_CODE = 1;

    /**
     * For "720*1280" on a 1080x1920 screen the portrait branch keeps height 1280 and computes
     * width 1280*720/1280 = 720; for "1920*1080" on a 1080-wide screen the landscape branch gives
     * width 1080 and height 1080*1080/1920 = 607 after integer division.
     */
    @TargetApi(17)
    @AfterViews
    void initViews() {
        screenWidth = DeviceUtils.getScreenSize(context).x;
        screenHeight = DeviceUtils.getScreenSize(context).y;
        if (clipBean != null) {
            // Stays {0, 0} when the string is empty or unparsable; equal values then choose the
            // square branch, and in the other branches the divisor is the larger side, so it is
            // never zero.
            int[] dpi = new int[2];
            if (!TextUtils.isEmpty(clipBean.getDpi())) {
                // The asterisk is escaped because split takes a regular expression.
                String[] strDpi = clipBean.getDpi().split("\\*");
                for (int i = 0; i < strDpi.length; i++) {
                    try {
                        // A part that fails to parse leaves its slot at 0 and only logs.
                        dpi[i] = Integer.parseInt(strDpi[i]);
                    } catch (Exception e) {
                        LogUtils.e(TAG, " dpi is null");
                    }
                    LogUtils.e(TAG, "" + dpi[i]);
                }
            }
            // Image clips hide the whole video container, so none of the player setup below runs
            // and the executor is not created.
            if (EClipTypes.IMAGE == clipBean.getTypes()) {
                crClipImage.setVisibility(View.VISIBLE);
                rlContiner.setVisibility(View.GONE);
                ImageLoaderUtils.displayImageForIv(crClipImage, clipBean.getUrl());
            } else {
                crClipImage.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlContiner.getLayoutParams();
                screenWidth = DeviceUtils.getScreenSize(context).x;
                // Taller than wide: height is capped at the screen height and width follows from
                // the aspect ratio.
                if (dpi[1] > dpi[0]) {
                    if (dpi[1] > DeviceUtils.getScreenSize(context).y) {
                        layoutParams.height = DeviceUtils.getScreenSize(context).y;
                    } else {
                        layoutParams.height = dpi[1];
                    }
                    layoutParams.width = (layoutParams.height * dpi[0]) / dpi[1];
                } else if (dpi[1] < dpi[0]) {
                    if (dpi[0] > DeviceUtils.getScreenSize(context).x) {
                        layoutParams.width = DeviceUtils.getScreenSize(context).x;
                    } else {
                        layoutParams.width = dpi[0];
                    }
                    layoutParams.height = (dpi[1] * layoutParams.width) / dpi[0];
                } else {
                    // Square or unknown size fills a square as wide as the screen.
                    layoutParams.width = DeviceUtils.getScreenSize(context).x;
                    layoutParams.height = DeviceUtils.getScreenSize(context).x;
                }
                rlContiner.setLayoutParams(layoutParams);
                rlContiner.setVisibility(View.VISIBLE);
                pbLoadingVideo.setVisibility(View.VISIBLE);
                scheduledExecutorService = Executors.newScheduledThreadPool(2);
                llVideoControl.setVisibility(View.VISIBLE);
                ImageLoaderUtils.displayImageForIv(ivVideoThumb, clipBean.getThumb());
                vvPlayer.setVideoURI(Uri.parse(clipBean.getUrl()));
                // Playback does not start on its own; preparing only swaps the loading spinner for
                // the play button.
                vvPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        pbLoadingVideo.setVisibility(View.GONE);
                        ivVideoPlay.setVisibility(View.VISIBLE);
                    }
                });
                // Fills the seek bar and brings back the play button and thumbnail so the user can
                // start again.
                vvPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        sbVideoPlayPro.setProgress(sbVideoPlayPro.getMax());
                        ivVideoPlay.setVisibility(View.VISIBLE);
                        ivVideoThumb.setVisibility(View.VISIBLE);
                    }
                });
                vvPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        // Buffering end hides the spinner only while playing; returning false
                        // reports the info event as not handled.
                        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                            pbLoadingVideo.setVisibility(View.VISIBLE);
                        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && mp.isPlaying()) {
                            pbLoadingVideo.setVisibility(View.GONE);
                        }
                        return false;
                    }
                });

                // Label starts from the clip's stated length; once ticks run it is replaced with
                // the player's own duration.
                tvVideoDuration.setText(DateTimeUtils.formatManuscriptDuration(clipBean.getLength()));
                // onStopTrackingTouch passes the progress straight to seekTo, which takes
                // milliseconds, so the bar's scale matches player positions only when the length
                // is in milliseconds.
                sbVideoPlayPro.setMax((int) clipBean.getLength());
                sbVideoPlayPro.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Seeks only when the drag is released, not while the thumb moves.
                        vvPlayer.seekTo(seekBar.getProgress());
                    }
                });
            }
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds, each padded to two digits; 3725000
     * gives 3725 s and "01:02:05".
     */
    private static String getTimeFormatValue(long time) {
        return MessageFormat.format("{0,number,00}:{1,number,00}:{2,number,00}", time / 1000 / 60 / 60, time / 1000 / 60 % 60, time / 1000 % 60);
    }

    @Click
    void ivVideoPlay() {
        startPaly();
    }

    @Click
    void vvPlayer() {
        if (vvPlayer.isPlaying()) {
            vvPlayer.pause();
        } else {
            if (curProress > 0) {
                vvPlayer.start();
            }
        }
    }

    /**
     * Last playback position in milliseconds, written by the tick on the handler's thread.
     */
    private float curProress;

    @Override
    public void onPause() {
        super.onPause();
        if (vvPlayer.isPlaying()) {
            vvPlayer.stopPlayback();
        }
    }

    void startPaly() {
        // Only VIDEO clips start; each call adds another periodic task that first runs after one
        // second and then every second.
        if (clipBean.getTypes() == EClipTypes.VIDEO) {
            pbLoadingVideo.setVisibility(View.GONE);
            vvPlayer.start();
            ivVideoPlay.setVisibility(View.GONE);
            ivVideoThumb.setVisibility(View.GONE);

            scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    // The executor thread must not touch views, so each tick posts its work to the
                    // handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // vvPlayer is nulled by the subclass's onDestroyView, so a tick that
                            // arrives after the view is gone does nothing.
                            if (vvPlayer != null && vvPlayer.isPlaying()) {
                                float position = vvPlayer.getCurrentPosition();
                                int bufferPos = vvPlayer.getBufferPercentage();
                                int duration = vvPlayer.getDuration();
                                sbVideoPlayPro.setSecondaryProgress(bufferPos);
                                tvVideoDuration.setText(PreviewRemoteClipFragment.getTimeFormatValue(duration));
                                curProress = position;
                                tvCurrentProgress.setText(PreviewRemoteClipFragment.getTimeFormatValue((int) position));
                                // position is a float, so the ratio is not truncated: 30000 of
                                // 60000 with max 60000 sets progress 30000.
                                sbVideoPlayPro.setProgress((int) ((position / duration) * sbVideoPlayPro.getMax()));
                            }
                        }
                    });
                }
            }, 1000, 1000, TimeUnit.MILLISECONDS);

        }
    }


    //处理SeekBar
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Drops any pending progress message, sends the current position, then posts itself
            // again after 100 ms, repeating until removed.
            mHandler.removeMessages(CURRENT_PROGRESS_CODE);
            Message msg = mHandler.obtainMessage();
            msg.what = CURRENT_PROGRESS_CODE;
            msg.arg1 = vvPlayer.getCurrentPosition();
            mHandler.sendMessage(msg);
            mHandler.postDelayed(runnable, 100);
        }
    };
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CURRENT_PROGRESS_CODE:
                    LogUtils.e(TAG, "curPosition == " + msg.arg1);
                    // Converts the position into a percentage of the duration with integer
                    // arithmetic: 15000 of 60000 gives 25.
                    sbVideoPlayPro.setProgress(msg.arg1 * 100 / vvPlayer.getDuration());
                    break;
            }
        }
    };

    private void changeSeekProgress() {
        // Starts the 100 ms progress loop defined above.
        mHandler.post(runnable);
    }

    @Click
    void ivResizeVideo() {
        if (ScreenOrientation.getIsLandscape(context)) {
            ScreenOrientation.setPortrait(context);
        } else {
            ScreenOrientation.setLandscape(context);
            fullScreen();
        }
    }

    private void fullScreen() {
        // One params object fills the parent by both MATCH_PARENT and aligning all four edges, and
        // is applied to both the container and the player.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlContiner.setLayoutParams(layoutParams);
        vvPlayer.setLayoutParams(layoutParams);
    }

    @Override
    public void onStop() {
        // Unlike onPause, this stops the player whether or not it is playing.
        super.onStop();
        LogUtils.e(TAG, "fragment stop");
        if (vvPlayer != null) {
            vvPlayer.stopPlayback();
        }
    }

    @Override
    public void onCancel() {
        if (vvPlayer != null && vvPlayer.isPlaying()) {
            vvPlayer.stopPlayback();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (vvPlayer != null) {
            vvPlayer.stopPlayback();
        }
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdownNow();
        }
    }
}
