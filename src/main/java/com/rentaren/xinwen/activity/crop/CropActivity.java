/*
 * Lets the user pick a rectangle of an image file and saves that area to a second file. After the
 * views are bound, the source is decoded at a reduced size and given to CropImageView. That view
 * fits the bitmap into itself and keeps a crop frame in view coordinates. When Done is tapped, the
 * frame is converted back to bitmap pixels and that region is copied and written to the output
 * path. Success returns RESULT_OK and finishes; failure shows a toast and leaves the screen open.
 */
package com.rentaren.xinwen.activity.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.rentaren.xinwen.R;
import com.rentaren.xinwen.base.BaseActivity;
import com.rentaren.xinwen.interfaces.IRightButton;
import com.rentaren.xinwen.utils.BitmapUtils;
import com.rentaren.xinwen.utils.ToastUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 图片裁剪：显示 mSourceUri 的图片和可拖动、可拉伸的裁剪框，完成时把裁剪结果以 JPEG 写到
 * mOutputUri 并返回 RESULT_OK；返回键或标题栏返回为 RESULT_CANCELED。
 */
@EActivity(R.layout.activity_crop)
public class CropActivity extends BaseActivity implements IRightButton {

    /**
     * 解码时图片长边的上限
     */
    private static final int MAX_IMAGE_SIZE = 2048;

    @Extra
    Uri mSourceUri;

    @Extra
    Uri mOutputUri;

    @ViewById
    CropImageView cropImageView;

    private Bitmap mBitmap;

    @AfterViews
    void initViews() {
        setTextTitle(R.string.title_crop, null, this);
        setTitleBarBackgroundResource(android.R.color.black);
        // Both the view and onDone use this downsampled bitmap, so crop coordinates refer to it
        // and not to the full-size file.
        mBitmap = decodeBitmap(mSourceUri.getPath());
        cropImageView.setImageBitmap(mBitmap);
    }

    private Bitmap decodeBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // The sample size doubles until the longer side divided by it is at most 2048: a 5000 by
        // 3000 image tries 1 and 2, settles on 4, and decodes at 1250 by 750. An unreadable file
        // leaves the bounds at -1, so the loop never runs and the second decode returns null.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_IMAGE_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    public void invokeRight(TextView right, TextView right1) {
        right.setTextColor(getResources().getColor(R.color.text_color_white));
        right.setText(R.string.action_done);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDone();
            }
        });
    }

    private void onDone() {
        Rect rect = cropImageView.getCropRect();
        Bitmap cropped = Bitmap.createBitmap(mBitmap, rect.left, rect.top, rect.width(), rect.height());
        if (BitmapUtils.saveBitmapToSdcard(mOutputUri.getPath(), cropped, 90)) {
            setResult(RESULT_OK);
            finish();
        } else {
            // The result stays unset after a failed save, so the user can try again.
            ToastUtils.showToast(this, R.string.toast_save_failed);
        }
    }

    /**
     * 按比例居中显示图片，裁剪框初始为居中的正方形；拖动框内移动，拖动边或角改变大小
     */
    public static class CropImageView extends View {
        private Bitmap mBitmap;
        private final RectF mImageRect = new RectF();
        private final RectF mCropRect = new RectF();
        private final Paint mFramePaint = new Paint();
        private final Paint mShadowPaint = new Paint();
        /**
         * 24 dp in pixels: the reach within which a touch grabs an edge; twice this value is the
         * smallest side the frame may have.
         */
        private final float mTouchSlop;
        /**
         * Set on ACTION_DOWN; one horizontal and one vertical edge flag may both be set, which
         * makes a corner drag.
         */
        private boolean mMoving, mDragLeft, mDragTop, mDragRight, mDragBottom;
        private float mLastX, mLastY;

        public CropImageView(Context context, AttributeSet attrs) {
            super(context, attrs);
            mTouchSlop = 24 * getResources().getDisplayMetrics().density;
            mFramePaint.setStyle(Paint.Style.STROKE);
            mFramePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
            mFramePaint.setColor(Color.WHITE);
            mShadowPaint.setColor(0x99000000);
        }

        public void setImageBitmap(Bitmap bitmap) {
            mBitmap = bitmap;
            layoutImage();
            invalidate();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // A size change also discards any frame the user has adjusted.
            layoutImage();
        }

        /**
         * Fits the bitmap into the view with its aspect ratio kept and centers it, then resets the
         * frame to a centered square with sides of 80% of the shorter displayed side. It does
         * nothing until both a bitmap and a nonzero size are known. Example: a 2000 by 1000 bitmap
         * in a 1080 by 1920 view gets scale 0.54, image rect 0,690–1080,1230 and frame
         * 324,744–756,1176.
         */
        private void layoutImage() {
            if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
                return;
            }
            float scale = Math.min(getWidth() / (float) mBitmap.getWidth(), getHeight() / (float) mBitmap.getHeight());
            float width = mBitmap.getWidth() * scale;
            float height = mBitmap.getHeight() * scale;
            mImageRect.set((getWidth() - width) / 2, (getHeight() - height) / 2, (getWidth() + width) / 2, (getHeight() + height) / 2);
            float half = Math.min(width, height) * 0.4f;
            mCropRect.set(mImageRect.centerX() - half, mImageRect.centerY() - half, mImageRect.centerX() + half, mImageRect.centerY() + half);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (mBitmap == null) {
                return;
            }
            canvas.drawBitmap(mBitmap, null, mImageRect, null);
            // 裁剪框外的部分加上阴影
            canvas.drawRect(mImageRect.left, mImageRect.top, mImageRect.right, mCropRect.top, mShadowPaint);
            // The top and bottom bands span the full width, and the side bands only the rows
            // between them, so no area is darkened twice.
            canvas.drawRect(mImageRect.left, mCropRect.bottom, mImageRect.right, mImageRect.bottom, mShadowPaint);
            canvas.drawRect(mImageRect.left, mCropRect.top, mCropRect.left, mCropRect.bottom, mShadowPaint);
            canvas.drawRect(mCropRect.right, mCropRect.top, mImageRect.right, mCropRect.bottom, mShadowPaint);
            canvas.drawRect(mCropRect, mFramePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Each edge counts only when the touch is near it and also within the frame's
                    // extent, widened by the slop, on the other axis.
                    boolean inX = x > mCropRect.left - mTouchSlop && x < mCropRect.right + mTouchSlop;
                    boolean inY = y > mCropRect.top - mTouchSlop && y < mCropRect.bottom + mTouchSlop;
                    mDragLeft = inY && Math.abs(x - mCropRect.left) < mTouchSlop;
                    // When the frame is narrow enough that both sides are in reach, left wins over
                    // right, and top likewise wins over bottom.
                    mDragRight = inY && !mDragLeft && Math.abs(x - mCropRect.right) < mTouchSlop;
                    mDragTop = inX && Math.abs(y - mCropRect.top) < mTouchSlop;
                    mDragBottom = inX && !mDragTop && Math.abs(y - mCropRect.bottom) < mTouchSlop;
                    // A touch outside the frame that grabs no edge changes nothing until the next
                    // ACTION_DOWN.
                    mMoving = !(mDragLeft || mDragRight || mDragTop || mDragBottom) && mCropRect.contains(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = x - mLastX;
                    float dy = y - mLastY;
                    float minSize = mTouchSlop * 2;
                    if (mMoving) {
                        // The offset is clamped to the gaps to the image edges: with a frame left
                        // of 324 and an image left of 0, a dx of -400 becomes -324.
                        mCropRect.offset(clamp(dx, mImageRect.left - mCropRect.left, mImageRect.right - mCropRect.right),
                                clamp(dy, mImageRect.top - mCropRect.top, mImageRect.bottom - mCropRect.bottom));
                    }
                    if (mDragLeft) {
                        // Each dragged edge stays inside the image and at least minSize (48 dp)
                        // from the opposite edge.
                        mCropRect.left = clamp(mCropRect.left + dx, mImageRect.left, mCropRect.right - minSize);
                    }
                    if (mDragRight) {
                        mCropRect.right = clamp(mCropRect.right + dx, mCropRect.left + minSize, mImageRect.right);
                    }
                    if (mDragTop) {
                        mCropRect.top = clamp(mCropRect.top + dy, mImageRect.top, mCropRect.bottom - minSize);
                    }
                    if (mDragBottom) {
                        mCropRect.bottom = clamp(mCropRect.bottom + dy, mCropRect.top + minSize, mImageRect.bottom);
                    }
                    invalidate();
                    break;
            }
            mLastX = x;
            mLastY = y;
            // Returning true for ACTION_DOWN is what makes Android deliver the later move events
            // to this view.
            return true;
        }

        private static float clamp(float value, float min, float max) {
            return Math.max(min, Math.min(max, value));
        }

        /**
         * 裁剪框对应的原图区域
         */
        public Rect getCropRect() {
            // One width-based scale serves both axes because the fit keeps the aspect ratio. In
            // the layout example the scale is 2000/1080, and the frame 324,744–756,1176 maps to
            // bitmap pixels 600,100–1400,900.
            float scale = mBitmap.getWidth() / mImageRect.width();
            // Rounding can step a pixel past the bitmap, so the edges are clamped to its bounds,
            // as createBitmap requires.
            int left = Math.max(0, Math.round((mCropRect.left - mImageRect.left) * scale));
            int top = Math.max(0, Math.round((mCropRect.top - mImageRect.top) * scale));
            int right = Math.min(mBitmap.getWidth(), Math.round((mCropRect.right - mImageRect.left) * scale));
            int bottom = Math.min(mBitmap.getHeight(), Math.round((mCropRect.bottom - mImageRect.top) * scale));
            return new Rect(left, top, right, bottom);
        }
    }
}
