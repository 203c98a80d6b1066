/*
 * Drives an in-app preview of a locally stored manuscript: the constructor loads the manuscript
 * and its clips from the database and sorts them, and the view is then filled with metadata and
 * clip thumbnails. Playback walks the sorted clips in order and times the whole manuscript on one
 * progress scale in milliseconds. A Handler adds 40 ms every 40 ms until progress reaches the
 * cumulative end of the current clip, then advances to the next clip or rewinds after the last
 * one. Video clips start ticking only after the view reports its player ready; image clips start
 * at once. Seeks, clip clicks and pause/resume all rewrite the shared index, offset and progress
 * fields that this loop reads.
 */
package com.rentaren.xinwen.presenter;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;

import com.j256.ormlite.dao.ForeignCollection;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.yo.thing.ffmpeglib.FFmpegCmdWrapper;
import com.rentaren.xinwen.R;
import com.rentaren.xinwen.bean.manuscript.LocalClipBean;
import com.rentaren.xinwen.bean.manuscript.LocalManuscriptBean;
import com.rentaren.xinwen.constant.CommonConstant;
import com.rentaren.xinwen.db.DbHelper;
import com.rentaren.xinwen.utils.DateTimeUtils;
import com.rentaren.xinwen.utils.LocalClipBeanComparator;
import com.rentaren.xinwen.utils.LocalClipWrapper;
import com.rentaren.xinwen.utils.LogUtils;
import com.rentaren.xinwen.utils.ScreenOrientation;
import com.rentaren.xinwen.view.ILocalManuscriptPreviewView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LocalManuscriptPreviewPresenter extends IPresenter<ILocalManuscriptPreviewView> {

    /**
     * Tick period in ms: each progress message both waits this long and adds this much, so
     * progress follows wall time only as closely as the Handler's delays do.
     */
    private static final int UPDATE_PROGRESS_DELAY = 40;

    private LocalManuscriptBean mManuscript;
    /**
     * Idle covers both not yet started and paused; togglePlayer flips between the two.
     */
    enum State {Idle, Playing}

    public static final int WHAT_PLAY_CLIP_END = 1001;
    public static final int WHAT_UPDATE_PROGRESS = 1002;
    public static final int WHAT_SEEK_MANUSCRIPT = 2000;

    /**
     * Clips in comparator order; every index field below and every adapter position passed in
     * refers into this list.
     */
    private ArrayList<LocalClipBean> mClips;
    private Comparator<LocalClipBean> localClipBeanComparator = new LocalClipBeanComparator();
    private LocalClipWrapper mPlayingClip;
    private int mPlayIndex;
    private State mState;
    /**
     * Index of the previously lit clip, passed with mPlayIndex to refreshClipsRv so the view can
     * update both rows.
     */
    private int mPrePlayIndex;
    /**
     * Cumulative end of the current clip on the manuscript scale in ms; the ticker stops and posts
     * clip-end once mProgress reaches it.
     */
    private long mPauseDelay;
    private long mClipPlayOffset;//play offset within the current clip
    /**
     * Position in the whole manuscript in ms, from 0 up to the sum of all clip durations.
     */
    private long mProgress;

    /**
     * Built with no Looper argument, so it runs on the looper of the thread that creates the
     * presenter; the playback loop, seeks and clip ends all run through its messages.
     */
    private Handler mH = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages still queued after the view is dropped are discarded instead of reaching a
            // null view.
            if (null == mView){
                return;
            }
            switch (msg.what) {
                case WHAT_PLAY_CLIP_END:
                    handleFinishPlayClipMsg();
                    break;
                case WHAT_SEEK_MANUSCRIPT:
                    handleSeekPositionMsg(msg);
                    break;
                case WHAT_UPDATE_PROGRESS:
                    handleUpdateProgressMsg();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }

        private void handleUpdateProgressMsg() {
            // Example: clip 0 of 3000 ms gives mPauseDelay 3000; after 75 ticks progress is 3000,
            // so the next tick clamps it and posts clip-end instead of rescheduling.
            if (mProgress >= mPauseDelay){
                mProgress = mPauseDelay;
                mH.sendEmptyMessage(WHAT_PLAY_CLIP_END);
            }else{
                mProgress += UPDATE_PROGRESS_DELAY;
                mView.refreshManuscriptProgress(mProgress);
                mH.sendEmptyMessageDelayed(WHAT_UPDATE_PROGRESS, UPDATE_PROGRESS_DELAY);
            }
        }

        private void handleFinishPlayClipMsg() {

            LogUtils.d(TAG, "Handle clip play finish :: "+mPlayIndex);
            // Drops any pending tick so the finished clip's loop cannot keep running beside the
            // next clip's.
            mH.removeMessages(WHAT_UPDATE_PROGRESS);

            mPrePlayIndex = mPlayIndex;
            // The video player is released before the next clip is loaded. Image clips hold no
            // player, and a pause (Idle) keeps it.
            if (mPlayingClip.isVideoClip() && mState == State.Playing){
                mView.releaseCurrentClipPlayer();
            }

            // When Idle nothing advances; the message only clears the tick and records the
            // previous index.
            if (mState == State.Playing){
                if (mPlayIndex != (mClips.size() - 1)){
                    mPlayIndex ++;
                    playClips();
                }else{
                    // Last clip finished: index, offset and progress rewind to the start, so the
                    // next toggle replays from clip 0.
                    stopUpdateProgress();
                    mState = State.Idle;
                    mView.showPlayBtn();
                    mPlayIndex = 0;
                    mClipPlayOffset = 0;
                    mProgress = 0;
                }
            }
        }

        private void handleSeekPositionMsg(Message msg) {
            // arg1 carries the requested manuscript position in ms as an int.
            long progress = msg.arg1;
            mProgress = progress;
            int index = 0;
            long duration = 0;
            // Finds the first clip whose cumulative end passes the seek point; the offset is the
            // position inside that clip. With durations 3000 and 5000 and a progress of 4200, clip
            // 1 matches with offset 5000 - (8000 - 4200) = 1200. A progress at or past the total
            // matches the last clip.
            for (int i = 0; i < mClips.size(); i++) {
            	LogUtils.d("LocalManuscriptPreviewP", "duration:" + duration + ", progress = " + mProgress);
                duration += mClips.get(i).getDuration();
                if (duration > progress || i == mClips.size() - 1) {
                    index = i;
                    mClipPlayOffset = mClips.get(index).getDuration() - (duration - progress);
                    break;
                }
            }

			LogUtils.d("LocalManuscriptPreviewP", "index:" + index + ", offset = "
					+ mClipPlayOffset);
            // Same clip: only the position inside the view moves, and while playing the end
            // boundary is recomputed for the current index so the ticker continues from the new
            // mProgress.
            if (mPlayIndex == index){ // match current clip
                mView.seekClipPlayPosition(new LocalClipWrapper(mClips.get(index)).getVideoFilePath(), mClipPlayOffset);
                if (mState == State.Playing){
                    resetPauseDelay();
                }
            }else{
                mPrePlayIndex = mPlayIndex;
                mPlayIndex = index;
                if (mState == State.Playing){
                    // mPlayingClip still holds the old clip here, so its player is released before
                    // the new clip loads at the computed offset.
                    if (mPlayingClip.isVideoClip()){
                        mView.releaseCurrentClipPlayer();
                    }
                    playClips((int)mClipPlayOffset);
                }else if (mState == State.Idle){
                    // While paused, the new clip is shown at the offset without starting the
                    // ticker.
                    seekClips((int)mClipPlayOffset);
                }
                lightupCurrentCurrentClip();
            }
            refreshManuscriptProgressTxt();
        }

        private void refreshManuscriptProgressTxt() {
            mView.showManuscriptProgress(DateTimeUtils.formatManuscriptDuration(mProgress));
        }

        /**
         * Seek clips
         */
        private void seekClips(int offset){
            // Mirrors playClip but calls seekVideo and never starts the ticker, so the state stays
            // Idle.
            lightupCurrentCurrentClip();
            LocalClipBean clip = mClips.get(mPlayIndex);
            mPlayingClip = new LocalClipWrapper(clip);
            if (mPlayingClip.isVideoClip()){
                String videoClipFilePath = mPlayingClip.getVideoFilePath();
                // The rotation passed to the view is the clip's stored rotate plus the rotation
                // read from the video file.
                mView.resizeVideoView(clip.getWidth(), clip.getHeight(), mPlayingClip.getClip().getRotate() + FFmpegCmdWrapper.getInstance().getVideoInfo(mPlayingClip.getVideoFilePath()).getRotate());
                mView.seekVideo(videoClipFilePath, clip.getStartSeekIndex() + offset);
            }else{
                mView.resizeImageView(clip.getWidth(), clip.getHeight());
                mView.showImageClip(ImageDownloader.Scheme.FILE.wrap(mPlayingClip.getClipThumbUrl()));
            }
        }
    };


    /**
     * If the query throws, mManuscript stays null and mClips empty, which onTakeView checks before
     * filling the view.
     */
    public LocalManuscriptPreviewPresenter(Context context, Integer manuscriptId) {
        super(context);
        mClips = new ArrayList<LocalClipBean>();
        mState = State.Idle;
        mPauseDelay = 0;
        try {
            mManuscript = DbHelper.getInstance(getContext())
                    .getLocalManuscriptDao().queryForId(manuscriptId);
            ForeignCollection<LocalClipBean> clips = mManuscript.getClips();
            mClips.clear();
            // Copies the database-backed collection into a plain list so it can be sorted and
            // indexed by position.
            mClips.addAll(clips);
            //sort
            Collections.sort(mClips, localClipBeanComparator);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

	@Override
	public void onTakeView(ILocalManuscriptPreviewView view) {
		super.onTakeView(view);
		if (mManuscript != null) {
			mView.showClips();
			showViewInfos();
		}
	}
	
    private void showViewInfos() {
        mView.showManuscriptTitle(mManuscript.getTitle());
        mView.showDate(DateTimeUtils.formatManuscriptCreateDate(mManuscript.getCreateTime()));
        mView.showAuthor(getContext().getString(R.string.text_author_name) + app.getUserInfo().getName());
        mView.showType(mManuscript.getManuscriptTypeName());
        mView.showLocation(mManuscript.getLocationName());
        updateClipCountDetail();
        mView.showManuscriptContent(mManuscript.getText());
        // Total length is the sum of all clip durations, while the progress text starts at zero.
        long duration = 0l;
        for (LocalClipBean clip : mClips) {
        	duration += clip.getDuration();
		}
        mView.showManuscriptProgress(DateTimeUtils.formatManuscriptDuration(0));
        mView.showManuscriptDuration(duration);
    }

    private void updateClipCountDetail() {
    	int imgCount = 0;
    	int videoCount = 0;
    	for (LocalClipBean clip : mClips) {
			// Clips of any other type are counted in neither total.
			if (clip.getType() == LocalClipBean.TYPE_IMAGE){ // image clip
				imgCount++;
			}else if (clip.getType() == LocalClipBean.TYPE_VIDEO){ // video clip
				videoCount++;
			}
		}
        mView.setClipCountDetail(imgCount, videoCount);
	}

	public int getClipCount() {
        return mClips.size();
    }

    public int getClipType(int position) {
        return mClips.get(position).getType();
    }

    public String getClipThumbUrl(int position) {
        return new LocalClipWrapper(mClips.get(position)).getClipThumbUrl();
    }

    public void onViewReady() {
        // With clips, the first clip's thumbnail and a play button are shown until playback
        // starts; with none the player area is hidden.
        if (mClips.size() > 0){
            mView.resizeVideoContainer();
            mView.showThumbAndPlayBtn(ImageDownloader.Scheme.FILE.wrap(new LocalClipWrapper(mClips.get(0)).getClipThumbUrl()));
            mView.initFullScreenContainer();
        }else{
            mView.hideVideoContainer();
        }
    }

    public void playClips() {
        playClips(0);
    }

    public void playClips(int offset) {
        // Clears any tick left from a previous clip before this clip starts its own loop.
        mH.removeMessages(WHAT_UPDATE_PROGRESS);
        lightupCurrentCurrentClip();
        playClip(mPlayIndex, offset);
    }

    /**
     * Play clip at position
     * @param position,
     * @param offset
     */
    private void playClip(int position, int offset) {
        LocalClipBean clip = mClips.get(position);
        mPlayingClip = new LocalClipWrapper(clip);
        // Video clips begin ticking only in onVideoPlayerReady; image clips have no player, so
        // ticking starts at once.
        if (mPlayingClip.isVideoClip()){
            String videoClipFilePath = mPlayingClip.getVideoFilePath();
            mView.resizeVideoView(clip.getWidth(), clip.getHeight(), mPlayingClip.getClip().getRotate() + FFmpegCmdWrapper.getInstance().getVideoInfo(mPlayingClip.getVideoFilePath()).getRotate());
            // The start position in the file is the clip's start seek index plus the offset inside
            // the clip.
            mView.playVideo(videoClipFilePath, clip.getStartSeekIndex() + offset);
            mView.hidePlayIcon();
        }else{
            mView.resizeImageView(clip.getWidth(), clip.getHeight());
            mView.showImageClip(ImageDownloader.Scheme.FILE.wrap(mPlayingClip.getClipThumbUrl()));
            onStartPlayClip();
            mView.hidePlayIcon();
        }
    }

    private void lightupCurrentCurrentClip() {
        mView.refreshClipsRv(mPrePlayIndex, mPlayIndex);
    }

    /**
     * Called by the view once the player is prepared; ticking starts only in Playing, so a player
     * loaded by a paused seek stays still.
     */
    public void onVideoPlayerReady() {
        mView.hideManuscriptThumb();
        if (mState == State.Playing){
            onStartPlayClip();
        }
    }

    private void onStartPlayClip(){
        // Sets the clip's end boundary before the first tick so the ticker compares against the
        // current clip.
        resetPauseDelay();
        mH.sendEmptyMessage(WHAT_UPDATE_PROGRESS);
    }

    private void resetPauseDelay() {
        mPauseDelay = 0;
        // Sums durations through mPlayIndex inclusive: with clips of 3000, 5000 and 2000 ms and
        // index 1, the boundary is 8000.
        for (int i = 0; i < mClips.size(); i++) {
            mPauseDelay += mClips.get(i).getDuration();
            if (mPlayIndex == i){
                break;
            }
        }
    }

    public boolean shouldLightupCurrentClip(int position) {
        return position == mPlayIndex;
    }

    public long getVideoClipLength(int position) {
        return mClips.get(position).getDuration();
    }


    public void onSeekManuscript(int progress) {
        // Debounce: a newer seek cancels a pending one, so while dragging only the last position
        // within PREVIEW_SEEK_DELAY is applied.
        mH.removeMessages(WHAT_SEEK_MANUSCRIPT);
        Message msg = mH.obtainMessage();
        msg.what = WHAT_SEEK_MANUSCRIPT;
        msg.arg1 = progress;
        mH.sendMessageDelayed(msg, CommonConstant.PREVIEW_SEEK_DELAY);

    }

    public void onFinishPlayClip() {
    }

    /**
     * Pause/Play manuscript, if play, resume. check state and process.
     */
    public void togglePlayer() {
        if (mState == State.Idle) {
        	// Resumes at the saved offset inside mPlayIndex; the state becomes Playing only after
        	// this call returns.
        	playClips((int)mClipPlayOffset);
            mState = State.Playing;
        } else {
            pausePlayer();
            mView.showPlayBtn();
            mState = State.Idle;
        }
    }

    private void pausePlayer() {
    	mView.pauseManuscriptPlay();
        // mPauseDelay holds the current progress here; resetPauseDelay restores the clip's end
        // boundary when ticking restarts.
        mPauseDelay = mProgress;
        long total2PlayDuration = 0;
        for (int i = 0; i <= mPlayIndex; i++) {
        	total2PlayDuration += mClips.get(i).getDuration();
		}
        // The offset is progress minus the clip's start: with clips of 3000 and 5000 ms, index 1
        // and progress 4200, it is 5000 - 8000 + 4200 = 1200.
        mClipPlayOffset = mClips.get(mPlayIndex).getDuration() - total2PlayDuration + mProgress;
	}
    
    private void stopUpdateProgress(){
        mH.removeMessages(WHAT_UPDATE_PROGRESS);
    }

    /**
     * Configuration change
     * @param newConfig
     */
    public void onConfigurationChanged(Configuration newConfig) {
        // Only landscape and portrait are handled, and the current clip is then resized for the
        // new container.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if(mView!=null){
                mView.fullScreenVideo();
                resizeDisplayView();
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if(mView!=null) {
                mView.minimumVideo();
                resizeDisplayView();
            }
        }
    }

    public void toggleVideoOrientation() {
        // Resize actions are disabled while the orientation request is issued and enabled again
        // afterwards.
        mView.disableResizeVideoAction();
        if (ScreenOrientation.getIsLandscape(getContext())){
            setViewPortrait();
        }else{
            mView.displayMinimumAction();
            mView.setLandscape();
        }
        mView.enableVideoAction();
    }

    private void setViewPortrait() {
        mView.displayFullScreenAction();
        mView.setPortrait();
    }

    private void resizeDisplayView() {
        // mPlayingClip is null until a clip has been played, seeked to or clicked, so nothing is
        // resized before that.
        if (null != mPlayingClip){
            LocalClipBean clip = mPlayingClip.getClip();
            if (mPlayingClip.isVideoClip()){
                mView.resizeVideoView(clip.getWidth(), clip.getHeight(), mPlayingClip.getClip().getRotate() + FFmpegCmdWrapper.getInstance().getVideoInfo(mPlayingClip.getVideoFilePath()).getRotate());
            }else{
                mView.resizeImageView(clip.getWidth(), clip.getHeight());
                mView.showImageClip(ImageDownloader.Scheme.FILE.wrap(mPlayingClip.getClipThumbUrl()));
            }
        }
    }

    public boolean handleBackAction() {
        boolean consumed = false;
        // Back is consumed only in landscape, where it returns to portrait instead of leaving the
        // screen.
        if (ScreenOrientation.getIsLandscape(getContext())){
            setViewPortrait();
            consumed = true;
        }
        return consumed;
    }

    public void showAllClips() {
        mView.nav2ShowAllClipsView(mManuscript.getId());
    }

    public int getClipLocalRotation() {
        // Needs mPlayingClip to be set; the sum is the same rotation passed to resizeVideoView.
        return FFmpegCmdWrapper.getInstance().getVideoInfo(mPlayingClip.getVideoFilePath()).getRotate() + mPlayingClip.getClip().getRotate();
    }

	public void onClipClicked(int adapterPosition) {
		// 1. update progress
		mProgress = 0;
		// Progress becomes the clicked clip's start, so clicking index 2 after clips of 3000 and
		// 5000 ms gives 8000. While Playing, the click becomes a debounced seek to that point
		// instead of a direct switch.
		for (int i = 0; i < adapterPosition; i++) {
			mProgress += mClips.get(i).getDuration();
		}
		// 2. light up clip
		if (mState == State.Idle) {
			mPrePlayIndex = mPlayIndex;
			mPlayIndex = adapterPosition;
			mClipPlayOffset = 0;
			// While paused, any clip type is previewed through its thumbnail in the image view,
			// and no player is loaded.
			LocalClipBean clipBean = mClips.get(adapterPosition);
			mPlayingClip = new LocalClipWrapper(clipBean);
				mView.resizeImageView(clipBean.getWidth(), clipBean.getHeight());
				mView.showImageClip(ImageDownloader.Scheme.FILE.wrap(mPlayingClip.getClipThumbUrl()));
			// update ui
			lightupCurrentCurrentClip();
			mView.refreshManuscriptProgress(mProgress);
		} else if (mState == State.Playing) {
			
			// 3. seek to clip
			onSeekManuscript((int)mProgress);
		}
	}

}
