// Stands in for ExoPlayer v1 (r1.5.x), which no registry serves. It does no decoding or rendering.
// Instead of playing, it keeps a clock: the position runs on SystemClock.uptimeMillis while
// playWhenReady and READY, and ENDED comes at the duration the renderers read from the file.
// Events go through a Handler on the main looper.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArrayList;

final class ExoPlayerImpl implements ExoPlayer {

  private final Handler eventHandler = new Handler(Looper.getMainLooper());
  private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
  private final Runnable endRunnable = () -> setState(STATE_ENDED);
  private int playbackState = STATE_IDLE;
  private boolean playWhenReady;
  private long durationMs = UNKNOWN_TIME;
  private long positionMs;
  private long positionSetAtMs;

  @Override
  public void addListener(Listener listener) {
    listeners.add(listener);
  }

  @Override
  public void prepare(final TrackRenderer... renderers) {
    setState(STATE_PREPARING);
    // Durations are read in a main-looper task, so BUFFERING and READY come on a later pass;
    // ExoPlayer reads its sources on its own playback thread.
    eventHandler.post(() -> {
      long durationUs = 0;
      try {
        for (TrackRenderer renderer : renderers) {
          durationUs = Math.max(durationUs, renderer.getDurationUs());
        }
      } catch (Exception e) {
        for (Listener listener : listeners) {
          listener.onPlayerError(new ExoPlaybackException(e));
        }
        setState(STATE_IDLE);
        return;
      }
      durationMs = durationUs / 1000;
      setState(STATE_BUFFERING);
      setState(STATE_READY);
    });
  }

  @Override
  public void setPlayWhenReady(boolean playWhenReady) {
    if (this.playWhenReady != playWhenReady) {
      holdPosition();
      this.playWhenReady = playWhenReady;
      for (Listener listener : listeners) {
        listener.onPlayerStateChanged(playWhenReady, playbackState);
      }
      scheduleEnd();
    }
  }

  @Override
  public boolean getPlayWhenReady() {
    return playWhenReady;
  }

  @Override
  public void seekTo(long positionMs) {
    this.positionMs = positionMs;
    positionSetAtMs = SystemClock.uptimeMillis();
    if (playbackState == STATE_ENDED) {
      setState(STATE_READY);
    } else {
      scheduleEnd();
    }
  }

  @Override
  public void release() {
    // Only pending events are dropped here; state, position and listeners stay, whereas
    // ExoPlayer's release also stops its playback thread.
    eventHandler.removeCallbacksAndMessages(null);
  }

  @Override
  public long getDuration() {
    return durationMs;
  }

  @Override
  public long getCurrentPosition() {
    if (playWhenReady && playbackState == STATE_READY) {
      return Math.min(durationMs, positionMs + SystemClock.uptimeMillis() - positionSetAtMs);
    }
    return positionMs;
  }

  private void holdPosition() {
    positionMs = getCurrentPosition();
    positionSetAtMs = SystemClock.uptimeMillis();
  }

  private void setState(final int state) {
    holdPosition();
    playbackState = state;
    eventHandler.post(() -> {
      for (Listener listener : listeners) {
        listener.onPlayerStateChanged(playWhenReady, state);
      }
    });
    scheduleEnd();
  }

  private void scheduleEnd() {
    eventHandler.removeCallbacks(endRunnable);
    if (playWhenReady && playbackState == STATE_READY) {
      eventHandler.postDelayed(endRunnable, durationMs - positionMs);
    }
  }
}
