/*
 * Lets the user trim a local video clip by dragging two handles over a strip of thumbnail frames,
 * then writes the chosen start, end and duration back into the clip bean. The constructor probes
 * the video with FFmpeg. onTakeView sizes the frames, restores or resets the handle positions and
 * starts a CutFramesTask on a new thread. That task's onFrame callbacks fill the strip, and its
 * onFinished shows the seek bar and registers this presenter as the listener. Handle positions are
 * kept in units of 1/VIDEO_SEEK_TIME_BASE second and converted to milliseconds when seeking,
 * playing or saving.
 */
package com.rentaren.xinwen.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.miriria.widget.SelectableRectSeekBar;
import com.miriria.widget.SelectableRectSeekBar.Mode;
import com.miriria.widget.SlidingSeekView;
import com.miriria.widget.VideoProgressBar;
import com.miriria.widget.VideoProgressBar.State;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.yo.thing.ffmpeglib.FFmpegCmdWrapper;
import com.yo.thing.ffmpeglib.VideoInfo;
import com.rentaren.xinwen.bean.manuscript.LocalClipBean;
import com.rentaren.xinwen.constant.CommonConstant;
import com.rentaren.xinwen.utils.BitmapUtils;
import com.rentaren.xinwen.utils.CutFramesTask;
import com.rentaren.xinwen.utils.FileUtils;
import com.rentaren.xinwen.utils.LocalClipWrapper;
import com.rentaren.xinwen.view.IEditVideoClipView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class EditVideoClipPresenter extends IPresenter<IEditVideoClipView> implements SelectableRectSeekBar.OnProgressChangedListener, SlidingSeekView.OnProgressChangeListener, VideoProgressBar.OnProgressChangedListener,
        VideoProgressBar.OnStateChangeListener, CutFramesTask.OnFrameListener {

    private static final int WHAT_SEEK_DELAY = 1003;
    private boolean isSliding = false;// 判斷是否在滑動游標
    /**
     * Handle positions captured when a fine-tune slide begins; offsets from SlidingSeekView are
     * applied to these, not to the live values.
     */
    private int mOriginalLeftPosition = 0;
    private int mOriginalRightPosition = 0;
    private final LocalClipBean mSrcVideo;
    private FrameSize mThumbFrameSize = new FrameSize();
    /**
     * 截取帧的大小
     */
    private FrameSize mVideoBgSize = new FrameSize();

    private VideoInfo mVideoInfo;
    /**
     * Thumbnails in the order onFrame received them, indexed by the frame index the view reports
     * for the left handle.
     */
    private List<Bitmap> mThumbFrameList = new ArrayList<Bitmap>();
    /**
     * 游标滑动到最左侧的位置
     */
    private int mSelectableSeekBarLeftPosition;
    /**
     * 游标滑动到最右侧的位置
     */
    private int mSelectableSeekBarRightPosition;
    /**
     * 有效游标当前模式 {@link Mode}
     */
    private Mode mSelectableSeekBarMode = Mode.LEFT;
    private LocalClipWrapper clipWrapper;
    private CutFramesTask cutFramesTask;
    /**
     * 最近一次拖动的是否为右侧游标
     */
    private boolean mSeekEnd = false;
    /**
     * Debounces seeks: onProgress drops any pending WHAT_SEEK_DELAY and reposts it, so only the
     * last drag within PREVIEW_SEEK_DELAY moves the player, to whichever handle was dragged last.
     * A position converts to milliseconds as position*1000/VIDEO_SEEK_TIME_BASE; with a base of
     * 10, position 25 gives 2500.
     */
    private Handler mH = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case WHAT_SEEK_DELAY:
                    long seek;
                    if (mSelectableSeekBarMode == Mode.RIGHT) {
                        seek = mSelectableSeekBarRightPosition * 1000 / CommonConstant.VIDEO_SEEK_TIME_BASE;
                    } else {
                        seek = mSelectableSeekBarLeftPosition * 1000 / CommonConstant.VIDEO_SEEK_TIME_BASE;
                    }
                    mView.seekVideo(seek);
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    public EditVideoClipPresenter(Context context, LocalClipBean video) {
        super(context);
        mSrcVideo = video;
        // Probes the file synchronously, so mVideoInfo is set before onTakeView reads its size,
        // rotation and duration.
        refreshVideoInfo();
    }


    @Override
    public void onTakeView(IEditVideoClipView iEditVideoClipView) {
        super.onTakeView(iEditVideoClipView);
        mView.showThumb(ImageDownloader.Scheme.FILE.wrap(clipWrapper.getClipThumbUrl()));
        // Must run before the CutFramesTask below is built, since it sets mVideoBgSize; the frame
        // container must already be measured.
        preCaptureFrames();
        // 旋转视频显示容器
        mView.rotateVideoContainer(mSrcVideo.getRotate());
        // If the original file exists, the bean's millisecond indices are turned back into
        // positions (3000 ms at base 10 gives 30). Otherwise the range covers the whole video,
        // with the code treating getDuration as microseconds.
        if (new File(mSrcVideo.getOriginalLocalPath()).exists()) {
            mSelectableSeekBarLeftPosition = (int) (1.0f * mSrcVideo.getStartSeekIndex()
                    * CommonConstant.VIDEO_SEEK_TIME_BASE / 1000);
            mSelectableSeekBarRightPosition = (int) (1.0f * mSrcVideo.getEndSeekIndex() * CommonConstant.VIDEO_SEEK_TIME_BASE / 1000);
        } else {
            mSelectableSeekBarLeftPosition = 0;
            mSelectableSeekBarRightPosition = (int) (1.0f * mVideoInfo.getDuration() / 1000 * CommonConstant.VIDEO_SEEK_TIME_BASE / 1000);
        }
        cutFramesTask = new CutFramesTask(clipWrapper.getVideoFilePath(), mVideoBgSize.width, mVideoBgSize.height, (long) (1.0f * mVideoInfo.getDuration() / 1000), this);
        // Frames arrive through onFrame and onFinished; unTakeView cancels this task, so
        // onTakeView has to be called first.
        new Thread(cutFramesTask).start();
    }

    private void refreshVideoInfo() {
        clipWrapper = new LocalClipWrapper(mSrcVideo);
        mVideoInfo = FFmpegCmdWrapper.getInstance().getVideoInfo(
                clipWrapper.getVideoFilePath());
    }

    public void cancelCreateFrames() {
        mView.shutdown();
    }

    @Override
    public void onProgress(Mode mode, int leftPosition, int rightPosition, int max, boolean fromUser) {
        mSelectableSeekBarMode = mode;
        mSelectableSeekBarLeftPosition = leftPosition;
        mSelectableSeekBarRightPosition = rightPosition;
        refreshPositionAndDurationTxt(leftPosition, rightPosition);
        pauseVideo();
        if (mode == Mode.RIGHT) {
            mSeekEnd = true;
        } else {
            mSeekEnd = false;
        }
        mH.removeMessages(WHAT_SEEK_DELAY);
        mH.sendEmptyMessageDelayed(WHAT_SEEK_DELAY, CommonConstant.PREVIEW_SEEK_DELAY);

    }

    private long getEndSeekIndex() {
        return (long) (mSelectableSeekBarRightPosition * 1000f / CommonConstant.VIDEO_SEEK_TIME_BASE);
    }

    private long getStartSeekIndex() {
        return (long) (mSelectableSeekBarLeftPosition * 1000f / CommonConstant.VIDEO_SEEK_TIME_BASE);
    }

    /**
     * Plays the selected range. After a right-handle drag with a range longer than SEEK_END_OFFSET
     * milliseconds, playback starts SEEK_END_OFFSET before the right handle and the progress bar
     * starts at that same point of the range. mSeekEnd is then cleared so the next play starts at
     * the left handle. Integer division truncates to whole milliseconds.
     */
    public void onPlayVideo() {
        int offset = 0;
        int revisedDuration = (mSelectableSeekBarRightPosition - mSelectableSeekBarLeftPosition) * 1000 / CommonConstant.VIDEO_SEEK_TIME_BASE;
        if (!mSeekEnd || revisedDuration <= CommonConstant.SEEK_END_OFFSET) {
            mView.playVideo(mSelectableSeekBarLeftPosition * 1000 / CommonConstant.VIDEO_SEEK_TIME_BASE);
            mView.startProgressBar(offset, revisedDuration);
        } else {
            offset = mSelectableSeekBarRightPosition * 1000 / CommonConstant.VIDEO_SEEK_TIME_BASE;
            offset = offset - CommonConstant.SEEK_END_OFFSET;
            mView.playVideo(offset);
            mView.startProgressBar(revisedDuration - CommonConstant.SEEK_END_OFFSET, revisedDuration);
            mSeekEnd = false;

        }
    }

    /**
     * Stops both the progress bar and the video; does nothing when no view is bound.
     */
    private void pauseVideo() {
        if (mView != null) {
            mView.stopProgressBar();
            mView.stopVideo();
        }
    }

    @Override
    public void unTakeView() {
        cutFramesTask.cancel();
        super.unTakeView();
    }

    @Override
    public void onProgressChanged(SlidingSeekView seekBar, float progress, boolean last) {
        if (isSliding == false) {
            isSliding = true;
            mOriginalLeftPosition = mSelectableSeekBarLeftPosition;
            mOriginalRightPosition = mSelectableSeekBarRightPosition;
        }
        progress *= CommonConstant.VIDEO_SEEK_TIME_BASE;
        int revisedProgress = Math.round(progress);
        if (mSelectableSeekBarMode == Mode.LEFT) {
            mView.setSelectableSeekBarLeftPosition(mOriginalLeftPosition + revisedProgress);
        } else if (mSelectableSeekBarMode == Mode.RIGHT) {
            mView.setSelectableSeekBarRightPosition(mOriginalRightPosition + revisedProgress);
        }

        if (last) {
            isSliding = false;
            mOriginalLeftPosition = 0;
            mOriginalRightPosition = 0;
        }
        pauseVideo();
    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onStateChanged(State state) {
        if (state == State.Idle) {
            if (mView != null) {
                mView.stopProgressBar();
                mView.stopVideo();
            }
        }
    }

    /**
     * Saves the frame under the left handle as a JPEG with a random name in the image cache,
     * clamping the index to the last frame; a recycled bitmap is replaced by the view's cached
     * copy for that index.
     */
    private File getClipThumb() {
        File f;
        int position = mView.getFrameIndex(Mode.LEFT);
        if (position >= mThumbFrameList.size()) {
            position = mThumbFrameList.size() - 1;
        }
        f = new File(FileUtils.getImageCacheFolder(getContext()), UUID.randomUUID().toString() + ".jpg");
        Bitmap bmp = mThumbFrameList.get(position);
        if (bmp.isRecycled()) {
            bmp = mView.getThumbCache(position);
        }
        BitmapUtils.saveBitmapToSdcard(f.getAbsolutePath(), bmp, 100);
        return f;
    }

    /**
     * Only a non-empty range is saved; otherwise nothing happens and the view stays open. The bean
     * passed to the constructor is updated in place with millisecond indices and duration, then
     * handed back to the view.
     */
    public void onDone() {
        long start = getStartSeekIndex();
        long end = getEndSeekIndex();
        if (start < end) {
            File file = getClipThumb();

            mSrcVideo.setStartSeekIndex(start);
            mSrcVideo.setEndSeekIndex(end);
            mSrcVideo.setDuration(end - start);
            mSrcVideo.setOriginalThumbPath(file.getAbsolutePath());
            mView.finishWithResult(mSrcVideo);
        }
    }

    private void preCaptureFrames() {
        LinearLayout container = mView.getFrameContainer();
        initThumbFrameSize(container);
        // Background frame is half the container width with the thumbnail's aspect ratio; a
        // 720-pixel container and 100x56 thumbs give 360x201.
        mVideoBgSize.width = (int) (1f * container.getMeasuredWidth() / 2);
        mVideoBgSize.height = (int) (1f * mVideoBgSize.width * mThumbFrameSize.height / mThumbFrameSize.width);
        mView.refreshViewAccordingThumbFramesWidth();
        mView.refreshVVAndVideoThumb(mVideoInfo);
        mView.showCreateFramesProgressDialog();

    }

    private void refreshPositionAndDurationTxt(int startPosition, int endPosition) {
        mView.showLeftPosition(startPosition);
        mView.showRightPosition(endPosition);
        int revisedDuration = endPosition - startPosition;
        mView.showSeekDuration(revisedDuration);
    }

    /**
     * Thumb height is the container height, and width follows the video's aspect ratio, with width
     * and height swapped for 90 or 270 degree rotation. At height 100, a 1920x1080 video gives
     * 177, or 56 when rotated 90.
     */
    private void initThumbFrameSize(LinearLayout container) {
        mThumbFrameSize.height = container.getMeasuredHeight();
        if (mVideoInfo.getRotate() == 90 || mVideoInfo.getRotate() == 270) {

            mThumbFrameSize.width = (int) (mThumbFrameSize.height * 1.0f
                    * mVideoInfo.getHeight() / mVideoInfo.getWidth());
        } else {
            mThumbFrameSize.width = (int) (mThumbFrameSize.height * 1.0f
                    * mVideoInfo.getWidth() / mVideoInfo.getHeight());
        }

    }


    @Override
    public void onFrame(Bitmap frame) {

        // Frames from 90 or 270 degree videos are kept as decoded; others are rotated by the
        // video's rotation before being stored and shown.
        if (mVideoInfo.getRotate() == 90 || mVideoInfo.getRotate() == 270) {
            mThumbFrameList.add(frame);
            mView.addThumb(frame, mVideoInfo);
        } else {
            Bitmap newBitmap = BitmapUtils.rotate(frame, mVideoInfo.getRotate());
            mThumbFrameList.add(newBitmap);
            mView.addThumb(newBitmap, mVideoInfo);
        }
    }

    @Override
    public void onFinished() {
        mView.cancelDialog();
        int startPosition = mSelectableSeekBarLeftPosition;
        int stopPosition = mSelectableSeekBarRightPosition;
        int allFrameNum = (int) (mVideoInfo.getDuration() * 1f / 1000 * 10f / 1000);
        mView.showSeekBar(allFrameNum, startPosition, stopPosition, mSelectableSeekBarMode);
        mView.touchSlidingSeekViewListener(this);
        refreshPositionAndDurationTxt(mSelectableSeekBarLeftPosition, mSelectableSeekBarRightPosition);
        mView.touchProgressBarListener(this, this);

    }

    private class FrameSize {
        int width;
        int height;

    }

}
