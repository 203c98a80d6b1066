/*
 * Builds thumbnail URLs by appending a fixed image-style suffix to a source URL. A null URL stays
 * null, and the suffix is added on every call, so calling twice appends it twice.
 */
package com.rentaren.xinwen.utils;

public class OSSThumbUtils {


    /**
     * 用户头像
     * 
     * @param url
     * @return
     */
    public static String getHeadThumb(String url) {
        // Only URLs under one fixed image host get the avatar style. Any other URL, including an
        // empty one, is returned unchanged.
        if (url!=null && url.startsWith("http://img.example/")) {
            url += "@!news_style200w200h";
        }
        return url;
    }

    /**
     * 剪辑缩略图
     * 
     * @param url
     * @return
     */
    public static String getClipThumb(String url) {
        if (url!=null) {
            url += "@!news_style217w217h";
        }
        return url;
    }

    /**
     * 作品cover
     * 
     * @param url
     * @return
     */
    public static String getVideoThumb(String url) {
        if (url!=null) {
            url = url + "@!news_style217w217h";
        }
        return url;
    }


    /**
     * 活动BG
     * 
     * @param url
     * @return
     */
    public static String getEventBg(String url) {
    	if(url!=null){
            url += "@!news_style329w246h";
		}
        return url;
    }

    /**
     * 获得视频长宽217 * 217
     * 
     * @param url
     * @return
     */
    public static String getVIDEOTHumb(String url) {
	    if (url!=null) {
	        url = url + "@!news_style217w217h";
	    }
	    return url;
	}

	/**
	 * General form of the methods above: the caller supplies the suffix, which is concatenated as
	 * given with no separator.
	 */
	public static String getThumb(String url, String thumbTypes) {
		if (url!=null) {
			url = url + thumbTypes;
		}
		return url;
	}


	/**
	 * 获得剧社banner的背景
	 * @param url
	 * @return
     */
	public static String getBannerBg(String url) {
		if (url!=null) {
			url = url + "@1e_370w_150h_1c_0i_1o_90Q_1x";
		}
		return url;
	}

}
