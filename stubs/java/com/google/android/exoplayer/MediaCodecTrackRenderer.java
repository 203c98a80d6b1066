// Stands in for ExoPlayer v1 (r1.5.x), which no registry serves. It does no decoding or rendering.
// The stand-in renderer only passes on the duration of its source.
package com.google.android.exoplayer;

import java.io.IOException;

public abstract class MediaCodecTrackRenderer extends TrackRenderer {

  public static class DecoderInitializationException extends Exception {
    public String mimeType;
    public boolean secureDecoderRequired;
    public String decoderName;
  }

  private final SampleSource source;

  public MediaCodecTrackRenderer(SampleSource source) {
    this.source = source;
  }

  @Override
  protected long getDurationUs() throws IOException {
    return source.getDurationUs();
  }
}
