package com.rentaren.exoplayer.player;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;

/**
 * A {@link DemoPlayer.RendererBuilder} for a local media file read by an extractor.
 */
public class ExtractorRendererBuilder implements DemoPlayer.RendererBuilder {

  private final Uri uri;

  // The callers only pass file URIs, so context and user agent, which a network data source
  // would need, are not kept.
  public ExtractorRendererBuilder(Context context, String userAgent, Uri uri) {
    this.uri = uri;
  }

  @Override
  public void buildRenderers(DemoPlayer player) {
    SampleSource sampleSource = new ExtractorSampleSource(uri);
    TrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(sampleSource);
    player.onRenderers(new TrackRenderer[] {videoRenderer});
  }
}
