// Stands in for ExoPlayer v1 (r1.5.x), which no registry serves. It does no decoding or rendering.
package com.google.android.exoplayer;

public abstract class TrackRenderer {

  protected abstract long getDurationUs() throws Exception;
}
