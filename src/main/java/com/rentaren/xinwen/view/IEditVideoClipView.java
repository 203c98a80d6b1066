/*
 * Contract for editing one video clip. It is close to ICutVideoView, but finishWithResult returns
 * a single LocalClipBean instead of a list. Each thumbnail arrives together with the VideoInfo it
 * came from. The range seek bar gets its maximum and both handle positions in one call. Playback,
 * seeking, rotation and the progress bar are driven by the presenter.
 */
package com.rentaren.xinwen.view;

import android.graphics.Bitmap;
import android.widget.LinearLayout;

import com.miriria.widget.SelectableRectSeekBar;
import com.miriria.widget.SlidingSeekView;
import com.miriria.widget.VideoProgressBar;
import com.yo.thing.ffmpeglib.VideoInfo;
import com.rentaren.xinwen.bean.manuscript.LocalClipBean;

public interface IEditVideoClipView {
    /**
     * Receives the VideoInfo with each bitmap, which ICutVideoView's addThumb does not.
     */
    void addThumb(final Bitmap bitmap, VideoInfo videoInfo);

    void showThumb(final String path);

    void finishWithResult(LocalClipBean result);

    void playVideo(int seekPosition);

    void seekVideo(long seek);

    void showSeekDuration(int seekDuration);

    void showLeftPosition(int leftPosition);

    void showRightPosition(int rightPosition);

    /**
     * The three int values come before the mode: max, left position, then right position.
     */
    void showSeekBar(final int max, final int left, final int right, SelectableRectSeekBar.Mode mode);

    void touchSlidingSeekViewListener(SlidingSeekView.OnProgressChangeListener listener);

    void touchProgressBarListener(VideoProgressBar.OnProgressChangedListener progressChangedListener, VideoProgressBar.OnStateChangeListener stateChangeListener);

    void stopProgressBar();

    void startProgressBar(int offset, int duration);

    /**
     * Takes a rotation, whereas ICutVideoView's version takes a start and an end rotation.
     */
    void rotateVideoContainer(int rotation);

    void shutdown();

    void stopVideo();

    public void showCreateFramesProgressDialog();

    void setSelectableSeekBarLeftPosition(int leftPosition);

    void setSelectableSeekBarRightPosition(int rightPosition);

    /**
     * Takes the VideoInfo, unlike ICutVideoView's version, which takes no arguments.
     */
    void refreshVVAndVideoThumb(VideoInfo videoInfo);

    void refreshViewAccordingThumbFramesWidth();

    void cancelDialog();

    LinearLayout getFrameContainer();

    int getFrameIndex(SelectableRectSeekBar.Mode mode);

    Bitmap getThumbCache(int frameIndex);
}
