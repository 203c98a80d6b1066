/*
 * Builds a video trimming screen that plays the local file in mSrcVideo through a DemoPlayer drawn
 * onto a TextureView, with a strip of frame thumbnails under a two-handle seek bar. A
 * CutVideoPresenter holds the trimming logic and drives this activity through ICutVideoView: seek
 * bar ranges, the playback progress bar, thumbnails, rotation, dialogs and the final result, while
 * clicks and seek-bar changes are forwarded back to it. The player is created in onShown and
 * released in onHidden; on API levels above 23 this follows start/stop and on older levels
 * resume/pause, with playerPosition carrying the playback position across each release. The result
 * stays RESULT_CANCELED unless finishWithResult returns the clip list under EXTRA_VIDEO_CLIPS.
 */
package com.rentaren.xinwen.activity;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
import com.rentaren.exoplayer.player.DemoPlayer;
import com.rentaren.exoplayer.player.ExtractorRendererBuilder;
import com.rentaren.xinwen.R;
import com.rentaren.xinwen.base.BaseActivity;
import com.rentaren.xinwen.bean.manuscript.LocalClipBean;
import com.rentaren.xinwen.constant.CommonConstant;
import com.rentaren.xinwen.interfaces.IRightButton;
import com.rentaren.xinwen.libs.album.LocalMediaInfo;
import com.rentaren.xinwen.libs.imageloader.ImageLoaderUtils;
import com.rentaren.xinwen.presenter.CutVideoPresenter;
import com.rentaren.xinwen.utils.DeviceUtils;
import com.rentaren.xinwen.utils.StringUtil;
import com.rentaren.xinwen.utils.ToastUtils;
import com.rentaren.xinwen.view.ICutVideoView;

import java.io.File;
import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_cut_video)
public class CutVideoActivity extends BaseActivity implements ICutVideoView,
        IRightButton ,
        DemoPlayer.Listener,
        AudioCapabilitiesReceiver.Listener,
        TextureView.SurfaceTextureListener {
    /**
     * Intent extra key under which finishWithResult stores the ArrayList of LocalClipBean for the
     * calling screen.
     */
    public static final String EXTRA_VIDEO_CLIPS = "extra_video_clips";
    public static final String TAG = CutVideoActivity.class.getSimpleName();
    @ViewById(R.id.shadow)
    View mInfoShadow;
    @ViewById(R.id.txt_add)
    TextView mAddTxt;
    @ViewById(R.id.video_progress_bar)
    VideoProgressBar mProgressBar;
    @ViewById(R.id.llayout_frame_list)
    LinearLayout mFrameListLLayout;
    @ViewById(R.id.vv)
    TextureView mVV;
    @ViewById(R.id.ic_play)
    ImageView mPlayIcon;
    @ViewById(R.id.video_container)
    SquareRelativeLayout mVideoContainer;
    @ViewById(R.id.seek_video)
    SelectableRectSeekBar mVideoSeek;
    @ViewById(R.id.img_video_thumb)
    ImageView mVideoThumbImg;
    @ViewById(R.id.sliding_seek)
    SlidingSeekView mSlidingSeekView;
    @ViewById(R.id.txt_left_position)
    TextView mLeftPositionTxt;
    @ViewById(R.id.txt_right_position)
    TextView mRightPositionTxt;
    @ViewById(R.id.txt_seek_duration)
    TextView mSeekDurationTxt;
    @ViewById(R.id.txt_cut_video_info)
    TextView mCutVideoInfo;
    /**
     * Source video injected from the launching intent; its dataPath, width, height and degree are
     * read by playback and layout code, so it must be set before init runs.
     */
    @Extra
    LocalMediaInfo mSrcVideo;
    private CutVideoPresenter mPresenter;
    /**
     * Screen coordinates of the video container, captured only after the first layout pass in
     * init.
     */
    private int[] srcLocation;
    private DemoPlayer player;
    private PlayerControl playerControl;
    /**
     * True when the player still needs prepare(): set on creation and again after any playback
     * error, cleared by preparePlayer once prepare() is called.
     */
    private boolean playerNeedsPrepare;

    /**
     * Position in ms saved by releasePlayer and applied by preparePlayer to the next player, so a
     * rebuilt player resumes where the old one stopped; it is 0 for the first player.
     */
    private long playerPosition;

    private Uri contentUri;
    private AudioCapabilitiesReceiver audioCapabilitiesReceiver;

    @AfterViews
    void init() {
        setTextTitle(null, null, this);
        setTitleBarBackgroundResource(android.R.color.black);
        // Default result, so leaving the screen by back or shutdown reports a cancel unless
        // finishWithResult overrides it.
        setResult(RESULT_CANCELED);
        // Registered here and unregistered in onDestroy; capability changes arrive in
        // onAudioCapabilitiesChanged, which rebuilds the player.
        audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(this, this);
        audioCapabilitiesReceiver.register();
        mVV.setSurfaceTextureListener(this);
        mPresenter = new CutVideoPresenter(this, mSrcVideo);
        // Posted so it runs after layout, when measured sizes read by methods such as addThumb and
        // refreshVVAndVideoThumb are real and the container's screen location is final.
        mFrameListLLayout.post(new Runnable() {
            @Override
            public void run() {
                mPresenter.onTakeView(CutVideoActivity.this);
                srcLocation = new int[2];
                mVideoContainer.getLocationOnScreen(srcLocation);
            }
        });
        mVV.setKeepScreenOn(true);
    }
    // Activity lifecycle

    @Override
    public void onStart() {
        super.onStart();
        // Above API 23 an activity can stay visible while paused in multi-window mode, so the
        // player is created at start and released at stop instead of at resume and pause.
        if (Util.SDK_INT > 23) {
            onShown();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On API 23 and below the player is created here; on newer levels this only covers the
        // case where onStart left no player.
        if (Util.SDK_INT <= 23 || player == null) {
            onShown();
        }
    }

    private void onShown() {
        // Rebuilt each time before getRendererBuilder reads it, since the renderer builder takes
        // contentUri when the player is created.
        contentUri = Uri.fromFile(new File(mSrcVideo.dataPath));
        if (player == null) {
            preparePlayer(false);
        }
    }

    /**
     * Renderer builder that extracts the local file at contentUri, with a user agent derived from
     * the app name.
     */
    private DemoPlayer.RendererBuilder getRendererBuilder() {
        String userAgent = Util.getUserAgent(this, this.getString(R.string.app_name));
        return new ExtractorRendererBuilder(this, userAgent, contentUri);
    }

    private void preparePlayer(boolean playWhenReady) {
        // A new player seeks to playerPosition before prepare, so playback resumes at the saved
        // position rather than at 0.
        if (player == null) {
            player = new DemoPlayer(getRendererBuilder());
            player.addListener(this);
            player.seekTo(playerPosition);
            playerNeedsPrepare = true;
            playerControl = player.getPlayerControl();
        }
        // Existing players are prepared again only when onError has set the flag.
        if (playerNeedsPrepare) {
            player.prepare();
            playerNeedsPrepare = false;
        }
        // The TextureView's surface may not exist yet; when it is null, onSurfaceTextureAvailable
        // attaches it once it appears.
        SurfaceTexture surfaceTexture = mVV.getSurfaceTexture();
        if (surfaceTexture != null) {
            Surface surface = new Surface(surfaceTexture);
            player.setSurface(surface);
        }
        // onShown passes false, so the video stays still until playVideo starts it.
        player.setPlayWhenReady(playWhenReady);
    }


    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= 23) {
            onHidden();

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            onHidden();
        }
    }

    private void onHidden() {
        releasePlayer();
    }

    /**
     * Saves the position before release and nulls the player, so the next onShown or preparePlayer
     * builds a fresh one; calling it with no player does nothing.
     */
    private void releasePlayer() {
        if (player != null) {
            playerPosition = player.getCurrentPosition();
            player.release();
            player = null;
        }
    }


    // DemoPlayer.Listener implementation

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        // Only logs the state for debugging, e.g. "playWhenReady=false, playbackState=ready"; no
        // UI depends on it.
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
        String errorString = null;
        // Only decoder-initialization failures produce a toast; for every other error the player
        // is just marked for re-preparation.
        if (e instanceof ExoPlaybackException
                && e.getCause() instanceof MediaCodecTrackRenderer.DecoderInitializationException) {
            MediaCodecTrackRenderer.DecoderInitializationException decoderInitializationException =
                    (MediaCodecTrackRenderer.DecoderInitializationException) e.getCause();
            // A null decoder name means no decoder could be picked, split into a decoder query
            // failure, a missing secure decoder, or no decoder for the mime type; a non-null name
            // means that named decoder failed to instantiate.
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
        // Makes the next preparePlayer call run prepare() again on the existing player.
        playerNeedsPrepare = true;
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthAspectRatio) {
        // On API 19 and below the TextureView itself is rotated by the video's degree, matching
        // the width/height swap done in refreshVVAndVideoThumb on the same levels.
        if (Util.SDK_INT <= 19) {
            mVV.setRotation(mSrcVideo.degree);
        }

    }

    @Click(R.id.shadow)
    void onShadowTouched() {
        mPresenter.touchShadow();
    }

    @Click(R.id.ic_play)
    void onPlayIconClicked() {
        mPresenter.onPlayVideo();
    }

    @Override
    public void invokeRight(TextView rightTxt, TextView rightSubTxt) {
    }

    @Click(R.id.txt_add)
    void addVideoClips() {
        mPresenter.addVideoClips();
    }

    @Click(R.id.txt_right)
    void cutClip() {
        mPresenter.onCutClip();
    }

    @Click(R.id.btn_rotate)
    void onRotate() {
        mPresenter.onRotate();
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
    public void refreshVideoCount(int size) {
        mAddTxt.setText(getString(R.string.text_add_video_clip, size));
    }

    @Override
    public void refreshViewAccordingThumbFramesWidth() {
        // Pads the thumbnail strip by the widths of the two handle drawables so frames line up
        // with the area between the handles; getFrameIndex subtracts this left padding.
        int leftPadding = mVideoSeek.getLeftIndicator().getIntrinsicWidth();
        int rightPadding = mVideoSeek.getRightIndicator().getIntrinsicWidth();
        mFrameListLLayout.setPadding(leftPadding, mFrameListLLayout.getPaddingTop(),
                rightPadding, mFrameListLLayout.getPaddingBottom());
        mFrameListLLayout.requestLayout();
    }

    @Override
    public void showCreateFramesProgressDialog() {
        // Cancelable but not dismissible by outside touch; cancelling tells the presenter to stop
        // generating frames.
        CustomProgress.show(this, getString(R.string.text_loading),
                true, false, new DialogInterface.OnCancelListener() {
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
    public void showSeekBar(int videoDuration, SelectableRectSeekBar.Mode mode) {
        mVideoSeek.setVisibility(View.VISIBLE);
        // Both handles start at the ends of the full range; positions in these units are
        // multiplied by 100 before formatting in the show*Position methods.
        mVideoSeek.setMax(videoDuration);
        mVideoSeek.setMaxLimit(mVideoSeek.getMax());
        // The selection cannot shrink below 20 units.
        mVideoSeek.setMinLimit(20);
        mVideoSeek.setRightProgress(mVideoSeek.getMax());
        mVideoSeek.setLeftProgress(0);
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
    public void refreshVVAndVideoThumb() {

        int w, h, paddingH, paddingV;
        // Fits the video into the container's inner area while keeping its displayed aspect ratio;
        // at 90 or 270 degrees the displayed size is height by width. Example: 1920x1080 at 90
        // degrees has height < width, so h takes the inner height, say 600, and w = 600*1080/1920
        // = 337.
        if (mSrcVideo.degree == 90 || mSrcVideo.degree == 270) {
            if (mSrcVideo.height >= mSrcVideo.width) {
                w = mVideoContainer.getMeasuredWidth() - mVideoContainer.getPaddingLeft() - mVideoContainer.getPaddingRight();
                h = (int) (1.0f * w * mSrcVideo.width / mSrcVideo.height);

            } else {
                h = mVideoContainer.getMeasuredHeight() - mVideoContainer.getPaddingTop() - mVideoContainer.getPaddingBottom();
                w = (int) (1.0f * h * mSrcVideo.height / mSrcVideo.width);
            }

            // Padding centres the thumbnail image over the same box as the video; it uses the
            // displayed size, so it is computed before any swap.
            paddingH = (mVideoThumbImg.getMeasuredWidth() - w) / 2;
            paddingV = (mVideoThumbImg.getMeasuredHeight() - h) / 2;
            // On these levels the TextureView is rotated as a view (see onVideoSizeChanged), so
            // its layout box must use the unrotated dimensions.
            if (Util.SDK_INT <= 19) {
                // swap w and h without a temporary variable
                h ^= w;
                w ^= h;
                h ^= w;
            }
        } else {
            // Unrotated case. Example: 1280x720 with 600 px of inner width gives h = 600*720/1280
            // = 337.
            if (mSrcVideo.width >= mSrcVideo.height) {
                w = mVideoContainer.getMeasuredWidth() - mVideoContainer.getPaddingLeft() - mVideoContainer.getPaddingRight();
                h = (int) (1.0f * w * mSrcVideo.height / mSrcVideo.width);

            } else {
                h = mVideoContainer.getMeasuredHeight() - mVideoContainer.getPaddingTop() - mVideoContainer.getPaddingBottom();
                w = (int) (1.0f * h * mSrcVideo.width / mSrcVideo.height);
            }
            paddingH = (mVideoThumbImg.getMeasuredWidth() - w) / 2;
            paddingV = (mVideoThumbImg.getMeasuredHeight() - h) / 2;
        }
        // Assumes the TextureView's parent is a RelativeLayout; any other parent type makes this
        // cast throw.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mVV.getLayoutParams();
        lp.height = h;
        lp.width = w;
        mVV.setLayoutParams(lp);
        mVideoThumbImg.setPadding(paddingH, paddingV, paddingH, paddingV);
        mVideoThumbImg.invalidate();
    }

    @Override
    public void showLeftPosition(int leftPosition) {
        mLeftPositionTxt.setVisibility(View.VISIBLE);
        // Seek-bar units are multiplied by 100 before StringUtil formats them.
        mLeftPositionTxt.setText(formatDuration(leftPosition * 100));
    }

    private String formatDuration(int duration) {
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
    public void showCutVideoInfo(int size) {
        mInfoShadow.setVisibility(View.VISIBLE);
        repositionInfoTxt();
        mCutVideoInfo.setText(getString(R.string.text_done_cut_video_info, size));
    }

    /**
     * Places the info text above the add button by setting its bottom margin. Example: parent top
     * 1000 and height 200 give bottom 1200; with a parent bottom margin of 0, the button's top at
     * 1050 and a 6dp gap of 18 px, the margin is 1200 + 0 - 1050 + 18 = 168.
     */
    private void repositionInfoTxt() {
        int[] addTxtLocation = new int[2];
        int[] addTxtParentLocation = new int[2];
        ViewGroup addTxtParent = (ViewGroup) mAddTxt.getParent();

        addTxtParent.getLocationOnScreen(addTxtParentLocation);
        mAddTxt.getLocationOnScreen(addTxtLocation);

        int parentTop = addTxtParentLocation[1];
        int parentBottom = parentTop + addTxtParent.getHeight();

        int newBottomMargin = parentBottom +
                ((RelativeLayout.LayoutParams)
                        addTxtParent.getLayoutParams()).bottomMargin
                - addTxtLocation[1] + DeviceUtils.dp2px(6.0f, this);

        // Assumes the info text sits in a FrameLayout; the margin replaces only the bottom value.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)
                mCutVideoInfo.getLayoutParams();
        lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, newBottomMargin);
        mCutVideoInfo.setLayoutParams(lp);
    }

    @Override
    public void finishWithResult(ArrayList<LocalClipBean> result) {
        Intent intent = new Intent();
        // The list must be serializable through the intent, as LocalClipBean is put into an
        // ArrayList extra.
        intent.putExtra(EXTRA_VIDEO_CLIPS, result);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void playVideo(int seekPosition) {
        mVV.setVisibility(View.VISIBLE);
        // Before the first preparePlayer there is no control, so nothing seeks or starts and the
        // thumbnail and play icon stay visible, although the TextureView is shown.
        if(playerControl != null){
            playerControl.seekTo(seekPosition);
            if(!playerControl.isPlaying()){
                playerControl.start();
            }
            mVideoThumbImg.setVisibility(View.GONE);
            mPlayIcon.setVisibility(View.GONE);
        }

    }

    @Override
    public void stopVideo() {
        // Pauses only when the player supports it and is playing; the play icon is shown in every
        // case.
        if(playerControl != null && playerControl.canPause() && playerControl.isPlaying()){
            playerControl.pause();
        }
        mPlayIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void addThumb(Bitmap bitmap) {
        // Each thumb gets the inner width divided by the display frame count, truncated, plus 1 so
        // the strip fills without a gap; if the count were 8, 1000 px would give 125 + 1 = 126 px.
        int w = (int)((mFrameListLLayout.getMeasuredWidth() -
                mFrameListLLayout.getPaddingLeft() -
                mFrameListLLayout.getPaddingRight()) * 1.0f / CommonConstant.DEFAULT_DEFAULT_DISPLAY_FRAME_COUNT) + 1;
        ImageView thumbView = new ImageView(this);
        thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.MATCH_PARENT);
        mFrameListLLayout.addView(thumbView, params);
        thumbView.setImageBitmap(bitmap);
    }

    @Override
    public void rotateVideoContainer(int start, int end) {
        // Rotates the container for 300 ms around its centre; pivots are set explicitly from the
        // current size.
        ObjectAnimator rotate = ObjectAnimator.ofFloat(mVideoContainer, "rotation", start, end);
        mVideoContainer.setPivotX(mVideoContainer.getWidth() * 0.5f);
        mVideoContainer.setPivotY(mVideoContainer.getHeight() * 0.5f);
        rotate.setDuration(300);
        rotate.start();
    }

    @Override
    public void startProgressBar(int offset, int duration) {
        // The progress bar starts between the seek bar's current handle positions and replaces the
        // seek bar on screen until stopProgressBar swaps them back.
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
    public void touchProgressBarListener(VideoProgressBar.OnProgressChangedListener progressChangedListener
        , VideoProgressBar.OnStateChangeListener stateChangeListener) {
        mProgressBar.setOnProgressChangedListener(progressChangedListener);
        mProgressBar.setOnStateChangeListner(stateChangeListener);
    }

    @Override
    public int getFrameIndex(SelectableRectSeekBar.Mode mode) {
        // Converts a handle's x position into a thumbnail index by removing the strip's left
        // padding and dividing by the first thumb's width; e.g. stroke 300, padding 40, width 126
        // gives 260/126 = 2. At least one thumb must have been added.
        return ((mode == SelectableRectSeekBar.Mode.LEFT ?
                mVideoSeek.getLeftStroke() : mVideoSeek.getRightStroke()) -
                mFrameListLLayout.getPaddingLeft()) / mFrameListLLayout
                .getChildAt(0).getMeasuredWidth();
    }

    @Override
    public void seekVideo(long seek) {
        // Seeks only when the target differs from the current position and that direction is
        // allowed; an equal target leaves playback as is. playerControl must already exist here.
        mVideoThumbImg.setVisibility(View.GONE);
        if(seek > playerControl.getCurrentPosition() && playerControl.canSeekForward()){
            playerControl.seekTo((int) seek);
        } else if(seek < playerControl.getCurrentPosition() && playerControl.canSeekBackward()){
            playerControl.seekTo((int) seek);
        }
    }

    @Override
    public Bitmap getThumbCache(int frameIndex) {
        // Returns the thumb's drawing-cache bitmap, enabling the cache on the first request;
        // frameIndex must name an existing child.
        ImageView img = (ImageView) mFrameListLLayout.getChildAt(frameIndex);
        img.setDrawingCacheEnabled(true);

        return img.getDrawingCache();
    }

    @Override
    public void hideCutVideoInfo() {
        mInfoShadow.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the presenter from this view, stops audio-capability callbacks, and releases
        // any player still alive.
        mPresenter.unTakeView();
        audioCapabilitiesReceiver.unregister();
        releasePlayer();
    }

    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        // Rebuilds the player so it adopts the new audio capabilities, keeping its play/pause and
        // background state; releasePlayer saves the position, so the new player resumes there.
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
        // Without a player the new surface is picked up later by preparePlayer.
        if (player != null) {
            player.setSurface(new Surface(surface));
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (player != null) {
            // Detaches the player from the surface before it goes away; returning true lets the
            // TextureView release the SurfaceTexture itself.
            player.blockingClearSurface();
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

}
