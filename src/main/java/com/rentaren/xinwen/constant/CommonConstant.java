/*
 * Media constants shared across the app: where captured files are stored, the thumbnail suffix,
 * default encoding values, and the limits and delays used for frame display and seeking.
 */
package com.rentaren.xinwen.constant;

import android.os.Environment;

/**
 * 应用内通用常量
 * 
 */
public class CommonConstant {

	/**
	 * Built once when the class loads, and it ends in a slash so file names can be appended
	 * directly.
	 */
	public static final String MEDIA_FOLDER = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/DCIM/bxinwen/";

	public static final String THUMB_SUFFIX = ".jpg";
	public static final int DEFAULT_VIDEO_BIT_RATE = 2000000;
	public static final int DEFAULT_AUDIO_BIT_RATE = 320000;
	public static final int DEFAULT_VIDEO_FPS = 25;
	public static final float DEFAULT_VIDEO_RATIO = 1.7777778f;

	public static final int DEFAULT_DEFAULT_DISPLAY_FRAME_COUNT = 9;

	public static final int BOUNDARY_CREATE_FRAMES_METHOD = 12*1000;

	public static final int VIDEO_MIN_LIMIT = 2000;

	public static final int SEEK_END_OFFSET = 2000;

	public static final int VIDEO_SEEK_TIME_BASE = 10;

	public static final int PREVIEW_SEEK_DELAY = 100;


}
