/*
 * Lets the user choose how long an image clip, passed in as an extra, is displayed, showing its
 * thumbnail above a seek bar. The clip is returned to the caller only when confirmed. The result
 * is preset to cancelled, so leaving any other way reports no clip; onDone replaces it with OK and
 * the clip under EXTRA_CLIP_WITH_DURATION. The seek bar listener writes every progress change
 * straight into the clip, so the clip holds the latest choice.
 */
package com.rentaren.xinwen.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.miriria.widget.DurationSeekBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.rentaren.xinwen.R;
import com.rentaren.xinwen.base.BaseActivity;
import com.rentaren.xinwen.bean.manuscript.LocalClipBean;
import com.rentaren.xinwen.libs.imageloader.ImageLoaderUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_set_image_duration)
public class SetImageDurationActivity extends BaseActivity {
    public static final String EXTRA_CLIP_WITH_DURATION = "clip_with_duration";

    private static final String SUFFIX = "s";

    @Extra
    LocalClipBean mMediaSource;

    @ViewById(R.id.seek_duration)
    DurationSeekBar mDurationSeek;

    @ViewById(R.id.img_media_thumb)
    ImageView mThumbImg;

    @AfterViews
    void init() {
        // Default outcome for the back key or the cancel button; onDone overwrites it.
        setResult(Activity.RESULT_CANCELED, new Intent());
        // RGB_565 and sampled decoding keep the thumbnail bitmap small; it is cached both in
        // memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheOnDisk(true).cacheInMemory(true).build();
        ImageLoaderUtils.displayImageForIv(mThumbImg, ImageDownloader.Scheme.FILE
                .wrap(mMediaSource.getOriginalLocalPath()), options);

        // seek bar values are tenths of a second, durations are milliseconds
        mDurationSeek
                .setOnProgressChangeListener(new DurationSeekBar.OnProgressChangeListener() {

                    @Override
                    public void beforeProgressChanged(DurationSeekBar seekBar,
                            int min, int max, int progress) {
                        // The end labels use integer division, so a max of 105 reads "10s", while
                        // the progress label keeps one decimal, so 25 reads "2.5s".
                        seekBar.setTextMin(min / 10 + SUFFIX);
                        seekBar.setTextMax(max / 10 + SUFFIX);
                        seekBar.setTextProgress(progress * 1.0f / 10.0f
                                + SUFFIX);
                    }

                    @Override
                    public void onProgressChanged(DurationSeekBar seekBar,
                            int progress, boolean fromUser) {
                        // Progress in tenths of a second times 100 gives milliseconds, so 25 is
                        // stored as 2500.
                        mMediaSource.setDuration(progress * 100);
                    }
                });

        // The cast applies before the division, which truncates, so a 3050 ms clip starts the bar
        // at 30.
        mDurationSeek.setProgress((int)mMediaSource.getDuration() / 100);
    }

    @Click(R.id.tv_ok)
    void onDone() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_CLIP_WITH_DURATION, mMediaSource);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Click(R.id.tv_cancel)
    void onCancel() {
        finish();
    }
}
