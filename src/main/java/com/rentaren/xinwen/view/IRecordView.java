/*
 * Recording screen callbacks. They switch the camera, flash, landscape and clip-deletion UI by int
 * state codes, and start and stop a record timer in pairs. They also update the clip count and
 * pass the recorded clips on through useClips.
 */
package com.rentaren.xinwen.view;

import com.rentaren.xinwen.bean.manuscript.LocalClipBean;

import java.util.ArrayList;

public interface IRecordView {
    void showCancelView(int clipCount);

    void showActionView(int cameraUseState);

    void showDelClipView(int clipType);

    void setRecordingUI();

    void needLandscape(boolean need, int cameraUseState);

    void changeFlashModeView(final int currentFlashMode);

    void startRecordTime();

    void updateClipCount(int localSize);

    void useClips(ArrayList<LocalClipBean> localClips);

    void setStopRecordUI();

    void disableUseCamera();

    void enableUseCamera();

    void stopRecordTime();
}
