package com.duanqu.qupai.jni;

import android.content.Context;

/**
 * Stands in for the live-video SDK's native glue (the SDK can't be had): initializing does nothing.
 */
public class ApplicationGlue {
    public static void initialize(Context context) {
    }
}
