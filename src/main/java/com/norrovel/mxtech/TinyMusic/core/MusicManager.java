package com.norrovel.mxtech.TinyMusic.core;

import android.content.Context;
import android.media.AudioManager;

/**
 * Music playback manager that the application creates lazily; init() binds it to the device's
 * audio service.
 */
public class MusicManager {
    private final Context context;
    /**
     * Stays null until init() runs.
     */
    private AudioManager audioManager;

    public MusicManager(Context context) {
        this.context = context;
    }

    public void init() {
        // Must run before anything uses audioManager.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
}
