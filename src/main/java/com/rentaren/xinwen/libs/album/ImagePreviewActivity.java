/*
 * Shows one LocalMediaInfo passed as an intent extra, either as a zoomable image or as a playing
 * video, and closes itself when there is nothing to show; AndroidAnnotations injects the extra and
 * both views before initView runs.
 */
package com.rentaren.xinwen.libs.album;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.VideoView;

import com.miriria.widget.TouchImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.rentaren.xinwen.R;
import com.rentaren.xinwen.base.BaseActivity;
import com.rentaren.xinwen.libs.imageloader.ImageLoaderUtils;
import com.rentaren.xinwen.utils.BitmapUtils;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
* Desc: 图片查看
*/
@EActivity(R.layout.activity_image_preview)
public class ImagePreviewActivity extends BaseActivity {

    /**
     * Null when the starting intent carries no such extra, in which case initView finishes the
     * activity.
     */
    @Extra
    LocalMediaInfo mediaInfo;

    @ViewById(R.id.vv_preview_video)
    VideoView mVideoView;

    @ViewById(R.id.iv_preview_img)
    TouchImageView touchImageView;

    @AfterViews
    void initView() {
        setTextTitle(R.string.title_activity_image_preview);

        if (mediaInfo != null) {
            // Any mimeType other than MIME_TYPE_IMAGE is handled as a video.
            if (mediaInfo.mimeType == LocalMediaInfo.MIME_TYPE_IMAGE) {
                touchImageView.setVisibility(View.VISIBLE);
                mVideoView.setVisibility(View.GONE);

                ImageLoaderUtils.displayImageForIv(touchImageView, ImageDownloader.Scheme.FILE.wrap(mediaInfo.dataPath), new DisplayImageOptions.Builder()
                        .cacheOnDisk(true)
                        .preProcessor(new BitmapProcessor() {
                            @Override
                            public Bitmap process(Bitmap bitmap) {
                                int degree = BitmapUtils.getExifOrientation(mediaInfo.dataPath);
                                // A zero EXIF orientation keeps the loaded bitmap; otherwise
                                // BitmapUtils.decodeFromPath produces a new one at the loaded
                                // bitmap's width and height.
                                if (degree != 0) {
                                    return BitmapUtils.decodeFromPath(mediaInfo.dataPath, bitmap.getWidth(), bitmap.getHeight(), null, true);
                                }
                                return bitmap;
                            }
                        })
                        .cacheInMemory(true)
                        .build());
            } else {
                mVideoView.setVisibility(View.VISIBLE);
                touchImageView.setVisibility(View.GONE);

                File file = new File(mediaInfo.dataPath);
                // A video whose file is gone closes the screen instead of starting playback.
                if (file.exists()) {
                    mVideoView.setVideoPath(mediaInfo.dataPath);
                    mVideoView.start();
                } else {
                    finish();
                }
            }
        } else {
            finish();
        }
    }
}
