/*
 * Camera screen for taking photos and recording video clips, acting as the view side of
 * RecordPresenter. Click handlers forward to the presenter, which calls back through the
 * IRecordView methods to switch the UI between idle, recording, photo or video mode and a
 * landscape prompt, and to report the clip count. A Chronometer times each recording and
 * re-enables the capture button once it reads "00:02". The collected clips are returned to the
 * caller as a result when the flag extra is set, or handed to CreateManuscriptActivity_ otherwise.
 * Lifecycle callbacks stop and restart the preview and release the recorder and camera.
 */
package com.rentaren.xinwen.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miriria.widget.interfaces.ConfirmCallBack;
import com.miriria.widget.utils.DialogUtils;
import com.rentaren.xinwen.R;
import com.rentaren.xinwen.base.BaseActivity;
import com.rentaren.xinwen.bean.manuscript.LocalClipBean;
import com.rentaren.xinwen.libs.album.SelectImgAndVideoActivity;
import com.rentaren.xinwen.presenter.RecordPresenter;
import com.rentaren.xinwen.utils.LogUtils;
import com.rentaren.xinwen.view.IRecordView;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_record_video)
public class RecordVideoActivity extends BaseActivity implements IRecordView, Chronometer.OnChronometerTickListener {
    /**
     * Extra key under which useClips returns the LocalClipBean list to the calling screen.
     */
    public static final String CLIPS_DATA_EXTRA = "clips_data";

    @ViewById
    SurfaceView sfPreview;

    @ViewById
    RelativeLayout rlAction,rlRecordAction,rlRecordTime,rlRecordView,rlShouldLandscape;

    @ViewById
    Chronometer cmTimer;

    @ViewById
    ImageView ivSwitchFunc,  ivDelNewClip, ivUseClips,ivResetCamera,ivFlashLight;

    @ViewById
    TextView tvUseCamera, tvCancelUseCamera;

    /**
     * A non-empty flag means the screen was opened for a result, so clips go back to the caller; a
     * null or empty flag starts a new manuscript instead.
     */
    @Extra
    String flag;
    //录像presenter
    private RecordPresenter  recordPresenter;
    /**
     * Seconds counter in the form that FormatMiss takes; resetCtTimer sets it back to 0.
     */
    int miss = 0;

    @AfterViews
    void initViews() {
        // The presenter gets both the context and this view, and must exist before the surface
        // holder is handed to it.
        recordPresenter = new RecordPresenter(this, this);
        recordPresenter.initSurfaceHolder(sfPreview);
        initChronometer();
    }

    /**
     * 初始化计时器
     */
    private void initChronometer() {
        cmTimer.setOnChronometerTickListener(this);
        // With "%s" the chronometer shows its elapsed text unchanged, which is the plain MM:SS
        // string that onChronometerTick compares against.
        cmTimer.setFormat("%s");
    }

    @Click
    void ivSwitchFunc() {
        if (recordPresenter != null) {
            recordPresenter.switchCameraFunc();
        }
    }

    @Click
    void tvUseCamera() {
        if (recordPresenter != null) {
            recordPresenter.useCamera();
        }
    }
    @Click
    void tvCancelUseCamera(){
        // Unlike the other handlers there is no null check here, so this relies on initViews
        // having created the presenter.
        recordPresenter.cancelRecord();
    }

    @Click
    void ivFlashLight(){
        if (recordPresenter != null) {
            recordPresenter.flashLightAction();
        }
    }
    @Click
    void ivResetCamera(){
        if (recordPresenter != null) {
            recordPresenter.switchCamera();
        }
    }
    @Click
    void ivUseClips(){
        if (recordPresenter != null){
            recordPresenter.useClipsCreateDraft();
        }
    }
    @Click
    void ivDelNewClip(){
        if (recordPresenter != null){
            recordPresenter.delNewClip();
        }
    }

    @Override
    public void setRecordingUI() {
        // The start icon becomes a stop icon and the count text is cleared, so while recording the
        // button acts only as a stop control.
        tvUseCamera.setBackgroundDrawable(getResources().getDrawable(R.mipmap.icon_stop_record));
        tvUseCamera.setText("");
        rlAction.setVisibility(View.INVISIBLE);
        rlRecordAction.setBackgroundColor(Color.TRANSPARENT);
        ivSwitchFunc.setVisibility(View.INVISIBLE);
        // The use and delete buttons are hidden only if they are showing, so a hidden or gone
        // state is kept.
        if (ivUseClips.getVisibility() == View.VISIBLE) {
            ivUseClips.setVisibility(View.INVISIBLE);
        }
        if (ivDelNewClip.getVisibility() == View.VISIBLE) {
            ivDelNewClip.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setStopRecordUI() {
        tvUseCamera.setBackgroundDrawable(getResources().getDrawable(R.mipmap.icon_start_record));
        rlAction.setVisibility(View.VISIBLE);
        // Restores the half-transparent bar that setRecordingUI made transparent, and shows the
        // clip buttons again.
        rlRecordAction.setBackgroundColor(getResources().getColor(R.color.color_half_alpha));
        ivSwitchFunc.setVisibility(View.VISIBLE);
        ivUseClips.setVisibility(View.VISIBLE);
        ivDelNewClip.setVisibility(View.VISIBLE);
    }

    private void resetCtTimer() {
        // Resets the display together with the seconds counter.
        cmTimer.setText("00:00:00");
        miss = 0;
    }

    @Override
    public void needLandscape(boolean isLandscape, int cameraUseState) {
        // In the landscape prompt state every control row is gone and only the prompt is visible.
        if (isLandscape) {
            rlRecordAction.setVisibility(View.GONE);
            rlShouldLandscape.setVisibility(View.VISIBLE);
            rlRecordTime.setVisibility(View.GONE);
            rlAction.setVisibility(View.GONE);
        } else {
            rlShouldLandscape.setVisibility(View.GONE);
            rlRecordAction.setVisibility(View.VISIBLE);
            // 0: 录像, 1: 拍照
            if (cameraUseState == RecordPresenter.USE_CAMERA_RECORD_VIDEO) {
                rlRecordTime.setVisibility(View.VISIBLE);
            } else if (cameraUseState == RecordPresenter.USE_CAMERA_TAKE_PHOTO){
                rlRecordTime.setVisibility(View.GONE);
            }
            rlAction.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void startRecordTime() {
        // The base is set to the current elapsed time so each recording counts from 00:00.
        cmTimer.setBase(SystemClock.elapsedRealtime());
        cmTimer.start();
    }

    @Override
    public void stopRecordTime() {
        cmTimer.stop();
    }

    @Override
    public void showActionView(int cameraAction) {
        // Photo mode greys the capture button and hides the timer, and the switch icon then offers
        // recording; video mode does the reverse. An unknown value changes nothing.
        if (cameraAction == RecordPresenter.USE_CAMERA_TAKE_PHOTO) {
            rlRecordTime.setVisibility(View.INVISIBLE);
            tvUseCamera.setBackgroundDrawable(getResources().getDrawable(R.mipmap.icon_unuse_camera));
            tvUseCamera.setTextColor(getResources().getColor(R.color.color_dark_gray1));
            ivSwitchFunc.setImageResource(R.mipmap.icon_switch_record);
        } else if (cameraAction == RecordPresenter.USE_CAMERA_RECORD_VIDEO) {
            rlRecordTime.setVisibility(View.VISIBLE);
            tvUseCamera.setBackgroundDrawable(getResources().getDrawable(R.mipmap.icon_start_record));
            tvUseCamera.setTextColor(Color.WHITE);
            ivSwitchFunc.setImageResource(R.mipmap.icon_switch_capture);
        }
    }

    @Override
    public void changeFlashModeView(int flashMode) {
        // 0: 关闭, 1: 开启, 2: 自动
        if (flashMode == RecordPresenter.FLASH_MODE_OFF) {
            ivFlashLight.setImageResource(R.mipmap.icon_flash_off);
        } else if (flashMode == RecordPresenter.FLASH_MODE_AUTO) {
            ivFlashLight.setImageResource(R.mipmap.icon_flash_auto);
        } else if (flashMode == RecordPresenter.FLASH_MODE_ON) {
            ivFlashLight.setImageResource(R.mipmap.icon_flash_on);
        }
    }

    @Override
    public void updateClipCount(int count) {
        // A positive count is shown on the capture button and the use and delete buttons are
        // revealed; e.g. 3 clips shows "3". Zero or less clears the text and hides both buttons.
        if (count > 0) {
            tvUseCamera.setText(String.valueOf(count));
            if (ivUseClips.getVisibility() == View.GONE || ivUseClips.getVisibility() == View.INVISIBLE) {
                ivUseClips.setVisibility(View.VISIBLE);
            }
            if (ivDelNewClip.getVisibility() == View.GONE || ivDelNewClip.getVisibility() == View.INVISIBLE) {
                ivDelNewClip.setVisibility(View.VISIBLE);
            }
        } else {
            tvUseCamera.setText("");
            ivUseClips.setVisibility(View.INVISIBLE);
            ivDelNewClip.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showCancelView(int type) {
        // type is not read; every cancel closes the screen.
        finish();
    }


    @Override
    public void useClips(ArrayList<LocalClipBean> datas) {
        if (!TextUtils.isEmpty(flag)) {
            Intent intent = new Intent(this, SelectImgAndVideoActivity.class);
            intent.putExtra(CLIPS_DATA_EXTRA, datas);
            // The result is set before finish so the calling screen receives RESULT_OK with the
            // clips under CLIPS_DATA_EXTRA.
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // finish follows the start, so back from the manuscript screen does not return to the
            // camera.
            CreateManuscriptActivity_.intent(this).mLocalClips(datas).start();
            finish();
        }
    }

    /**
     * 显示删除片段对话框
     *
     * @param type <ul>
     *             <li>1表示为图片clip</li>
     *             <li>其他表示为视频clip</li>
     *             </ul>
     */
    @Override
    public void showDelClipView(int type) {
        String noticeStr;
        // type only picks the warning text; the clip is removed only when the user confirms,
        // through confirmDelClip, and cancel leaves it in place.
        if (type == LocalClipBean.TYPE_IMAGE) {
            noticeStr = getResources().getString(R.string.notice_abandon_image_clip);

        } else {
            noticeStr = getResources().getString(R.string.notice_abandon_video_clip);
        }
        DialogUtils.showConfirmDialog(this, noticeStr, true, new ConfirmCallBack() {
            @Override
            public void onConfirm() {
                recordPresenter.confirmDelClip();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void disableUseCamera() {
        tvUseCamera.setEnabled(false);
    }

    @Override
    public void enableUseCamera() {
        tvUseCamera.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The recorder is released before the camera it records from.
        if (recordPresenter != null) {
            recordPresenter.releaseMediaRecorder();
            recordPresenter.releaseCamera();
        }
    }

    @Override
    public void onChronometerTick(Chronometer chronometer) {
        LogUtils.e(TAG, "TIME = " + chronometer.getText());
        // For recordings under an hour the chronometer text reads MM:SS, so this matches once two
        // seconds have passed; from then on the capture button, which the presenter can disable
        // through disableUseCamera, is enabled again.
        if ("00:02".equals(chronometer.getText().toString())) {
            enableUseCamera();
        }
    }

    /**
     * Splits a count of seconds into hours, minutes and seconds, padding each to two digits; e.g.
     * 3725 gives 3725/3600 = 1, then 125/60 = 2, then 125%60 = 5, so "01:02:05". Hours above 99
     * simply take more digits.
     */
    public String FormatMiss(int miss) {
        LogUtils.e(TAG, "miss == " + miss);
        String hh, mm, ss;
        if (miss / 3600 > 9) {
            hh = "" + miss / 3600;
        } else {
            hh = "0" + miss / 3600;
        }

        if (miss % 3600 / 60 > 9) {
            mm = "" + miss % 3600 / 60;
        } else {
            mm = "0" + miss % 3600 / 60;
        }

        if (miss % 3600 % 60 > 9) {
            ss = "" + miss % 3600 % 60;
        } else {
            ss = "0" + miss % 3600 % 60;
        }
        return hh + ":" + mm + ":" + ss;
    }

    @Override
    protected void onPause() {
        super.onPause();
        //停止预览
        recordPresenter.stopPreview();
    }

    @Override
    protected void onResume() {
        super.onResume();
        recordPresenter.restartPreview();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; cancellation goes through
        // the presenter, which can close it through showCancelView.
        recordPresenter.cancelRecord();
    }
}
