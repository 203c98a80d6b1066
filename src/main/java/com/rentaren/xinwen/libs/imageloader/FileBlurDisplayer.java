/*
 * Universal Image Loader displayer that can rotate a loaded bitmap by a fixed number of degrees,
 * then blurs it with the stored context and sets the result on the target image wrapper.
 */
package com.rentaren.xinwen.libs.imageloader;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.rentaren.xinwen.utils.BitmapUtils;

public class FileBlurDisplayer implements BitmapDisplayer {

    private Context mContext;
    private final int mDegree;

    public FileBlurDisplayer(Context context, int degree) {
        this.mContext = context;
        this.mDegree = degree;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // Rotation is skipped when the degree is 0 or the bitmap is already recycled; the blur on
        // the next step runs in every case.
        if (mDegree != 0 && !bitmap.isRecycled()) {
            bitmap = BitmapUtils.rotate(bitmap, mDegree);
        }
        bitmap = BitmapUtils.blur(mContext, bitmap);
        imageAware.setImageBitmap(bitmap);
    }
}
