/*
 * View for editing one image clip. It shows the bitmap, switches the crop and duration buttons,
 * opens the crop and duration screens, and returns the edited clip through onDone.
 */
package com.rentaren.xinwen.view;

import android.graphics.Bitmap;
import android.net.Uri;

import com.rentaren.xinwen.bean.manuscript.LocalClipBean;

public interface IEditImageView {
    void showImage(Bitmap bitmap);

    LocalClipBean getOriginalLocalMedia();

    void disableCropBtn();

    void disableSetDurationBtn();

    void enableCropBtn();

    void enableSetDurationBtn();

    void nav2CropImageActivity(Uri originalUri, Uri destUri);

    void showLoadingDialog();

    void dismissLoadingDialog();

    void nav2SetImageDurationActivity(LocalClipBean originalLocalMedia);

    void onDone(LocalClipBean result);
}
