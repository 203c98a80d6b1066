/*
 * Contract for a video trimming screen driven by a presenter. The presenter adds frame thumbnails
 * into the container from getFrameContainer and can fetch them again by frame index from
 * getThumbCache. The user picks a range on a SelectableRectSeekBar in a given mode. Left and right
 * positions are both displayed and written back to the bar. Playback, seeking, rotation and the
 * progress bar are driven from outside, and finishWithResult hands back the resulting list of
 * local clips.
 */
package com.rentaren.xinwen.view;

import android.graphics.Bitmap;
import android.widget.LinearLayout;

import com.miriria.widget.SelectableRectSeekBar;
import com.miriria.widget.SlidingSeekView;
import com.miriria.widget.VideoProgressBar;
import com.rentaren.xinwen.bean.manuscript.LocalClipBean;

import java.util.ArrayList;

public interface ICutVideoView {
    void showCutVideoInfo(int clipCount);

    void hideCutVideoInfo();

    void showLeftPosition(int leftPosition);

    void showRightPosition(int rightPosition);

    int getFrameIndex(SelectableRectSeekBar.Mode mode);

    void showCreateFramesProgressDialog();

    void addThumb(final Bitmap bitmap);

    void refreshViewAccordingThumbFramesWidth();

    void showSeekBar(final int max, SelectableRectSeekBar.Mode mode);

    void touchSlidingSeekViewListener(SlidingSeekView.OnProgressChangeListener listener);

    void setSelectableSeekBarLeftPosition(int leftPosition);

    void setSelectableSeekBarRightPosition(int rightPosition);

    void showSeekDuration(int seekDuration);

    void touchProgressBarListener(VideoProgressBar.OnProgressChangedListener progressChangedListener, VideoProgressBar.OnStateChangeListener stateChangeListener);

    void showThumb(final String path);

    /**
     * Takes no VideoInfo, unlike the same-named method in IEditVideoClipView.
     */
    void refreshVVAndVideoThumb();

    void seekVideo(long seek);

    void playVideo(int seekPosition);

    /**
     * Takes a start and an end rotation, unlike IEditVideoClipView, whose rotateVideoContainer takes a
     * rotation.
     */
    void rotateVideoContainer(int start, int end);

    void refreshVideoCount(int clipCount);

    LinearLayout getFrameContainer();

    void stopVideo();

    void startProgressBar(int offset, int duration);

    void stopProgressBar();

    void cancelDialog();

    void shutdown();

    void finishWithResult(ArrayList<LocalClipBean> localClips);

    Bitmap getThumbCache(int frameIndex);
}
