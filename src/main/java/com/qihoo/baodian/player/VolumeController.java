/*
 * Keeps a 0 to 1 ratio of the music stream volume in step with the system. The constructor
 * requests audio focus, reads the maximum and current volume, and registers a receiver for
 * volume-change and headset-plug broadcasts that refreshes the ratio. setVolumeRatio clamps and
 * applies a ratio; release unregisters the receiver and abandons focus, and a second release does
 * nothing because audioManager is then null.
 */
package com.qihoo.baodian.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

public final class VolumeController {

    private Context context;
    private VolumeListener listener;

    AudioManager audioManager = null;
    /**
     * Volume as a fraction of maxVolume; e.g. volume 7 of 15 gives about 0.467.
     */
    float volumeRatio = 0.0f;
    public final int maxVolume;

    private BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.media.VOLUME_CHANGED_ACTION".equals(action)
                    || "android.intent.action.HEADSET_PLUG".equals(action)) {
                if ("android.intent.action.HEADSET_PLUG".equals(action)) {
                    // Only plug states 0 and 1 refresh the ratio; a missing extra reads as -1 and
                    // is ignored.
                    int state = intent.getIntExtra("state", -1);
                    if (state != 0 && state != 1) {
                        return;
                    }
                }
                int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // Compared with the volume the stored ratio maps to, so a broadcast caused by
                // setVolumeRatio keeps that ratio; e.g. with ratio 0.5 and max 15, the mapped
                // volume is 7, and a broadcast at 7 keeps 0.5.
                if (streamVolume != (int) (volumeRatio * maxVolume)) {
                    volumeRatio = ((float) streamVolume) / maxVolume;
                }
            }
        }
    };

    public VolumeController(Context context, VolumeListener listener) {
        super();

        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        this.maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        this.volumeRatio = ((float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
                / ((float) this.maxVolume);
        this.listener = listener;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        intentFilter.addAction("android.intent.action.HEADSET_PLUG");
        context.registerReceiver(this.volumeReceiver, intentFilter);
    }

    public final float getVolumeRatio() {
        return this.volumeRatio;
    }

    public final float setVolumeRatio(float volumeRatio) {
        this.volumeRatio = Math.max(0.0f, Math.min(1.0f, volumeRatio));
        // Truncates: with ratio 0.5 and max 15, 7.5 becomes 7, while the stored ratio stays 0.5.
        int streamVolume = (int) (this.volumeRatio * this.maxVolume);
        if (this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != streamVolume) {
            this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume, 0);
        }
        return this.volumeRatio;
    }

    public final void release() {
        if (this.audioManager != null) {
            this.context.unregisterReceiver(this.volumeReceiver);
            this.audioManager.abandonAudioFocus(null);
            this.audioManager = null;
        }
    }
}
