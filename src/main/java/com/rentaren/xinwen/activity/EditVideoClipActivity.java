/*
 * Trims a local video clip. A strip of thumbnail frames sits under a range seek bar, and the
 * selected range previews in a TextureView driven by an ExoPlayer-based DemoPlayer.
 * EditVideoClipPresenter owns the editing logic and talks to this activity through
 * IEditVideoClipView. It is attached only after the frame strip has been laid out, because
 * thumbnail sizing, frame lookup and preview sizing read measured view sizes. The player is
 * created when the screen is shown and released when it is hidden. On release its position is
 * saved in playerPosition, and the next player seeks back to it. The finished clip is returned
 * under EXTRA_VIDEO_CLIP; otherwise the result stays cancelled.
 */
package com.rentaren.xinwen.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecUtil;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.util.PlayerControl;
import com.google.android.exoplayer.util.Util;
import com.miriria.widget.CustomProgress;
import com.miriria.widget.SelectableRectSeekBar;
import com.miriria.widget.SlidingSeekView;
import com.miriria.widget.SquareRelativeLayout;
import com.miriria.widget.VideoProgressBar;
import com.yo.thing.ffmpeglib.FFmpegCmdWrapper;
import com.yo.thing.ffmpeglib.VideoInfo;
import com.rentaren.exoplayer.player.DemoPlayer;
import com.rentaren.exoplayer.player.ExtractorRendererBuilder;
import com.rentaren.xinwen.R;
import com.rentaren.xinwen.base.BaseActivity;
import com.rentaren.xinwen.bean.manuscript.LocalClipBean;
import com.rentaren.xinwen.constant.CommonConstant;
import com.rentaren.xinwen.libs.imageloader.ImageLoaderUtils;
import com.rentaren.xinwen.presenter.EditVideoClipPresenter;
import com.rentaren.xinwen.utils.LocalClipWrapper;
import com.rentaren.xinwen.utils.StringUtil;
import com.rentaren.xinwen.utils.ToastUtils;
import com.rentaren.xinwen.view.IEditVideoClipView;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_edit_video_clip)
public class EditVideoClipActivity extends BaseActivity implements IEditVideoClipView, DemoPlayer.Listener, AudioCapabilitiesReceiver.Listener, TextureView.SurfaceTextureListener {

    public static final String EXTRA_VIDEO_CLIP = "extra_video_clip";
    public final static String TAG = EditVideoClipActivity.class.getSimpleName();
    /**
     * The clip being edited; its file path feeds the player, and its original path is used to look
     * up rotation.
     */
    @Extra
    LocalClipBean mVideoClip;

    @ViewById(R.id.img_video_thumb)
    ImageView mVideoThumbImg;

    @ViewById(R.id.video_container)
    SquareRelativeLayout mVideoContainer;

    @ViewById(R.id.llayout_frame_list)
    LinearLayout mFrameListLLayout;

    @ViewById(R.id.seek_video)
    SelectableRectSeekBar mVideoSeek;

    @ViewById(R.id.video_progress_bar)
    VideoProgressBar mProgressBar;

    @ViewById(R.id.sliding_seek)
    SlidingSeekView mSlidingSeekView;

    @ViewById(R.id.txt_left_position)
    TextView mLeftPositionTxt;

    @ViewById(R.id.txt_right_position)
    TextView mRightPositionTxt;

    @ViewById(R.id.txt_seek_duration)
    TextView mSeekDurationTxt;

    @ViewById(R.id.ic_play)
    ImageView mPlayIcon;

    @ViewById(R.id.vv)
    TextureView mVV;

    private EditVideoClipPresenter mPresenter;

    @AfterViews
    void init() {
        setTextTitle(null, null, null);
        setTitleBarBackgroundResource(android.R.color.black);
        // Stays the result unless finishWithResult runs.
        setResult(RESULT_CANCELED);
        mPresenter = new EditVideoClipPresenter(this, mVideoClip);

        audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(this, this);
        // Registered here and unregistered in onDestroy; changes arrive in
        // onAudioCapabilitiesChanged, which rebuilds the player.
        audioCapabilitiesReceiver.register();
        mVV.setSurfaceTextureListener(this);

        // Posting delays attaching the presenter until the frame strip has been measured, since
        // addThumb, getFrameIndex and refreshVVAndVideoThumb depend on measured widths.
        mFrameListLLayout.post(new Runnable() {
            @Override
            public void run() {
                mPresenter.onTakeView(EditVideoClipActivity.this);
            }
        });
        mVV.setKeepScreenOn(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // From API 24 an activity can stay visible while paused, so the player follows onStart and
        // onStop there and onResume and onPause on older versions.
        if (Util.SDK_INT > 23) {
            onShown();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On API 24 and up this only acts when onStart left no player; on older versions onShown
        // itself skips creation if a player exists.
        if (Util.SDK_INT <= 23 || player == null) {
            onShown();
        }
    }

    private AudioCapabilitiesReceiver audioCapabilitiesReceiver;

    private DemoPlayer player;
    private boolean playerNeedsPrepare;
    private Uri contentUri;
    private long playerPosition;
    private PlayerControl playerControl;

    private void onShown() {

        // Rebuilt before every preparePlayer call because getRendererBuilder reads contentUri when
        // a new player is made.
        contentUri = Uri.fromFile(new File(new LocalClipWrapper(mVideoClip).getVideoFilePath()));

        if (player == null) {
            preparePlayer(false);
        }
    }

    private DemoPlayer.RendererBuilder getRendererBuilder() {
        String userAgent = Util.getUserAgent(this, getString(R.string.app_name));
        return new ExtractorRendererBuilder(this, userAgent, contentUri);
    }

    /**
     * Creates a player only if none exists, seeking it to the saved position. It prepares only
     * while playerNeedsPrepare is set, which onError sets again. It attaches the TextureView
     * surface if one already exists; otherwise onSurfaceTextureAvailable attaches it later.
     */
    private void preparePlayer(boolean playWhenReady) {
        if (player == null) {
            player = new DemoPlayer(getRendererBuilder());
            player.addListener(this);
            player.seekTo(playerPosition);
            playerNeedsPrepare = true;
            playerControl = player.getPlayerControl();
        }
        if (playerNeedsPrepare) {
            player.prepare();
            playerNeedsPrepare = false;
        }
        SurfaceTexture surfaceTexture = mVV.getSurfaceTexture();
        if (surfaceTexture != null) {
            Surface surface = new Surface(surfaceTexture);
            player.setSurface(surface);
        }
        // onShown passes false, so the preview stays still until playVideo starts it.
        player.setPlayWhenReady(playWhenReady);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume on API 23 and below.
        if (Util.SDK_INT <= 23) {
            onHidden();

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Mirrors onStart on API 24 and up.
        if (Util.SDK_INT > 23) {
            onHidden();
        }
    }

    private void onHidden() {
        releasePlayer();
    }

    private void releasePlayer() {
        if (player != null) {
            // Saved before release so the next preparePlayer resumes from the same point.
            playerPosition = player.getCurrentPosition();
            player.release();
            player = null;
        }
    }


    // DemoPlayer.Listener implementation

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        // Used only for a debug log line.
        String text = "playWhenReady=" + playWhenReady + ", playbackState=";
        switch (playbackState) {
            case ExoPlayer.STATE_BUFFERING:
                text += "buffering";
                break;
            case ExoPlayer.STATE_ENDED:
                text += "ended";
                break;
            case ExoPlayer.STATE_IDLE:
                text += "idle";
                break;
            case ExoPlayer.STATE_PREPARING:
                text += "preparing";
                break;
            case ExoPlayer.STATE_READY:
                text += "ready";
                break;
            default:
                text += "unknown";
                break;
        }
        Log.d(TAG, text);
    }

    @Override
    public void onError(Exception e) {
        // Only decoder initialisation failures produce a toast; any other error is shown to
        // nobody, but still marks the player for preparing again.
        String errorString = null;
        if (e instanceof ExoPlaybackException
                && e.getCause() instanceof MediaCodecTrackRenderer.DecoderInitializationException) {
            MediaCodecTrackRenderer.DecoderInitializationException decoderInitializationException = (MediaCodecTrackRenderer.DecoderInitializationException) e.getCause();
            // A null decoder name means no usable decoder was found; a non-null one means that
            // named decoder failed to start.
            if (decoderInitializationException.decoderName == null) {
                if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                    errorString = getString(R.string.error_querying_decoders);
                } else if (decoderInitializationException.secureDecoderRequired) {
                    errorString = getString(R.string.error_no_secure_decoder,
                            decoderInitializationException.mimeType);
                } else {
                    errorString = getString(R.string.error_no_decoder,
                            decoderInitializationException.mimeType);
                }
            } else {
                errorString = getString(R.string.error_instantiating_decoder,
                        decoderInitializationException.decoderName);
            }
        }
        if (errorString != null) {
            ToastUtils.showToast(getApplicationContext(), errorString);
        }
        playerNeedsPrepare = true;
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthAspectRatio) {
        // On API 19 and below the file's rotation metadata is applied to the TextureView itself;
        // refreshVVAndVideoThumb swaps the view's width and height for the same case.
        if (Util.SDK_INT <= 19) {
            mVV.setRotation(FFmpegCmdWrapper.getInstance().getVideoInfo(mVideoClip.getOriginalLocalPath()).getRotate());
        }
    }

    @Override
    public Bitmap getThumbCache(int frameIndex) {
        // frameIndex is a child position in the frame strip; the thumbnail's drawing cache is
        // returned as the bitmap.
        ImageView img = (ImageView) mFrameListLLayout.getChildAt(frameIndex);
        img.setDrawingCacheEnabled(true);
        return img.getDrawingCache();
    }

    @Override
    public void rotateVideoContainer(int rotate) {
        mVideoContainer.setRotation(rotate);
    }

    @Click(R.id.ic_play)
    void onPlayIconClicked() {
        mPresenter.onPlayVideo();
    }

    @Click(R.id.btn_left)
    void onCancel() {
        finish();
    }

    @Click(R.id.btn_right)
    void startFinishOutput() {
        mPresenter.onDone();
    }

    @Override
    public LinearLayout getFrameContainer() {
        return mFrameListLLayout;
    }

    @Override
    public void showThumb(String clipThumbUrl) {
        ImageLoaderUtils.displayImageForIv(mVideoThumbImg, clipThumbUrl);
    }

    @Override
    public void refreshViewAccordingThumbFramesWidth() {

        // Insets the strip on each side by the matching seek bar indicator's width; addThumb and
        // getFrameIndex both subtract this padding.
        int leftPadding = mVideoSeek.getLeftIndicator().getIntrinsicWidth();
        int rightPadding = mVideoSeek.getRightIndicator().getIntrinsicWidth();
        mFrameListLLayout.setPadding(leftPadding, mFrameListLLayout.getPaddingTop(), rightPadding, mFrameListLLayout.getPaddingBottom());
        mFrameListLLayout.requestLayout();
    }

    @Override
    public void showCreateFramesProgressDialog() {
        // Canceling the dialog asks the presenter to stop generating frames.
        CustomProgress.show(this, getString(R.string.text_loading), true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mPresenter.cancelCreateFrames();
            }
        });
    }

    @Override
    public void shutdown() {
        finish();
    }

    @Override
    public void cancelDialog() {
        CustomProgress.close();
    }

    @Override
    public void showSeekBar(int duration, int left, int right, SelectableRectSeekBar.Mode mode) {
        mVideoSeek.setVisibility(View.VISIBLE);
        // The range covers the whole duration, and the selection can shrink to no less than 20 in
        // progress units. The presenter receives every range change.
        mVideoSeek.setMax(duration);
        mVideoSeek.setMaxLimit(mVideoSeek.getMax());
        mVideoSeek.setMinLimit(20);
        mVideoSeek.setRightProgress(right);
        mVideoSeek.setLeftProgress(left);
        mVideoSeek.setOnProgressChangedListener(mPresenter);
        mVideoSeek.setMode(mode);
    }

    @Override
    public void touchSlidingSeekViewListener(SlidingSeekView.OnProgressChangeListener listener) {
        mSlidingSeekView.setOnProgressChangedListener(listener);
    }

    @Override
    public void setSelectableSeekBarLeftPosition(int newLeftPosition) {
        mVideoSeek.setLeftProgress(newLeftPosition);
    }

    @Override
    public void setSelectableSeekBarRightPosition(int newRightPosition) {
        mVideoSeek.setRightProgress(newRightPosition);
    }

    @Override
    public void refreshVVAndVideoThumb(VideoInfo videoInfo) {
        int width, height, horizontalPadding, verticalPadding;
        // For 90 or 270 the stored width and height describe the unrotated frame, so their ratio
        // is inverted. For example, 1920x1080 rotated 90 takes the else branch: with a 600 inner
        // height, width becomes 600*1080/1920 = 337, a portrait box.
        if (videoInfo.getRotate() == 90 || videoInfo.getRotate() == 270) {
            if (videoInfo.getHeight() >= videoInfo.getWidth()) {
                width = mVideoContainer.getMeasuredWidth() - mVideoContainer.getPaddingLeft() - mVideoContainer.getPaddingRight();
                height = (int) (width * 1.0f * videoInfo.getWidth() / videoInfo.getHeight());
            } else {
                height = mVideoContainer.getMeasuredHeight() - mVideoContainer.getPaddingTop() - mVideoContainer.getPaddingBottom();
                width = (int) (height * 1.0f * videoInfo.getHeight() / videoInfo.getWidth());
            }
            // Pads the thumbnail evenly so the image occupies the same centred box as the video.
            horizontalPadding = (mVideoThumbImg.getMeasuredWidth() - width) / 2;
            verticalPadding = (mVideoThumbImg.getMeasuredHeight() - height) / 2;
            if (Util.SDK_INT <= 19) {
                // the texture view is rotated on old APIs, so swap width and height
                width = width ^ height;
                height = width ^ height;
                width = width ^ height;
            }
        } else {
            // Unrotated video fits the container's limiting side. For example, 1280x720 with a 600
            // inner width gives a height of 600*720/1280 = 337.
            if (videoInfo.getWidth() >= videoInfo.getHeight()) {
                width = mVideoContainer.getMeasuredWidth() - mVideoContainer.getPaddingLeft() - mVideoContainer.getPaddingRight();
                height = (int) (width * 1.0f * videoInfo.getHeight() / videoInfo.getWidth());
            } else {
                height = mVideoContainer.getMeasuredHeight() - mVideoContainer.getPaddingTop() - mVideoContainer.getPaddingBottom();
                width = (int) (height * 1.0f * videoInfo.getWidth() / videoInfo.getHeight());
            }
            horizontalPadding = (mVideoThumbImg.getMeasuredWidth() - width) / 2;
            verticalPadding = (mVideoThumbImg.getMeasuredHeight() - height) / 2;
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mVV.getLayoutParams();
        lp.height = height;
        lp.width = width;
        mVV.setLayoutParams(lp);
        mVideoThumbImg.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        mVideoThumbImg.invalidate();
    }

    @Override
    public void showLeftPosition(int leftPosition) {
        mLeftPositionTxt.setVisibility(View.VISIBLE);
        // Seek bar positions are multiplied by 100 before formatting, here and in the two methods
        // below.
        mLeftPositionTxt.setText(formatDuration(leftPosition * 100));
    }

    public String formatDuration(int duration) {
        return StringUtil.formatVideoSeekDuration(duration);
    }

    @Override
    public void showRightPosition(int position) {
        mRightPositionTxt.setVisibility(View.VISIBLE);
        mRightPositionTxt.setText(formatDuration(position * 100));
    }

    @Override
    public void showSeekDuration(int duration) {
        mSeekDurationTxt.setVisibility(View.VISIBLE);
        mSeekDurationTxt.setText(formatDuration(duration * 100));
    }

    @Override
    public void finishWithResult(LocalClipBean result) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_VIDEO_CLIP, result);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void playVideo(int seekPosition) {
        mVV.setVisibility(View.VISIBLE);
        // Without a prepared player nothing plays, and the thumbnail and play icon stay visible.
        if (playerControl != null) {
            playerControl.seekTo(seekPosition);
            if (!playerControl.isPlaying()) {
                playerControl.start();
            }
            mVideoThumbImg.setVisibility(View.GONE);
            mPlayIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void stopVideo() {
        // Pauses only when pausing is supported and playback is running; the play icon is shown
        // either way.
        if (playerControl != null && playerControl.canPause()) {
            if (playerControl.isPlaying()) {
                playerControl.pause();
            }
        }
        mPlayIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void addThumb(Bitmap bitmap, VideoInfo videoInfo) {
        // Each tile takes an equal share of the strip's inner width, plus 1 to make up for
        // truncation. For example, with 705 px and 10 frames, 70 + 1 = 71, and ten tiles span 710
        // px, covering the strip.
        int width = (int) ((mFrameListLLayout.getMeasuredWidth() - mFrameListLLayout.getPaddingLeft() - mFrameListLLayout.getPaddingRight()) * 1.0f / CommonConstant.DEFAULT_DEFAULT_DISPLAY_FRAME_COUNT) + 1;

        ImageView thumbView = new ImageView(this);
        thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
        mFrameListLLayout.addView(thumbView, params);
        thumbView.setImageBitmap(bitmap);
    }

    @Override
    public void startProgressBar(int offset, int duration) {
        // Copies the seek bar's current stroke positions, then swaps which of the two widgets is
        // visible; stopProgressBar swaps them back.
        mProgressBar.setLeftStrokeWidth(mVideoSeek.getLeftStroke());
        mProgressBar.setRightStrokeWidth(mVideoSeek.getRightStroke());
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.reset();
        mProgressBar.setDuration(duration);
        mProgressBar.setCurrent(offset);
        mProgressBar.start();

        mVideoSeek.setVisibility(View.INVISIBLE);
    }

    @Override
    public void stopProgressBar() {
        mProgressBar.stop();
        mProgressBar.reset();
        mProgressBar.setVisibility(View.INVISIBLE);
        mVideoSeek.setVisibility(View.VISIBLE);
    }

    @Override
    public void touchProgressBarListener(VideoProgressBar.OnProgressChangedListener progressChangedListener, VideoProgressBar.OnStateChangeListener stateChangeListener) {
        mProgressBar.setOnProgressChangedListener(progressChangedListener);
        mProgressBar.setOnStateChangeListner(stateChangeListener);
    }

    @Override
    public int getFrameIndex(SelectableRectSeekBar.Mode mode) {
        // Converts a handle's stroke position into a thumbnail index, assuming the strip holds
        // thumbnails all as wide as the first. For example, a stroke of 250 with padding 40 and
        // tiles of 71 gives 210 / 71 = 2.
        return ((mode == SelectableRectSeekBar.Mode.LEFT ? mVideoSeek.getLeftStroke() : mVideoSeek.getRightStroke()) - mFrameListLLayout.getPaddingLeft()) / mFrameListLLayout.getChildAt(0).getMeasuredWidth();
    }

    @Override
    public void seekVideo(long seek) {
        mVideoThumbImg.setVisibility(View.GONE);
        // Seeks only when the target differs from the current position in a direction the player
        // allows; an equal position does nothing. playerControl must already exist.
        if (seek > playerControl.getCurrentPosition() && playerControl.canSeekForward()) {
            playerControl.seekTo((int) seek);
        } else if (seek < playerControl.getCurrentPosition() && playerControl.canSeekBackward()) {
            playerControl.seekTo((int) seek);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the presenter, stops audio capability updates and frees the player, saving its
        // position.
        mPresenter.unTakeView();
        audioCapabilitiesReceiver.unregister();
        releasePlayer();
    }

    // AudioCapabilitiesReceiver.Listener methods

    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        // Rebuilds the player for the new audio output while keeping its play-when-ready and
        // backgrounded flags; the position is kept through releasePlayer.
        if (player != null) {
            boolean backgrounded = player.getBackgrounded();
            boolean playWhenReady = player.getPlayWhenReady();
            releasePlayer();
            preparePlayer(playWhenReady);
            player.setBackgrounded(backgrounded);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // When the player does not exist yet, preparePlayer picks up this texture instead.
        if (player != null) {
            player.setSurface(new Surface(surface));
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Clears the player's surface before returning true, which lets the TextureView release
        // the SurfaceTexture.
        if (player != null) {
            player.blockingClearSurface();
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
