/*
 * Handler that only keeps a Context and handles no messages; its no-argument super constructor
 * uses the creating thread's Looper.
 */
package com.miriria.widget.bannerview;

import android.content.Context;
import android.os.Handler;

/**
 * 无限轮播ViewPager的消息处理器
 */
public class CycleViewPagerHandler extends Handler {

    Context context;

    public CycleViewPagerHandler(Context context) {
        this.context = context;
    }


}
