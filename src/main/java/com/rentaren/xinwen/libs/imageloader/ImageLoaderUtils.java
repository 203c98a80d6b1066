/*
 * Thin wrapper over the Universal Image Loader singleton with two shared option sets;
 * initImageLoader must run once before any display call, since the singleton needs a configuration
 * first.
 */
package com.rentaren.xinwen.libs.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.rentaren.xinwen.R;

/**
 * 图片加载工具类（Universal Image Loader）
 */
public class ImageLoaderUtils {

    /**
     * Memory and disk caching with no placeholder images, built once and shared by every call that
     * does not pass its own options.
     */
    private static final DisplayImageOptions DEFAULT_OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /**
     * 头像：加载中、地址为空或失败时显示默认头像
     */
    private static final DisplayImageOptions HEAD_OPTIONS = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.default_img)
            .showImageForEmptyUri(R.mipmap.default_img)
            .showImageOnFail(R.mipmap.default_img)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public static void initImageLoader(Context context) {
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
    }

    public static void displayImageForIv(ImageView imageView, String uri) {
        ImageLoader.getInstance().displayImage(uri, imageView, DEFAULT_OPTIONS);
    }

    /**
     * Uses the given options in place of DEFAULT_OPTIONS.
     */
    public static void displayImageForIv(ImageView imageView, String uri, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(uri, imageView, options);
    }

    public static void displayImageForDefaultHead(ImageView imageView, String uri) {
        ImageLoader.getInstance().displayImage(uri, imageView, HEAD_OPTIONS);
    }
}
