// Stands in for ExoPlayer v1 (r1.5.x), which no registry serves. It does no decoding or rendering.
// Of the media it only reads the duration, which Debian's ffprobe gives.
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.SampleSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class ExtractorSampleSource implements SampleSource {

  private final Uri uri;

  public ExtractorSampleSource(Uri uri) {
    this.uri = uri;
  }

  @Override
  public long getDurationUs() throws IOException {
    Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
        "-of", "default=nw=1:nk=1", uri.getPath()).redirectErrorStream(true).start();
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
      return (long) (Double.parseDouble(reader.readLine()) * 1000000);
    }
  }
}
