// Stands in for ExoPlayer v1 (r1.5.x), which no registry serves. It does no decoding or rendering.
package com.google.android.exoplayer;

public interface ExoPlayer {

  final class Factory {
    private Factory() {}

    /**
     * rendererCount is ignored in this stub, unlike ExoPlayer, which uses it.
     */
    public static ExoPlayer newInstance(int rendererCount) {
      return new ExoPlayerImpl();
    }
  }

  interface Listener {
    void onPlayerStateChanged(boolean playWhenReady, int playbackState);

    void onPlayerError(ExoPlaybackException error);
  }

  int STATE_IDLE = 1;
  int STATE_PREPARING = 2;
  int STATE_BUFFERING = 3;
  int STATE_READY = 4;
  int STATE_ENDED = 5;

  long UNKNOWN_TIME = -1;

  void addListener(Listener listener);

  void prepare(TrackRenderer... renderers);

  void setPlayWhenReady(boolean playWhenReady);

  boolean getPlayWhenReady();

  void seekTo(long positionMs);

  void release();

  long getDuration();

  long getCurrentPosition();
}
