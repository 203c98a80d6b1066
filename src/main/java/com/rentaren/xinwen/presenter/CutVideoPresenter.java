/*
 * Lets the user pick time ranges of a local video and turn them into clips. The constructor reads
 * the real size and rotation through FFmpeg. onTakeView sizes the thumbnail strip and starts a
 * CutFramesTask on its own thread. That task feeds frames back through onFrame and ends with
 * onFinished, which selects the whole video and only then attaches the slider and progress
 * listeners. Selection handles are kept in slider units equal to duration/1000 ×
 * VIDEO_SEEK_TIME_BASE, and convert back to duration units with ×1000 / base. Handle moves pause
 * playback and debounce a seek through mH. onCutClip and addVideoClips turn the current range into
 * virtual LocalClipBean entries that point at the original file by start and end index.
 */
package com.rentaren.xinwen.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.LinearLayout;

import com.miriria.widget.SelectableRectSeekBar;
import com.miriria.widget.SlidingSeekView;
import com.miriria.widget.VideoProgressBar;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.yo.thing.ffmpeglib.FFmpegCmdWrapper;
import com.yo.thing.ffmpeglib.VideoInfo;
import com.rentaren.xinwen.bean.manuscript.LocalClipBean;
import com.rentaren.xinwen.constant.CommonConstant;
import com.rentaren.xinwen.libs.album.LocalMediaInfo;
import com.rentaren.xinwen.utils.BitmapUtils;
import com.rentaren.xinwen.utils.CutFramesTask;
import com.rentaren.xinwen.utils.FileUtils;
import com.rentaren.xinwen.utils.LogUtils;
import com.rentaren.xinwen.view.ICutVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CutVideoPresenter extends IPresenter<ICutVideoView>
        implements SelectableRectSeekBar.OnProgressChangedListener, SlidingSeekView.OnProgressChangeListener,
        VideoProgressBar.OnProgressChangedListener, VideoProgressBar.OnStateChangeListener,CutFramesTask.OnFrameListener {

    /**
     * Message id for the debounced seek that follows a handle move.
     */
    private static final int WHAT_SEEK_DELAY = 1003;
    /**
     * refreshVideoInfo overwrites height, width and degree in place. Thumbnail sizing, frame
     * rotation and clip dimensions all read them afterwards.
     */
    private final LocalMediaInfo mSrcVideo;
    /**
     * Per-thumbnail size in the strip. Its aspect ratio also sets the extraction height in
     * mVideoBgSize.
     */
    private FrameSize mThumbFrameSize = new FrameSize();
    private FrameSize mVideoBgSize = new FrameSize();
    /**
     * Created in onTakeView and cancelled in unTakeView, so unTakeView assumes onTakeView ran
     * first.
     */
    private CutFramesTask cutFramesTask;
    /**
     * 保存视频缩略图的集合
     */
    private List<Bitmap> mThumbFrameList = new ArrayList<>();

    /**
     * 保存视频片段的集合
     */
    private ArrayList<LocalClipBean> mResultClips = new ArrayList<>();

    /**
     * 顺时针旋转的度数
     */
    private int mRotation;

    /**
     * 选择栏的位置
     */
    private int mSelectableSeekBarLeftPosition;
    /**
     * Both handles are in slider units. For example, with a base of 10, position 35 maps to 3500
     * in duration units.
     */
    private int mSelectableSeekBarRightPosition;

    /**
     * 当前seek bar模式
     */
    private SelectableRectSeekBar.Mode mSelectableSeekBarMode = SelectableRectSeekBar.Mode.LEFT;
    /**
     * 是否从结束位置附近播放
     */
    private boolean mSeekEnd = false;

    /**
     * Runs on the looper of the thread that built the presenter. It seeks to the handle named by
     * the last reported mode, so dragging the right handle previews the end of the range.
     */
    private Handler mH = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case WHAT_SEEK_DELAY:
                    long seek;
                    if (mSelectableSeekBarMode == SelectableRectSeekBar.Mode.RIGHT) {
                        seek = mSelectableSeekBarRightPosition * 1000 / CommonConstant.VIDEO_SEEK_TIME_BASE;
                    } else {
                        seek = mSelectableSeekBarLeftPosition * 1000 / CommonConstant.VIDEO_SEEK_TIME_BASE;
                    }
                    mView.seekVideo(seek);

                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };
    /**
     * isSliding and the two originals snapshot the handles when a fine-adjust gesture starts. Each
     * delta is then applied to the start positions rather than added up.
     */
    private boolean isSliding = false;
    private int mOriginalLeftPosition = 0;
    private int mOriginalRightPosition = 0;

    /**
     * refreshVideoInfo runs synchronously in the constructor. The video must be readable before
     * any view is attached.
     */
    public CutVideoPresenter(Context context, LocalMediaInfo mSrcVideo) {
        super(context);
        this.mSrcVideo = mSrcVideo;
        refreshVideoInfo();
    }

    /**
     * preCaptureFrames must run before the CutFramesTask is built. It fills mVideoBgSize, whose
     * width and height are passed to the task.
     */
    @Override
    public void onTakeView(ICutVideoView iCutVideoView) {
        super.onTakeView(iCutVideoView);
        mView.showThumb(ImageDownloader.Scheme.FILE.wrap(mSrcVideo.getClipThumbUrl()));
        mView.refreshVideoCount(mResultClips.size());
        preCaptureFrames();
        cutFramesTask = new CutFramesTask(mSrcVideo.dataPath, mVideoBgSize.width, mVideoBgSize.height,
                mSrcVideo.duration, this);
        new Thread(cutFramesTask).start();
    }

    /**
     * 刷新视频相关信息
     */
    private void refreshVideoInfo() {
        VideoInfo videoInfo = FFmpegCmdWrapper.getInstance().getVideoInfo(mSrcVideo.dataPath);
        mSrcVideo.height = videoInfo.getHeight();
        mSrcVideo.width = videoInfo.getWidth();
        mSrcVideo.degree = videoInfo.getRotate();
        LogUtils.e(TAG, "height : " + mSrcVideo.height + "--- width :" + mSrcVideo.width +"---degree : "+ mSrcVideo.degree);
    }

    /**
     * 取消帧获取任务
     */
    public void cancelCreateFrames() {
        mView.shutdown();
    }

    /**
     * Records the mode and positions reported by the range bar. It stops playback and sets
     * mSeekEnd so the next play previews the end when the right handle moved.
     */
    @Override
    public void onProgress(SelectableRectSeekBar.Mode mode,
                           int leftPosition, int rightPosition, int max, boolean fromUser) {
        mSelectableSeekBarMode = mode;
        mSelectableSeekBarLeftPosition = leftPosition;
        mSelectableSeekBarRightPosition = rightPosition;
        refreshPositionAndDurationTxt(leftPosition, rightPosition);

        pauseVideo();
        if (mode == SelectableRectSeekBar.Mode.RIGHT) {
            mSeekEnd = true;
        } else {
            mSeekEnd = false;
        }
        // Removing the pending message first means only the last move within PREVIEW_SEEK_DELAY
        // triggers a seek.
        mH.removeMessages(WHAT_SEEK_DELAY);
        mH.sendEmptyMessageDelayed(WHAT_SEEK_DELAY, CommonConstant.PREVIEW_SEEK_DELAY);
    }

    /**
     * A selection of zero or negative length yields null and is ignored, so the count only changes
     * for real clips.
     */
    public void onCutClip() {
        LocalClipBean clip = getNewClip();
        if (clip != null) {
            mResultClips.add(clip);
            mView.refreshVideoCount(mResultClips.size());
            mView.showCutVideoInfo(mResultClips.size());
        }
    }

    /**
     * 获取新的剪辑片段
     */
    @Nullable
    private LocalClipBean getNewClip() {
        long startSeekIndex = getStartSeekIndex();

        long endSeekIndex = getEndSeekIndex();
        LocalClipBean clip = null;
        // Equal indices, for example after both handles meet, produce no clip.
        if (startSeekIndex < endSeekIndex) {
            File thumbFile = getClipThumb();

            // The clip is virtual: no new video file is written. It keeps the original path plus
            // seek indices. The rotation is reduced mod 360, so five turns (450) store 90.
            clip = new LocalClipBean(null, LocalClipBean.TYPE_VIDEO);
            clip.setOriginalLocalPath(mSrcVideo.dataPath);
            clip.setStartSeekIndex(startSeekIndex);
            clip.setEndSeekIndex(endSeekIndex);
            clip.setDuration(endSeekIndex - startSeekIndex);
            clip.setOriginalThumbPath(thumbFile.getAbsolutePath());
            clip.setFlag(LocalClipBean.FLAG_VIRTUAL);
            clip.setRotate(mRotation % 360);
            clip.setWidth(mSrcVideo.width);
            clip.setHeight(mSrcVideo.height);
        }
        return clip;
    }

    /**
     * 保存缩略图到sd卡
     * @return
     */
    @NonNull
    private File getClipThumb() {
        // Uses the frame under the left handle. It is saved as a JPEG at quality 100 under a
        // random UUID name in the image cache folder.
        Bitmap thumb = getThumbBitmap();
         File thumbFile = new File(FileUtils.getImageCacheFolder(getContext()), UUID.randomUUID().toString() + ".jpg");
         BitmapUtils.saveBitmapToSdcard(thumbFile.getAbsolutePath(), thumb, 100);
         return thumbFile;
     }

    /**
     * 获取缩略图
     */
    public Bitmap getThumbBitmap() {
        int frameIndex = mView.getFrameIndex(SelectableRectSeekBar.Mode.LEFT);
        // while creating thumb frames, the index may big than the list's size
        if (frameIndex >= mThumbFrameList.size()) {
            frameIndex = mThumbFrameList.size() - 1;
        }

        Bitmap thumb = mThumbFrameList.get(frameIndex);

        // A recycled bitmap can't be saved, so the view's cached copy for the same index is used
        // instead.
        if (thumb.isRecycled()) {
            thumb = mView.getThumbCache(frameIndex);
        }

        return thumb;
    }

    /**
     * 完成剪辑
     */
    public void addVideoClips() {
        // When nothing was cut yet, the current selection is taken as the single clip. If that
        // selection is empty, the screen stays open.
        if (mResultClips.size() == 0) {
            LocalClipBean clip = getNewClip();
            if (clip == null)
                return;
            mResultClips.add(clip);
        }
        mView.finishWithResult(mResultClips);
    }

    /**
     * 获取结束播放的位置
     */
    private long getEndSeekIndex() {
        // Multiplies in float and truncates on the cast. With a base of 10, position 7 gives 700.
        return (long) (mSelectableSeekBarRightPosition * 1000f / CommonConstant.VIDEO_SEEK_TIME_BASE);
    }

    /**
     * 获取开始播放的位置
     */
    private long getStartSeekIndex() {
        return (long) (mSelectableSeekBarLeftPosition * 1000f / CommonConstant.VIDEO_SEEK_TIME_BASE);
    }

    /**
     * Worked with the duration in milliseconds and SEEK_END_OFFSET 2000: handles at 2000 and 8000
     * give a range of 6000. With mSeekEnd set, playback starts at 6000 and the bar runs 4000→6000.
     * Otherwise it starts at 2000 and the bar runs 0→6000. mSeekEnd is cleared after one end
     * preview.
     */
    public void onPlayVideo() {
        int range = (mSelectableSeekBarRightPosition - mSelectableSeekBarLeftPosition) * 1000 / CommonConstant.VIDEO_SEEK_TIME_BASE;
        int duration;
        int from;
        // 从结束位置预览时只播放最后2s
        if (mSeekEnd && range > CommonConstant.SEEK_END_OFFSET) {
            duration = mSelectableSeekBarRightPosition * 1000 / CommonConstant.VIDEO_SEEK_TIME_BASE;
            from = duration - CommonConstant.SEEK_END_OFFSET;
            mView.playVideo(from);
            mView.startProgressBar(range - CommonConstant.SEEK_END_OFFSET, range);
            mSeekEnd = false;
        } else {
            from = mSelectableSeekBarLeftPosition * 1000 / CommonConstant.VIDEO_SEEK_TIME_BASE;
            mView.playVideo(from);
            mView.startProgressBar(0, range);
        }
    }

    /**
     * 暂停视频播放
     */
    private void pauseVideo() {
        // Does nothing while no view is attached.
        if (mView != null) {
            mView.stopProgressBar();
            mView.stopVideo();
        }
    }

    @Override
    public void unTakeView() {
        // Stops the frame extraction before the view is released.
        cutFramesTask.cancel();
        super.unTakeView();
    }

    @Override
    public void onProgressChanged(SlidingSeekView seekBar, float progress,
                                  boolean isLast) {
        if (!isSliding) {
            isSliding = true;
            mOriginalLeftPosition = mSelectableSeekBarLeftPosition;
            mOriginalRightPosition = mSelectableSeekBarRightPosition;
        }

        // The slide progress is scaled by the base into slider units. For example, 0.25 with a
        // base of 10 rounds to 3. Only the handle of the current mode moves.
        int delta = Math.round(progress * CommonConstant.VIDEO_SEEK_TIME_BASE);
        if (mSelectableSeekBarMode == SelectableRectSeekBar.Mode.LEFT) {
            mView.setSelectableSeekBarLeftPosition(mOriginalLeftPosition + delta);
        } else if (mSelectableSeekBarMode == SelectableRectSeekBar.Mode.RIGHT) {
            mView.setSelectableSeekBarRightPosition(mOriginalRightPosition + delta);
        }

        // The last event of a gesture clears the snapshot, so the next gesture takes fresh
        // originals.
        if (isLast) {
            isSliding = false;
            mOriginalRightPosition = 0;
            mOriginalLeftPosition = 0;
        }

        pauseVideo();
    }

    /**
     * 顺时针旋转90度
     */
    public void onRotate() {
        // mRotation keeps growing by 90. The view gets the old and new angles, and only getNewClip
        // reduces the value mod 360.
        mRotation += 90;
        mView.rotateVideoContainer(mRotation - 90, mRotation);
    }

    @Override
    public void onProgress(int current) {


    }

    @Override
    public void onStateChanged(VideoProgressBar.State state) {
        // Playback is stopped only when the progress bar reaches Idle.
        if (state == VideoProgressBar.State.Idle) {
            if (mView != null) {
                mView.stopProgressBar();
                mView.stopVideo();
            }

        }

    }

    public void touchShadow() {
        mView.hideCutVideoInfo();
    }
    /**
     * 预获取视频帧
     */
    private void preCaptureFrames() {
        LinearLayout frameContainer = mView.getFrameContainer();
        initThumbFrameSize(frameContainer);
        // Frames are extracted at half the container width, with the height keeping the thumbnail
        // aspect. A 720 container with a 177×100 thumb gives 360×203.
        mVideoBgSize.width = (int) (frameContainer.getMeasuredWidth() * 1f / 2);
        mVideoBgSize.height = (int) (mVideoBgSize.width * 1f * mThumbFrameSize.height / mThumbFrameSize.width);
        mView.refreshViewAccordingThumbFramesWidth();
        mView.refreshVVAndVideoThumb();
        mView.showCreateFramesProgressDialog();
    }

    /**
     * 刷新播放起始的位置以及时间
     * @param left
     * @param right
     */
    private void refreshPositionAndDurationTxt(int left, int right) {
        mView.showLeftPosition(left);
        mView.showRightPosition(right);
        mView.showSeekDuration(right - left);
    }

    /**
     * 设置View的高，根据视频的真实宽高设置View显示的宽度
     * @param frameContainer
     */
    private void initThumbFrameSize(LinearLayout frameContainer) {
        // The height comes from the container, and the width follows the video aspect, swapped for
        // 90 or 270 rotation. At height 100 a 1920×1080 video gives 177 wide, or 56 when rotated
        // 90.
        mThumbFrameSize.height = frameContainer.getMeasuredHeight();
        if(mSrcVideo.degree ==90||mSrcVideo.degree==270){  //竖屏
            mThumbFrameSize.width =(int)( mThumbFrameSize.height * 1f * mSrcVideo.height / mSrcVideo.width);
        }else{  //横屏

            mThumbFrameSize.width = (int) (mThumbFrameSize.height * 1f * mSrcVideo.width / mSrcVideo.height);
        }
    }

    @Override
    public void onFrame(Bitmap bitmap) {
        // Frames of 90/270 videos are kept as delivered. All others are passed through
        // BitmapUtils.rotate by their degree before joining both the list and the view.
        if(mSrcVideo.degree ==90||mSrcVideo.degree==270){  //竖屏
            mThumbFrameList.add(bitmap);
            mView.addThumb(bitmap);
        }else{//横屏

            Bitmap rotateBitmap = BitmapUtils.rotate(bitmap, mSrcVideo.degree);
            mThumbFrameList.add(rotateBitmap);
            mView.addThumb(rotateBitmap);
        }
    }

    @Override
    public void onFinished() {
        mView.cancelDialog();
        mSelectableSeekBarLeftPosition = 0;
        // Selects the whole video. A duration of 12000 with a base of 10 puts the right handle at
        // 120.
        mSelectableSeekBarRightPosition = (int) ((mSrcVideo.duration * 1f / 1000) * CommonConstant.VIDEO_SEEK_TIME_BASE);
        mView.showSeekBar(mSelectableSeekBarRightPosition, mSelectableSeekBarMode);
        // The listeners are attached only here, so slider and progress events start once all
        // frames exist.
        mView.touchSlidingSeekViewListener(this);
        refreshPositionAndDurationTxt(mSelectableSeekBarLeftPosition, mSelectableSeekBarRightPosition);
        mView.touchProgressBarListener(this, this);
    }

    /**
     * 记录视频的宽高
     */
    private class FrameSize {
        int width;
        int height;
    }
}
