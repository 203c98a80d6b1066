/*
 * Universal Image Loader displayer that shows each loaded image blurred: display passes the
 * decoded bitmap and the stored context to BitmapUtils.blur and sets the returned bitmap on the
 * target image wrapper.
 */
package com.rentaren.xinwen.libs.imageloader;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.rentaren.xinwen.utils.BitmapUtils;

public class BlurDisplayer implements BitmapDisplayer {

    private Context mContext;

    public BlurDisplayer(Context context) {
        this.mContext = context;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        imageAware.setImageBitmap(BitmapUtils.blur(mContext, bitmap));
    }
}
