/*
 * Steps the music stream volume by one when the minus or plus button is clicked, and shows the
 * system volume UI. The maximum is read once at construction, and the volume stays between 0 and
 * that maximum.
 */
package com.norrovel.mxtech.player.service;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;

import com.norrovel.mxtech.R;

public class VolumeController implements View.OnClickListener {

	AudioManager audioManager;

	private int maxVolume;

	public VolumeController(Context ctx) {
		audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

    private void volumeUp(){
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // At the maximum, no call is made, so no volume UI appears.
        if (currentVolume < maxVolume) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume + 1, AudioManager.FLAG_SHOW_UI);
        }
    }

    private void volumeDown(){
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (currentVolume > 0) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume - 1, AudioManager.FLAG_SHOW_UI);
        }
    }

	@Override
	public void onClick(View v) {
        // Clicks from any other view id fall through and change nothing.
        switch (v.getId()) {
            case R.id.btnVolumeMinus:
                volumeDown();
                break;
            case R.id.btnVolumePlus:
                volumeUp();
                break;
        }
	}
}
