// Stands in for ExoPlayer v1 (r1.5.x), which no registry serves. It does no decoding or rendering.
package com.google.android.exoplayer;

public class MediaCodecVideoTrackRenderer extends MediaCodecTrackRenderer {

  public MediaCodecVideoTrackRenderer(SampleSource source) {
    super(source);
  }
}
