/*
 * Edits a single image clip: shows it scaled to the screen and lets the user rotate, crop, set a
 * duration or finish. Rotation changes only the in-memory mBitmap and sets the rotated flag.
 * cropImage, setDuration and onDone each first write a rotated bitmap to a new PNG in MEDIA_FOLDER
 * on a background thread. Back on mH's thread, the LocalClipBean from the view is then pointed at
 * that file, so the next step reads the rotated image. That clip is the shared state:
 * updateClipPath changes its path, and displayImage and doneEditImage read it back.
 */
package com.rentaren.xinwen.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.rentaren.xinwen.bean.manuscript.LocalClipBean;
import com.rentaren.xinwen.constant.CommonConstant;
import com.rentaren.xinwen.utils.BitmapUtils;
import com.rentaren.xinwen.utils.DeviceUtils;
import com.rentaren.xinwen.utils.FileUtils;
import com.rentaren.xinwen.view.IEditImageView;

import java.io.File;
import java.util.UUID;

public class EditImagePresenter extends IPresenter<IEditImageView>{
    private Context mContext;
    /**
     * True while mBitmap differs from the file at the clip path. It is cleared only after a save
     * has finished.
     */
    private boolean rotated;
    private IEditImageView mView;
    private Bitmap mBitmap;
    /**
     * Set by showCropImageView and read by onCropFinish, so a crop result can only be handled
     * after a crop was requested.
     */
    private Uri mCropOutputUri;

    /**
     * Handles no messages itself. It carries the save-completion runnables back to the thread that
     * created the presenter.
     */
    private Handler mH = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    super.handleMessage(msg);
            }
        }
    };

    public EditImagePresenter(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Loads and shows the image as soon as the view is attached.
     */
    @Override
    public void onTakeView(IEditImageView view) {
        mView = view;
        displayImage();
    }

    /**
     * Always decodes from the clip's current path, so after updateClipPath it shows the new file.
     */
    private void displayImage() {
        android.graphics.Point screenSize = DeviceUtils.getScreenSize(mContext);
        int screenWidth = screenSize.x;
        int screenHeight = screenSize.y;

        String path = mView.getOriginalLocalMedia().getOriginalLocalPath();
        // Decoded with the screen size as its bound.
        mBitmap = BitmapUtils.loadBitmap(Uri.parse(path), screenHeight, screenWidth, mContext, null);
        mView.showImage(mBitmap);
    }

    @Override
    public void unTakeView() {
        // Drops the context reference when the view detaches.
        mContext = null;
    }

    /**
     * Only the in-memory bitmap turns; the file is unchanged until a save step. Repeated calls add
     * 90 degrees each.
     */
    public void rotateImage() {
        mBitmap = BitmapUtils.rotate(mBitmap, 90);
        mView.showImage(mBitmap);
        rotated = true;
    }

    public void cropImage() {
            // The button stays disabled until the save has finished or the crop screen has been
            // requested. Both branches re-enable it.
            mView.disableCropBtn();
            if (rotated) {
                mView.showLoadingDialog();
                // Each save gets a new file name built from the current time in milliseconds.
                final String path = CommonConstant.MEDIA_FOLDER + System.currentTimeMillis() + ".png";

                new Thread(new SaveCacheImageTask(mBitmap, path, new Runnable() {
                    @Override
                    public void run() {
                        // Runs through mH after the file is written. The path update and UI calls
                        // happen on the handler's thread, and rotated is cleared because the file
                        // now matches mBitmap.
                        updateClipPath(path);
                        rotated = false;
                        mView.dismissLoadingDialog();
                        showCropImageView();
                        mView.enableCropBtn();
                    }
                })).start();
            } else {
                showCropImageView();
                mView.enableCropBtn();
            }
    }

    private void showCropImageView() {
        // A fresh random JPEG in the image cache folder receives the crop output.
        mCropOutputUri = Uri.fromFile(new File(FileUtils.getImageCacheFolder(mContext),
                UUID.randomUUID().toString() + ".jpg"));

        LocalClipBean clip = mView.getOriginalLocalMedia();
        // The crop source is the clip's current path, which after a rotate save is the new PNG.
        mView.nav2CropImageActivity(Uri.fromFile(new File(clip.getOriginalLocalPath())), mCropOutputUri);
    }

    private void updateClipPath(String newPath) {
        LocalClipBean clip = mView.getOriginalLocalMedia();
        clip.setOriginalLocalPath(newPath);
    }

    /**
     * Points the clip at the crop output and reloads the image from it.
     */
    public void onCropFinish() {
        updateClipPath(mCropOutputUri.getPath());
        displayImage();

    }

    /**
     * Same save-then-continue pattern as cropImage, ending in the duration screen with the updated
     * clip.
     */
    public void setDuration() {
            mView.disableSetDurationBtn();
            if (rotated) {
                mView.showLoadingDialog();
                final String path = CommonConstant.MEDIA_FOLDER + System.currentTimeMillis() + ".png";
                new Thread(new SaveCacheImageTask(mBitmap, path, new Runnable() {
                    @Override
                    public void run() {
                        updateClipPath(path);
                        rotated = false;
                        mView.dismissLoadingDialog();
                        mView.nav2SetImageDurationActivity(mView.getOriginalLocalMedia());
                        mView.enableSetDurationBtn();
                    }
                })).start();
            } else {
                mView.nav2SetImageDurationActivity(mView.getOriginalLocalMedia());
                mView.enableSetDurationBtn();
            }
    }

    /**
     * Same pattern again, without button toggling. It ends in doneEditImage.
     */
    public void onDone() {
            if (rotated) {
                mView.showLoadingDialog();
                final String path = CommonConstant.MEDIA_FOLDER + System.currentTimeMillis() + ".png";
                new Thread(new SaveCacheImageTask(mBitmap, path, new Runnable() {
                    @Override
                    public void run() {
                        updateClipPath(path);
                        rotated = false;
                        mView.dismissLoadingDialog();
                        doneEditImage();
                    }
                })).start();
            } else {
                doneEditImage();
            }
    }

    private void doneEditImage() {
        LocalClipBean clip = mView.getOriginalLocalMedia();
        // Width and height are read from the saved file's header. They reflect any rotation or
        // crop already written to disk.
        BitmapFactory.Options options = BitmapUtils.getImageOptions(clip.getOriginalLocalPath());
        clip.setWidth(options.outWidth);
        clip.setHeight(options.outHeight);
        mView.onDone(clip);
    }

    /**
     * Writes the bitmap on the calling thread, then hands the follow-up action to mH.
     */
    private class SaveCacheImageTask implements Runnable {
        private Bitmap mBitmap;
        private final String mPath;
        private final Runnable mAfterAction;

        public SaveCacheImageTask(Bitmap bitmap, String path, Runnable afterAction) {
            super();
            mBitmap = bitmap;
            mPath = path;
            mAfterAction = afterAction;
        }

        @Override
        public void run() {
            // Saved at quality 100. The action is posted only after the save returns.
            BitmapUtils.saveBitmapToSdcard(mPath, mBitmap, 100);
            mH.post(mAfterAction);
        }
    }
}
