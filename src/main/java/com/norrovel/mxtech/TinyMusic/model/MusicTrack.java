package com.norrovel.mxtech.TinyMusic.model;

/**
 * A music track of the application's music playlist.
 */
public class MusicTrack {
}
