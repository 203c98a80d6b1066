// Stands in for ExoPlayer v1 (r1.5.x), which no registry serves. It does no decoding or rendering.
package com.google.android.exoplayer.util;

import android.content.Context;
import android.os.Build;

public final class Util {

  public static final int SDK_INT = Build.VERSION.SDK_INT;

  private Util() {}

  public static String getUserAgent(Context context, String applicationName) {
    return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/1.5.16";
  }
}
