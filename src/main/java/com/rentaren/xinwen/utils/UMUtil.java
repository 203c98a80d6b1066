/*
 * Sets up Umeng analytics: page durations are not tracked automatically per activity, and data is
 * sent encrypted.
 */
package com.rentaren.xinwen.utils;

import com.umeng.analytics.MobclickAgent;

/**
 * 统计分析
 */
public class UMUtil {

    /**
     * 友盟统计配置
     * 不自动统计页面时长
     * 开启数据加密传输
     */
    public static void init() {
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.enableEncrypt(true);
    }
}
