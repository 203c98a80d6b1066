// Stands in for ExoPlayer v1 (r1.5.x), which no registry serves. It does no decoding or rendering.
// Every HDMI audio plug broadcast after registration counts as a change of capabilities.
package com.google.android.exoplayer.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

public final class AudioCapabilitiesReceiver {

  public interface Listener {
    void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities);
  }

  private final Context context;
  private final BroadcastReceiver receiver;

  public AudioCapabilitiesReceiver(Context context, final Listener listener) {
    this.context = context;
    receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        if (!isInitialStickyBroadcast()) {
          listener.onAudioCapabilitiesChanged(new AudioCapabilities());
        }
      }
    };
  }

  public AudioCapabilities register() {
    context.registerReceiver(receiver, new IntentFilter(AudioManager.ACTION_HDMI_AUDIO_PLUG));
    return new AudioCapabilities();
  }

  public void unregister() {
    context.unregisterReceiver(receiver);
  }
}
