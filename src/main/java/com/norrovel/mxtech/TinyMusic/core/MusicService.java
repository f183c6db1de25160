package com.norrovel.mxtech.TinyMusic.core;

import com.norrovel.mxtech.MovieShowBox.ui.UIApplication;

/**
 * Music service handle held by the application.
 */
public class MusicService {
    private final UIApplication app;

    public MusicService(UIApplication app) {
        // Holds the application for as long as this object lives.
        this.app = app;
    }
}
