/*
 * Lets the user rotate, crop and set a display duration for one local image clip, acting as the
 * view for EditImagePresenter, which holds the editing logic. The presenter is created and
 * attached in init and detached in onDestroy. In between, it calls the nav2 methods to open the
 * crop or duration screen, and onActivityResult passes their outcomes back to it. The result stays
 * RESULT_CANCELED unless onDone(LocalClipBean) runs, which returns the edited clip under
 * EXTRA_EDITED_IMAGE and finishes.
 */
package com.rentaren.xinwen.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.miriria.widget.CustomProgress;
import com.rentaren.xinwen.R;
import com.rentaren.xinwen.activity.crop.CropActivity_;
import com.rentaren.xinwen.base.BaseActivity;
import com.rentaren.xinwen.bean.manuscript.LocalClipBean;
import com.rentaren.xinwen.interfaces.IRightButton;
import com.rentaren.xinwen.presenter.EditImagePresenter;
import com.rentaren.xinwen.view.IEditImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_edit_image)
public class EditImageActivity extends BaseActivity implements IRightButton, IEditImageView {

    public final static String EXTRA_EDITED_IMAGE = "edited_image";
    public final static int REQUEST_CUT_IMAGE = 1000;
    public final static int REQUEST_SET_DURATION = 1001;
    @ViewById(R.id.img_media_thumb)
    ImageView mThumbImg;
    @Extra
    LocalClipBean mLocalImageInfo;

    @ViewById(R.id.btn_crop)
    ImageButton mCropBtn;

    private EditImagePresenter mPresenter;

    @AfterViews
    void init() {
        // The activity itself is passed as the third argument, which it satisfies as an
        // IRightButton.
        setTextTitle(null, null, this);
        setTitleBarBackgroundResource(android.R.color.black);
        // Set up front so that any exit that skips onDone(LocalClipBean) reports no edit to the
        // caller.
        setResult(RESULT_CANCELED);
        mPresenter = new EditImagePresenter(this);
        mPresenter.onTakeView(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a loading dialog still on screen so it does not outlive the activity.
        if (!CustomProgress.isDismiss()) {
            CustomProgress.close();
        }
        // Detaches this view from the presenter.
        mPresenter.unTakeView();
    }

    @Override
    public void invokeRight(TextView right, TextView rightTwo) {
        right.setTextColor(getResources().getColor(R.color.text_color_white));
        right.setText(R.string.action_done);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The done button only notifies the presenter, which decides what to return
                // through onDone(LocalClipBean).
                mPresenter.onDone();
            }
        });
    }

    @Override
    public void showImage(Bitmap bitmap) {
        mThumbImg.setImageBitmap(bitmap);
    }

    @Override
    public LocalClipBean getOriginalLocalMedia() {
        return mLocalImageInfo;
    }

    @Override
    public void nav2CropImageActivity(Uri src, Uri dst) {
        // The crop outcome comes back to onActivityResult under REQUEST_CUT_IMAGE.
        CropActivity_.intent(this).mSourceUri(src).mOutputUri(dst).startForResult(REQUEST_CUT_IMAGE);
    }

    @Override
    public void nav2SetImageDurationActivity(LocalClipBean media) {
        // The chosen duration comes back to onActivityResult under REQUEST_SET_DURATION.
        SetImageDurationActivity_.intent(this).mMediaSource(media).startForResult(REQUEST_SET_DURATION);
    }

    @Override
    public void onDone(LocalClipBean clipBean) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_EDITED_IMAGE, clipBean);
        // Replaces the cancelled result set in init, so the caller receives the clip.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void showLoadingDialog() {
        CustomProgress.show(this, getString(R.string.text_loading), false, null);
    }

    @Override
    public void dismissLoadingDialog() {
        CustomProgress.close();
    }

    @Override
    public void disableCropBtn() {
        mCropBtn.setEnabled(false);
    }

    @Override
    public void enableCropBtn() {
        mCropBtn.setEnabled(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The presenter is told only about a successful crop; a cancelled crop leaves everything
        // unchanged.
        if (requestCode == REQUEST_CUT_IMAGE) {
            if (resultCode == RESULT_OK) {
                mPresenter.onCropFinish();
            }
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_SET_DURATION) {
            // Replaces the held clip with the one carrying the new duration, so later
            // getOriginalLocalMedia calls return the updated clip.
            mLocalImageInfo = (LocalClipBean) data.getSerializableExtra(SetImageDurationActivity.EXTRA_CLIP_WITH_DURATION);
        }
    }

    @Click(R.id.btn_rotate)
    void onRotate() {
        mPresenter.rotateImage();
    }

    @Click(R.id.btn_crop)
    void onCrop() {
        mPresenter.cropImage();
    }

    @Click(R.id.btn_set_duration)
    void onSetDuration() {
        mPresenter.setDuration();
    }

    @ViewById(R.id.btn_rotate)
    ImageButton mRotateBtn;

    @ViewById(R.id.btn_set_duration)
    ImageButton mSetDurationBtn;

    @Override
    public void disableSetDurationBtn() {
        mSetDurationBtn.setEnabled(false);
    }

    @Override
    public void enableSetDurationBtn() {
        mSetDurationBtn.setEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the presenter just like the done button, so leaving this way can still
        // return an edited result.
        mPresenter.onDone();
    }
}
