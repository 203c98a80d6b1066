/*
 * Wraps one ExoPlayer, built for a single renderer, and relays its events to listeners of its own.
 * prepare hands control to the RendererBuilder, which must call onRenderers back with the
 * renderers it made. The ExoPlayer is prepared only in that callback, so nothing plays before it
 * runs. Play-when-ready, seeks and position reads go straight to the ExoPlayer, and the
 * PlayerControl built in the constructor drives the same instance. State changes and errors are
 * passed to each registered listener in turn.
 */
package com.rentaren.exoplayer.player;

import android.view.Surface;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.util.PlayerControl;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A wrapper around {@link ExoPlayer} that builds its renderers through a {@link RendererBuilder}
 * and passes the player's events on to its own listeners.
 */
public class DemoPlayer implements ExoPlayer.Listener {

  /**
   * Builds the renderers for the player and hands them to {@link #onRenderers}.
   */
  public interface RendererBuilder {
    void buildRenderers(DemoPlayer player);
  }

  public interface Listener {
    void onStateChanged(boolean playWhenReady, int playbackState);
    void onError(Exception e);
    void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
        float pixelWidthHeightRatio);
  }

  /**
   * Passed to the player factory, so the player has room for one renderer;
   * ExtractorRendererBuilder supplies a single video renderer.
   */
  private static final int RENDERER_COUNT = 1;

  private final RendererBuilder rendererBuilder;
  private final ExoPlayer player;
  private final PlayerControl playerControl;
  /**
   * A copy-on-write list lets a listener add or remove itself during a callback: each dispatch
   * loop walks a snapshot and never throws ConcurrentModificationException.
   */
  private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

  private Surface surface;
  private boolean backgrounded;

  public DemoPlayer(RendererBuilder rendererBuilder) {
    this.rendererBuilder = rendererBuilder;
    player = ExoPlayer.Factory.newInstance(RENDERER_COUNT);
    // Registering right after creation means no state change or error after prepare is missed.
    player.addListener(this);
    playerControl = new PlayerControl(player);
  }

  public PlayerControl getPlayerControl() {
    return playerControl;
  }

  public void addListener(Listener listener) {
    listeners.add(listener);
  }

  public void removeListener(Listener listener) {
    listeners.remove(listener);
  }

  public void setSurface(Surface surface) {
    this.surface = surface;
  }

  public void blockingClearSurface() {
    surface = null;
  }

  public boolean getBackgrounded() {
    return backgrounded;
  }

  public void setBackgrounded(boolean backgrounded) {
    this.backgrounded = backgrounded;
  }

  /**
   * Does not prepare the player itself; readiness waits until the builder calls onRenderers.
   */
  public void prepare() {
    rendererBuilder.buildRenderers(this);
  }

  /**
   * Package-private, so only builders in this package can feed renderers in; the array goes
   * unchanged to ExoPlayer.prepare.
   */
  void onRenderers(TrackRenderer[] renderers) {
    player.prepare(renderers);
  }

  public void setPlayWhenReady(boolean playWhenReady) {
    player.setPlayWhenReady(playWhenReady);
  }

  public boolean getPlayWhenReady() {
    return player.getPlayWhenReady();
  }

  public void seekTo(long positionMs) {
    player.seekTo(positionMs);
  }

  public long getCurrentPosition() {
    return player.getCurrentPosition();
  }

  /**
   * A released ExoPlayer must not be used again, so further playback needs a new DemoPlayer.
   */
  public void release() {
    surface = null;
    player.release();
  }

  @Override
  public void onPlayerStateChanged(boolean playWhenReady, int state) {
    // The ExoPlayer state constant and play flag are forwarded unchanged.
    for (Listener listener : listeners) {
      listener.onStateChanged(playWhenReady, state);
    }
  }

  @Override
  public void onPlayerError(ExoPlaybackException exception) {
    for (Listener listener : listeners) {
      listener.onError(exception);
    }
  }
}
