/*
 * Activity screen that previews one locally stored manuscript: it shows its metadata, a horizontal
 * strip of clips and a player area, and a presenter built from the mManuscriptId extra decides
 * what to show and play. The activity acts as the presenter's view and forwards clicks, seek-bar
 * drags, back presses and configuration changes to it. Video clips play through a DemoPlayer onto
 * a TextureView, and image clips are drawn into the thumbnail ImageView in the same container.
 * Player state is shared through player, contentUri and playerPosition: releasePlayer stores the
 * current position, and preparePlayer later builds a new player at that position. The player is
 * released when the screen is hidden or destroyed.
 */
package com.rentaren.xinwen.activity;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecUtil;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.util.PlayerControl;
import com.google.android.exoplayer.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.rentaren.exoplayer.player.DemoPlayer;
import com.rentaren.exoplayer.player.ExtractorRendererBuilder;
import com.rentaren.xinwen.R;
import com.rentaren.xinwen.base.BaseActivity;
import com.rentaren.xinwen.bean.manuscript.LocalClipBean;
import com.rentaren.xinwen.libs.imageloader.ImageLoaderUtils;
import com.rentaren.xinwen.presenter.LocalManuscriptPreviewPresenter;
import com.rentaren.xinwen.utils.DateTimeUtils;
import com.rentaren.xinwen.utils.DeviceUtils;
import com.rentaren.xinwen.utils.LogUtils;
import com.rentaren.xinwen.utils.ScreenOrientation;
import com.rentaren.xinwen.utils.ToastUtils;
import com.rentaren.xinwen.view.ILocalManuscriptPreviewView;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_preview)
public class PreviewActivity extends BaseActivity implements
		ILocalManuscriptPreviewView, TextureView.SurfaceTextureListener,
		DemoPlayer.Listener, AudioCapabilitiesReceiver.Listener {
	/**
	 * Delay in milliseconds before mHidePart2Runnable hides the system bars after the video goes
	 * full screen.
	 */
	private static final int UI_ANIMATION_DELAY = 300;
	private Handler mHandler = new Handler();

	public final static String TAG = PreviewActivity.class.getSimpleName();

	@ViewById(R.id.root)
	ViewGroup mRootView;
	@ViewById(R.id.txt_title)
	TextView mTitleTxt;
	@ViewById(R.id.txt_date)
	TextView mDateTxt;
	@ViewById(R.id.txt_author)
	TextView mAuthorTxt;
	@ViewById(R.id.txt_type)
	TextView mTypeTxt;
	@ViewById(R.id.txt_location)
	TextView mLocationTxt;
	@ViewById(R.id.txt_clip_count)
	TextView mClipCountTxt;
	@ViewById(R.id.txt_content)
	TextView mContentTxt;
	@ViewById(R.id.video_container)
	RelativeLayout mVideoContainer;
	@ViewById(R.id.texture_video)
	TextureView mVideoTexture;
	@ViewById(R.id.iv_manuscript_thumb)
	ImageView mManuscriptThumb;
	@ViewById(R.id.txt_manuscript_duration)
	TextView mManuscriptDurationTxt;
	@ViewById(R.id.txt_manuscript_current_progress)
	TextView mManuscriptProgressTxt;
	@ViewById(R.id.seek_manuscript_duration)
	SeekBar mManuscriptSeek;
	@ViewById(R.id.rv_clips)
	RecyclerView mClipsRV;
	@ViewById(R.id.ic_play)
	ImageView mPlayIcon;

	@ViewById(R.id.ic_resize_video)
	ImageView mResizeIcon;

	/**
	 * Id of the manuscript to preview, injected from the launching intent and passed to the
	 * presenter in initViews.
	 */
	@Extra
	Integer mManuscriptId;

	private DisplayImageOptions mImgClipDisplayOpts;
	private ClipAdapter mAdapter;

	private LocalManuscriptPreviewPresenter mPresenter;

	private DemoPlayer player;
	/**
	 * Forced to true by onError, but preparePlayer sets and clears it on every call.
	 */
	private boolean playerNeedsPrepare;
	/**
	 * Start position in milliseconds for the next preparePlayer call; releasePlayer overwrites it
	 * with the position the released player had reached.
	 */
	private long playerPosition;
	private PlayerControl playerControl;

	private Uri contentUri;

	private AudioCapabilitiesReceiver audioCapabilitiesReceiver;
	/**
	 * When set, this replaces the content root as the parent of the full-screen container and is
	 * shown or hidden along with it.
	 */
	private ViewGroup mExternalFullScreenContainer;
	private LinearLayout mVideoFullScreenContainer;
	/**
	 * Layout params the video container had before its first full-screen switch, reused when it is
	 * put back into the normal layout.
	 */
	private ViewGroup.LayoutParams mVideoViewParams;

	/**
	 * The presenter is created and attached here, but onViewReady is posted so that it runs after
	 * the views have been laid out. The adapter is created now and only attached to the list when
	 * the presenter calls showClips.
	 */
	@AfterViews
	void initViews() {
		setTextTitle("");
		mClipsRV.setLayoutManager(new LinearLayoutManager(this,
				LinearLayoutManager.HORIZONTAL, false));
		mAdapter = new ClipAdapter();
		mPresenter = new LocalManuscriptPreviewPresenter(this, mManuscriptId);
		mPresenter.onTakeView(this);
		audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(this, this);
		audioCapabilitiesReceiver.register();
		mVideoTexture.setSurfaceTextureListener(this);

		mClipsRV.post(new Runnable() {

			@Override
			public void run() {
				mPresenter.onViewReady();
			}
		});

		mContentTxt.setMovementMethod(new ScrollingMovementMethod());
	}

	@Click(R.id.txt_show_all)
	public void onShowAllClips() {
		mPresenter.showAllClips();
	}

	@Click(R.id.ic_play)
	public void onPlay() {
		mPresenter.togglePlayer();
	}

	@Click(R.id.ic_resize_video)
	public void onResizeVideo(){
		mPresenter.toggleVideoOrientation();
	}

	@Override
	public void showClips() {
		mClipsRV.setAdapter(mAdapter);
	}

	/**
	 * Makes the video container a full-width 16:9 box, e.g. a 1080 px wide screen gives 1080 /
	 * 1.777... = 607.5, truncated to 607 px high.
	 */
	@Override
	public void resizeVideoContainer() {
		setTitleBarBackgroundColor(android.R.color.transparent);
		int screenWidth = DeviceUtils.getScreenSize(this).x;
		int videoContainerHeight = (int) (screenWidth / (16f / 9f));
		ViewGroup.LayoutParams layoutParams = mVideoContainer.getLayoutParams();
		layoutParams.width = screenWidth;
		layoutParams.height = videoContainerHeight;
		mVideoContainer.setLayoutParams(layoutParams);
	}

	
	/**
	 * Fits the video texture inside the container, keeping the video's aspect ratio and touching
	 * two opposite edges of the container. For a 90 or 270 degree rotation the video's width and
	 * height trade places. Example with a 1080x608 container and a 1920x1080 video rotated 90:
	 * 1920/1080 = 1.78 is more than 608/1080 = 0.56, so the height is 608 and the width is
	 * 608*1080/1920 = 342.
	 */
	@Override
	public void resizeSurface(int width, int height,int rotate) {
		ViewGroup.LayoutParams lp = mVideoTexture.getLayoutParams();
		if (rotate == 90 || rotate == 270) {
			if ((width * 1f) / height > (mVideoContainer
					.getHeight() * 1f)
					/ mVideoContainer.getWidth()) {
				lp.height = mVideoContainer.getHeight();
				lp.width = (int) (lp.height * 1f * height
						/ width);
			} else {
				lp.width = mVideoContainer.getWidth();
				lp.height = (int) (lp.width * 1f * width
						/ height);
			}
			// On API 19 and lower the width and height are swapped and the view itself is rotated
			// below. Rotating a view does not change its layout size, so the texture is laid out
			// at 608x342 and appears 342 wide once turned. On newer APIs no view rotation is
			// applied.
			if (Util.SDK_INT <= 19) {
				// These three XOR steps swap width and height without a temporary variable.
				lp.width ^= lp.height;
				lp.height ^= lp.width;
				lp.width ^= lp.height;
			}
		} else {
			// For an unrotated video, a wider aspect than the container fills the width, otherwise
			// the height. Example with a 1080x608 container: a 2400x1000 video (2.4 > 1.78)
			// becomes 1080x450, and a 1280x960 video (1.33) becomes 810x608.
			if ((width * 1f) / height > (mVideoContainer
					.getWidth() * 1f)
					/ mVideoContainer.getHeight()) {
				lp.width = mVideoContainer.getWidth();
				lp.height = (int) (1f * lp.width * height
						/ width);
			} else {
				lp.height = mVideoContainer.getHeight();
				lp.width = (int) (1f * lp.height * width
						/ height);
			}
		}
		mVideoTexture.setLayoutParams(lp);

		if (Util.SDK_INT <= 19) {
			mVideoTexture.setRotation(rotate);
		}
	}

	/**
	 * The player must be released before playerPosition is set, because releasePlayer overwrites
	 * playerPosition with the old player's position. The new player starts playing as soon as it
	 * is ready.
	 */
	@Override
	public void playVideo(String videoFilePath, long startSeekIndex) {
		contentUri = Uri.fromFile(new File(videoFilePath));
		releasePlayer();
		playerPosition = startSeekIndex;
		preparePlayer(true);
	}

	@Override
	public void showThumbAndPlayBtn(String clipThumbUrl) {
		mPlayIcon.setVisibility(View.VISIBLE);
		ImageLoaderUtils.displayImageForIv(mManuscriptThumb, clipThumbUrl,
				getImgClipDisplayOpts());
	}

	/**
	 * With the video area gone, the title gets a 40 dp top margin.
	 */
	@Override
	public void hideVideoContainer() {
		mVideoContainer.setVisibility(View.GONE);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTitleTxt
				.getLayoutParams();
		lp.setMargins(lp.leftMargin, DeviceUtils.dp2px(40, this),
				lp.rightMargin, lp.bottomMargin);
		mTitleTxt.setLayoutParams(lp);
	}

	@Override
	public void hidePlayIcon() {
		mPlayIcon.setVisibility(View.GONE);
	}

	@Override
	public void hideManuscriptThumb() {
		mManuscriptThumb.setVisibility(View.GONE);
	}

	@Override
	public void showManuscriptTitle(String title) {
		mTitleTxt.setText(title);
	}

	@Override
	public void showDate(String date) {
		mDateTxt.setText(date);
	}

	@Override
	public void showAuthor(String author) {
		mAuthorTxt.setText(author);
	}

	@Override
	public void showType(String type) {
		mTypeTxt.setText(type);
	}

	@Override
	public void showLocation(String locationName) {
		mLocationTxt.setText(locationName);
	}

	@Override
	public void setClipCountDetail(int imgCount, int videoCount) {
		// The format string takes the video count before the image count.
		mClipCountTxt.setText(getString(R.string.text_create_manuscript_clip_num, videoCount, imgCount));
	}

	@Override
	public void showManuscriptContent(String text) {
		mContentTxt.setText(text);
	}

	/**
	 * Built once on first use and shared by every clip image shown in the thumbnail view: RGB_565
	 * bitmaps, integer in-sample scaling, cached in memory and on disk.
	 */
	public DisplayImageOptions getImgClipDisplayOpts() {
		if (null == mImgClipDisplayOpts) {
			mImgClipDisplayOpts = new DisplayImageOptions.Builder()
					.bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisk(
							true).cacheInMemory(true).build();
		}
		return mImgClipDisplayOpts;
	}

	@Override
	public void showImageClip(String url) {
		ImageLoaderUtils.displayImageForIv(mManuscriptThumb, url,
				getImgClipDisplayOpts());
	}

	/**
	 * The resize is posted so that it reads the container's size after the visibility change has
	 * been laid out.
	 */
	@Override
	public void resizeVideoView(final int width, final int height,final int rotate) {
		mManuscriptThumb.setVisibility(View.GONE);
		mVideoTexture.setVisibility(View.VISIBLE);

		mVideoContainer.post(new Runnable() {
			public void run() {
				resizeSurface(width,height,rotate);
			}
		});
	}

	@Override
	public void resizeImageView(final int width, final int height) {
		mVideoTexture.setVisibility(View.GONE);
		mManuscriptThumb.setVisibility(View.VISIBLE);
		// The thumbnail is cleared to a transparent drawable before the posted resize, and
		// showImageClip later loads the clip image into it.
		mManuscriptThumb.setImageResource(R.drawable.transparency);
		mVideoContainer.post(new Runnable() {
			@Override
			public void run() {
				resizeThumbView(width,height);
			}
		});

	}

	/**
	 * Redraws the old and new current items, then scrolls only when the new index lies outside the
	 * visible range. That range is estimated from the list width divided by the first child's
	 * width, e.g. 1080/270 = 4 visible items from position 2: index 7 scrolls (2+4 < 7), index 5
	 * does not.
	 */
	@Override
	public void refreshClipsRv(int preIndex, int index) {
		mAdapter.notifyItemChanged(preIndex);
		mAdapter.notifyItemChanged(index);

		LinearLayoutManager layoutManager = (LinearLayoutManager) mClipsRV
				.getLayoutManager();
		View firstVisibleItem = layoutManager.getChildAt(0);
		int firstVisiblePosition = layoutManager.getPosition(firstVisibleItem);
		int maxVisibleCount = mClipsRV.getMeasuredWidth()/ firstVisibleItem.getMeasuredWidth();
		if (firstVisiblePosition + maxVisibleCount < index
				|| firstVisiblePosition > index) {
			layoutManager.scrollToPosition(index);
		}
	}

	/**
	 * The position is reset after the release, because releasePlayer stores the old player's
	 * position into playerPosition.
	 */
	@Override
	public void releaseCurrentClipPlayer() {
		releasePlayer();
		playerPosition = 0;
	}

	@Override
	public void showManuscriptProgress(String progress) {
		mManuscriptProgressTxt.setText(progress);
	}

	/**
	 * The seek bar spans the whole manuscript in milliseconds, cast to int. Only user drags are
	 * forwarded to the presenter, so the setProgress calls in refreshManuscriptProgress do not
	 * trigger a seek.
	 */
	@Override
	public void showManuscriptDuration(long duration) {
		mManuscriptDurationTxt.setText(DateTimeUtils
				.formatManuscriptDuration(duration));
		mManuscriptSeek.setMax((int) duration);
		mManuscriptSeek.setProgress(0);
		mManuscriptSeek
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						if (fromUser) {
							mPresenter.onSeekManuscript(progress);
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}
				});
	}

	/**
	 * With a live player this seeks only when the offset differs from the current position and the
	 * player allows seeking in that direction; an equal offset does nothing. Without a player, a
	 * new paused player is prepared at the offset.
	 */
	@Override
	public void seekClipPlayPosition(String videoFilePath, long offset) {

		if (player != null) {
			if (offset > playerControl.getCurrentPosition()
					&& playerControl.canSeekForward()) {
				playerControl.seekTo((int) offset);
			} else if (offset < playerControl.getCurrentPosition()
					&& playerControl.canSeekBackward()) {
				playerControl.seekTo((int) offset);
			}
		} else {
			contentUri = Uri.fromFile(new File(videoFilePath));
			playerPosition = offset;
			preparePlayer(false);
		}
	}

	@Override
	public void pauseManuscriptPlay() {
		if (player != null) {
			playerControl.pause();
		}
	}

	@Override
	public void refreshManuscriptProgress(long progress) {
		mManuscriptProgressTxt.setText(DateTimeUtils
				.formatManuscriptDuration(progress));
		mManuscriptSeek.setProgress((int) progress);
	}

	/**
	 * Unlike playVideo, this always rebuilds the player and leaves it paused at the given
	 * position.
	 */
	@Override
	public void seekVideo(String videoFilePath, long position) {
		contentUri = Uri.fromFile(new File(videoFilePath));
		releasePlayer();
		playerPosition = position;
		preparePlayer(false);
	}

	@Override
	public void showPlayBtn() {
		mPlayIcon.setVisibility(View.VISIBLE);
	}

	/**
	 * The full-screen container must be created here before setIsFullModeUsingContainer runs,
	 * which uses it without creating it. It starts out hidden and detached.
	 */
	@Override
	public void initFullScreenContainer() {
		mVideoFullScreenContainer = new LinearLayout(this);
		mVideoFullScreenContainer.setOrientation(LinearLayout.HORIZONTAL);
		mVideoFullScreenContainer.setBackgroundColor(0);
		mVideoFullScreenContainer.setVisibility(View.GONE);
	}

	@Override
	public void fullScreenVideo() {
		// The video container is taken from its current parent.
		setIsFullModeUsingContainer((ViewGroup) mVideoContainer.getParent(), true);
	}

	@Override
	public void minimumVideo() {
		// The video container is put back as the first child of mRootView.
		setIsFullModeUsingContainer(mRootView, false);
	}

	@Override
	public void setPortrait() {
		ScreenOrientation.setPortrait(this);
	}

	@Override
	public void setLandscape() {
        ScreenOrientation.setLandscape(this);
	}

	@Override
	public void enableVideoAction() {
		mResizeIcon.setEnabled(true);
	}

	@Override
	public void disableResizeVideoAction() {
		mResizeIcon.setEnabled(false);
	}

	@Override
	public void displayFullScreenAction() {
		mResizeIcon.setImageResource(R.mipmap.ic_fullscreen);
	}

	@Override
	public void displayMinimumAction() {
		mResizeIcon.setImageResource(R.mipmap.ic_fullscreen_resize);
	}

	@Override
	public void nav2ShowAllClipsView(int id) {
		ShowManuscriptClipsActivity_.intent(this).mManuscriptId(id).start();
	}

	/**
	 * Attaches the view so it fills the external container when one is set, or the activity's
	 * content root otherwise. Any exception from addView is printed and ignored.
	 */
	private void changeToRoot(View view) {
		ViewGroup vgRoot = null;
		if (mExternalFullScreenContainer == null) {
			vgRoot = ((ViewGroup) findViewById(android.R.id.content));
		} else {
			vgRoot = mExternalFullScreenContainer;
			mExternalFullScreenContainer.setVisibility(View.VISIBLE);
		}
		if (vgRoot == null) {
			return;
		}
		try {
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			vgRoot.addView(view, lp);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Switches the video container between the given parent and the full-screen layout. Entering
	 * full screen moves it into a container that fills the content root and hides the system bars
	 * after UI_ANIMATION_DELAY. Leaving moves it back at index 0 with its saved params, restores
	 * layout-only UI flags and cancels the pending hide.
	 */
	private void setIsFullModeUsingContainer(ViewGroup container,
			boolean isFullScreen) {
		if (container == null) {
			throw new IllegalArgumentException("container is null");
		}
		// The params are captured on the first switch, while the container still has its normal
		// layout params.
		if (mVideoViewParams == null) {
			LogUtils.e(TAG, "videoview---setIsFullMode---mVideoViewParams--return null");
			mVideoViewParams = mVideoContainer.getLayoutParams();
		}
		if (mVideoFullScreenContainer != null) {
			mVideoFullScreenContainer.removeAllViews();
		}
		// The full-screen container is attached to the root only once and afterwards is only shown
		// or hidden.
		if (mVideoFullScreenContainer.getParent() == null) {
			changeToRoot(mVideoFullScreenContainer);
		}

		if (isFullScreen) {
			if (mExternalFullScreenContainer != null) {
				mExternalFullScreenContainer.setVisibility(View.VISIBLE);
			}
			mVideoFullScreenContainer.setVisibility(View.VISIBLE);
			container.removeView(mVideoContainer);
			mVideoFullScreenContainer.addView(mVideoContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mHandler.postDelayed(
					mHidePart2Runnable, UI_ANIMATION_DELAY);
		} else {
			if (mExternalFullScreenContainer != null) {
				mExternalFullScreenContainer.setVisibility(View.GONE);
			}
			mVideoFullScreenContainer.setVisibility(View.GONE);
			// The container is added back only when it has no parent, so a second call cannot add
			// it twice.
			if (mVideoContainer.getParent() == null) {
				container.addView(mVideoContainer, 0, mVideoViewParams);
			}
			mVideoContainer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			mHandler.removeCallbacks(mHidePart2Runnable);
		}
		mVideoContainer.requestLayout();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mPresenter.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		// The presenter decides whether it handles the back press; the default behaviour runs only
		// when it does not.
		boolean isIntercept = mPresenter.handleBackAction();
		if (!isIntercept) {
			super.onBackPressed();
		}
	}

	/**
	 * Adapter whose count and item data all come from the presenter by position.
	 */
	private class ClipAdapter extends
			RecyclerView.Adapter<PreviewActivity.ClipItemVH> {

		@Override
		public PreviewActivity.ClipItemVH onCreateViewHolder(ViewGroup parent,
				int viewType) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_preview_local_manuscript_clips, parent,
					false);
			return new PreviewActivity.ClipItemVH(
					itemView);
		}

		@Override
		public void onBindViewHolder(final PreviewActivity.ClipItemVH holder,
				int position) {
			ImageLoaderUtils.displayImageForIv(holder.mClipThumb,
					ImageDownloader.Scheme.FILE.wrap(mPresenter
							.getClipThumbUrl(position)));
			// Views are recycled, so the playing flag is reset before it is shown for the current
			// clip.
			holder.mPlayingFlag.setVisibility(View.GONE);
			if (mPresenter.shouldLightupCurrentClip(position)) {
				holder.mPlayingFlag.setVisibility(View.VISIBLE);
			}
			// type 1 is an image clip: no video badge or length
			if (mPresenter.getClipType(position) == LocalClipBean.TYPE_IMAGE) {
				holder.mVideoIv.setVisibility(View.GONE);
				holder.mVideoLength.setVisibility(View.GONE);
			} else {
				holder.mVideoIv.setVisibility(View.VISIBLE);
				holder.mVideoLength.setVisibility(View.VISIBLE);
				holder.mVideoLength
						.setText(DateTimeUtils.formatVideoDuration(mPresenter
								.getVideoClipLength(position)));
			}

			holder.itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The holder's current adapter position is read at click time, so a click
					// still targets the right clip after items have moved.
					mPresenter.onClipClicked(holder.getAdapterPosition());
				}
			});
		}

		@Override
		public int getItemCount() {
			return mPresenter.getClipCount();
		}
	}

	private class ClipItemVH extends RecyclerView.ViewHolder {
		private final ImageView mClipThumb;
		private final TextView mVideoLength;
		private final ImageView mVideoIv;
		private final View mPlayingFlag;

		public ClipItemVH(View itemView) {
			super(itemView);
			mClipThumb = (ImageView) itemView.findViewById(R.id.img_media_thumb);
			mVideoLength = (TextView) itemView
					.findViewById(R.id.txt_video_length);
			mVideoIv = (ImageView) itemView.findViewById(R.id.iv_type_video);
			mPlayingFlag = itemView.findViewById(R.id.flag_playing);
		}
	}

	/**
	 * The presenter is detached first, then the audio receiver is unregistered and the player
	 * released.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mPresenter.unTakeView();
		audioCapabilitiesReceiver.unregister();
		releasePlayer();
	}

	/**
	 * Sizes the thumbnail to fit inside the container, keeping the image's aspect ratio, using the
	 * same rule as the unrotated branch of resizeSurface.
	 */
	private void resizeThumbView(int width,int height) {
		ViewGroup.LayoutParams lp = mManuscriptThumb.getLayoutParams();
		if ((width * 1f) / height > (mVideoContainer
				.getWidth() * 1f)
				/ mVideoContainer.getHeight()) {
			lp.width = mVideoContainer.getWidth();
			lp.height = (int) (lp.width * 1f * height
					/ width);
		} else {
			lp.height = mVideoContainer.getHeight();
			lp.width = (int) (1f * lp.height * width
					/ height);
		}
		mManuscriptThumb.setLayoutParams(lp);
	}

	/**
	 * Builds a renderer for whatever contentUri holds at the moment, so callers set contentUri
	 * first.
	 */
	private DemoPlayer.RendererBuilder getRendererBuilder() {
		String userAgent = Util.getUserAgent(this,
            getString(R.string.app_name));

		return new ExtractorRendererBuilder(this, userAgent, contentUri);
	}

	/**
	 * Creates a fresh player for contentUri, seeks it to playerPosition and prepares it. If the
	 * texture has no surface yet, onSurfaceTextureAvailable attaches it later.
	 */
	private void preparePlayer(boolean playWhenReady) {
		player = new DemoPlayer(getRendererBuilder());
		player.addListener(this);
		player.seekTo(playerPosition);
		playerNeedsPrepare = true;
		playerControl = player.getPlayerControl();
		if (playerNeedsPrepare) {
			player.prepare();
			playerNeedsPrepare = false;
		}
		SurfaceTexture surfaceTexture = mVideoTexture.getSurfaceTexture();

		if (surfaceTexture != null) {
			Surface surface = new Surface(surfaceTexture);
			player.setSurface(surface);
		}
		player.setPlayWhenReady(playWhenReady);
	}

	/**
	 * On API 23 and lower the player is released on pause. On newer APIs a paused activity can
	 * stay visible, for example in multi-window mode, so the release waits until onStop.
	 */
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
	 * Does nothing when no player exists, so repeated calls are harmless. The saved position lets
	 * the next preparePlayer resume where playback stopped.
	 */
	private void releasePlayer() {
		if (player != null) {
			playerPosition = player.getCurrentPosition();
			player.removeListener(this);
			player.release();
			player = null;
		}
	}

	/**
	 * Reports the end of a clip and playback readiness to the presenter, and logs every state
	 * change.
	 */
	@Override
	public void onStateChanged(boolean playWhenReady, int playbackState) {
		String text = "playWhenReady=" + playWhenReady + ", playbackState=";
		switch (playbackState) {
		case ExoPlayer.STATE_BUFFERING:
			text += "buffering";
			break;
		case ExoPlayer.STATE_ENDED:
			mPresenter.onFinishPlayClip();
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
			mPresenter.onVideoPlayerReady();
			break;
		default:
			text += "unknown";
			break;
		}
		Log.d(TAG, text + ", position = " + player.getCurrentPosition());
	}

	/**
	 * Only decoder start-up failures produce a toast. The message says whether querying decoders
	 * failed, a secure decoder was required, no decoder exists for the MIME type, or a named
	 * decoder could not be created. Other errors are not shown.
	 */
	@Override
	public void onError(Exception e) {
		String errorString = null;
		if (e instanceof ExoPlaybackException
				&& e.getCause() instanceof MediaCodecTrackRenderer.DecoderInitializationException) {
			MediaCodecTrackRenderer.DecoderInitializationException decoderInitializationException = (MediaCodecTrackRenderer.DecoderInitializationException) e
					.getCause();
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

	/**
	 * Only the rotation is used here, and only on API 19 and lower, where the view is turned by
	 * the clip's rotation from the presenter.
	 */
	@Override
	public void onVideoSizeChanged(int width, int height,
			int unappliedRotationDegrees, float pixelWidthHeightRatio) {
		if (Util.SDK_INT <= 19) {
			mVideoTexture.setRotation(mPresenter.getClipLocalRotation());
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
			int height) {
		if (player != null) {
			player.setSurface(new Surface(surface));
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {

	}

	/**
	 * The player's surface is cleared before the texture goes away. Returning true lets the
	 * TextureView release the SurfaceTexture itself.
	 */
	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		if (player != null) {
			player.blockingClearSurface();
		}
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

	}

	/**
	 * Rebuilds the player when audio output capabilities change. It keeps playWhenReady and the
	 * backgrounded flag, and keeps the position through releasePlayer and preparePlayer.
	 */
	@Override
	public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
		if (player != null) {
			boolean backgrounded = player.getBackgrounded();
			boolean playWhenReady = player.getPlayWhenReady();
			releasePlayer();
			preparePlayer(playWhenReady);
			player.setBackgrounded(backgrounded);
		}
	}
	
	/**
	 * Run after a delay once the video enters full screen. minimumVideo removes it if the user
	 * leaves full screen before it runs.
	 */
	private final Runnable mHidePart2Runnable = new Runnable() {
		@SuppressLint("InlinedApi")
		@Override
		public void run() {
			// Delayed removal of status and navigation bar
			mVideoContainer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	};
}
