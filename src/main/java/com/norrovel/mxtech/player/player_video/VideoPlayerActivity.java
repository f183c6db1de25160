package com.norrovel.mxtech.player.player_video;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrovel.mxtech.R;
import com.norrovel.mxtech.player.BaseActivity;
import com.norrovel.mxtech.player.MenuActivitymain;
import com.norrovel.mxtech.player.adapter.TrackListAdapter;
import com.norrovel.mxtech.player.model.TrackItem;
import com.norrovel.mxtech.player.views.HorizontalListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * VideoPlayerActivity — plays a playlist of video files using Android's
 * {@link MediaPlayer} on a {@link SurfaceView}.
 * <p>
 * Supports playback controls (play/pause, skip, repeat), horizontal playlist
 * chooser, and swipe-based gestures (seek left/right, adjust volume/brightness).
 * </p>
 */
public class VideoPlayerActivity extends Activity implements MediaPlayer.OnPreparedListener, SurfaceHolder.Callback, PlaybackControls.PlayerControl {

    // ==================== Layout fields ====================

    // Screen dimensions (read from WindowManager)
    private int screenHeight;
    private int screenWidth;
    // Playlist from intent
    private ArrayList<TrackItem> playlist;
    // SurfaceView components
    private SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;
    // Horizontal playlist chooser
    private HorizontalListView playlistView;
    // Seek-overlay layout and text views
    TextView seekDeltaText;
    TextView totalTimeText;
    LinearLayout fastForwardBox;
    TextView targetTimeText;
    // Brightness / volume overlays
    TextView brightnessText;
    LinearLayout brightnessBox;
    LinearLayout volumeBox;
    TextView volumeText;
    // State
    private boolean stopped;
    private boolean pausedOnStop;
    private boolean looping;
    private TrackListAdapter adapter;
    // Audio
    private AudioManager audioManager;
    private int maxVolume;
    // Playback
    private MediaPlayer mediaPlayer;
    private PlaybackControls controls;
    private int currentIndex;
    private TrackItem currentTrack;
    boolean gesturesEnabled;
    private GestureDetector gestureDetector;
    // Brightness / volume tracking
    private int startVolume;
    private long pendingSeekMs = -1L;
    private boolean seekLocked;
    private float startBrightness;

    // ==================== Handler for UI messages ====================
    /**
     * Handler dispatching seek and UI-hide messages.
     *
     * <pre>{@code
     * Internal messages:
     *   2 — hide brightness/volume/seek overlays
     *   3 — execute the pending seek position
     * }</pre>
     */
    private Handler handler;

    // ==================== Public API ====================

    /**
     * Seeks to the specified media position.
     *
     * @param pos position in milliseconds
     */
    @Override
    public void seekTo(int pos) {
        mediaPlayer.seekTo(pos);
    }

    /**
     * Toggles repeat/loop mode and updates the repeat button icon.
     *
     * @param repeatButton view whose icon shows the repeat state (menu_repeate_hover / menu_nopeate)
     */
    @Override
    public void toggleRepeat(ImageView repeatButton) {
        looping = !looping;
        if (looping) {
            repeatButton.setImageResource(R.drawable.menu_repeate_hover);
        } else {
            repeatButton.setImageResource(R.drawable.menu_nopeate);
        }

        if (mediaPlayer != null) {
                mediaPlayer.setLooping(looping);
        }
    }

    /**
     * Opens the context menu for the given track.
     *
     * @param track the selected track
     */
    @Override
    public void openTrackMenu(TrackItem track) {
        track.setPlaylistName("media");
        startActivity((new Intent(this, MenuActivitymain.class))
                .putExtra("EXTRA_TRACK", (Parcelable) track)
                .putExtra("EXTRA_IS_FAVORITE", false)
                .putExtra("EXTRA_IS_FROM_PLAYER", true));
    }

    /**
     * Whether the playback can be paused.
     *
     * @return always true
     */
    @Override
    public boolean canPause() {
        return true;
    }

    /**
     * Whether the playback can seek backward.
     *
     * @return always true
     */
    @Override
    public boolean canSeekBackward() {
        return true;
    }

    /**
     * Whether the playback can seek forward.
     *
     * @return always true
     */
    @Override
    public boolean canSeekForward() {
        return true;
    }

    /**
     * Returns the buffering percentage (not applicable for local files).
     *
     * @return 0 always
     */
    @Override
    public int getBufferPercentage() {
        return 0;
    }

    /**
     * Returns the current playback position in milliseconds.
     *
     * @return position in ms
     */
    @Override
    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    /**
     * Returns the total duration in milliseconds.
     *
     * @return duration in ms
     */
    @Override
    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    /**
     * Returns whether the media is currently playing.
     *
     * @return true if playing
     */
    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    /**
     * Seeks forward by 10 seconds.
     */
    @Override
    public void seekForward() {
        // No clamping here; the position plus 10000 ms may pass the duration.
        mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() + 10000);
    }

    /**
     * Plays the next track in the playlist.
     */
    @Override
    public void playNext() {
        // Index past the end stops playback and closes the player; the index is left out of range.
        currentIndex++;
        if (currentIndex < playlist.size()) {
            // The player must be stopped and reset before setDataSource, which only works from the
            // idle state.
            stopPlayback();
            currentTrack = playlist.get(currentIndex);
            playTrack(currentTrack);
            refreshAdapter();
        } else {
            stopPlayback();
            finish();
        }
    }

    /**
     * Pauses the current playback.
     */
    @Override
    public void pausePlayback() {
        mediaPlayer.pause();
    }

    /**
     * Seeks backward by 10 seconds.
     */
    @Override
    public void seekBackward() {
        // The target may go below zero near the start.
        mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() - 10000);
    }

    /**
     * Plays the previous track in the playlist.
     */
    @Override
    public void playPrevious() {
        // Moving before the first track closes the player rather than wrapping.
        currentIndex--;
        if (currentIndex >= 0) {
            stopPlayback();
            currentTrack = playlist.get(currentIndex);
            playTrack(currentTrack);
            refreshAdapter();
        } else {
            stopPlayback();
            finish();
        }
    }

    /**
     * Toggles visibility of the horizontal playlist view.
     */
    @Override
    public void togglePlaylist() {
        if (playlistView.getVisibility() == View.VISIBLE) {
            playlistView.setVisibility(View.GONE);
        } else {
            playlistView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resumes playback.
     */
    @Override
    public void startPlayback() {
        mediaPlayer.start();
    }

    /**
     * Callback invoked when the playback controls are hidden.
     */
    @Override
    public void onControlsHidden() {
    }

    // ==================== Activity methods ====================

    /**
     * Handles the back button press.
     * <p>
     * Hides the playback controls and playlist view if open, otherwise
     * performs the default back action.
     * </p>
     */
    @Override
    public void onBackPressed() {
        if (controls != null && controls.isShowing()) {
            controls.hide();
            playlistView.setVisibility(View.GONE);
        } else if (playlistView.getVisibility() == View.VISIBLE) {
            playlistView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Handles screen orientation changes by recalculating the video surface size.
     *
     * @param newConfig the new device configuration
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        // screenWidth and screenHeight are read once in onCreate and are not refreshed on rotation.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // If the video height is zero these ratios become infinite or NaN; the changed layout
            // params are not reapplied with setLayoutParams here.
            float videoProportion = (float) videoWidth / videoHeight;
            float screenProportion = (float) screenHeight / screenWidth;
            if (videoProportion > screenProportion) {
                lp.width = screenHeight;
                // e.g. a 16:9 video on a 1920-tall screen: 1920 / 1.78 = 1080, then divided by 1.5
                // gives a 720 px height.
                lp.height = (int) ((int) (screenHeight / videoProportion) / 1.5D);
            } else {
                lp.width = screenWidth;
                lp.height = screenHeight;
            }
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            double videoProportion = (double) videoHeight / videoWidth;
            // e.g. 1280×720 video on a 1080×1920 screen: ratio 0.5625, 1920 × 0.5625 = 1080, so
            // the width branch is not taken and the size becomes 1920 × 1080.
            if (screenWidth > (int) (screenHeight * videoProportion)) {
                lp.width = screenHeight;
                lp.height = (int) (screenHeight * videoProportion);
            } else {
                lp.width = (int) (screenWidth / videoProportion);
                lp.height = screenWidth;
            }
        }
    }

    /**
     * Creates the activity, reads screen dimensions, builds the playlist,
     * sets up the SurfaceView, horizontal playlist chooser, and a MediaPlayer.
     *
     * @param savedInstanceState saved instance state or null
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reset state fields
        startVolume = -1;
        startBrightness = -1.0F;
        gesturesEnabled = true;

        // Keep screen on while playing
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Calculate screen dimensions
        readScreenSize();

        // Read intent extras and build playlist
        // A missing EXTRA_VIDEOS extra leaves playlist null and the size check throws; an empty
        // list makes the get(currentIndex) call below throw.
        playlist = getIntent().getParcelableArrayListExtra("EXTRA_VIDEOS");
        currentIndex = getIntent().getIntExtra("EXTRA_POSITION", 0);
        // Rotates the list so the chosen item comes first and the rest wrap around after it; e.g.
        // items A,B,C,D with EXTRA_POSITION 2 become C,D,A,B. Both subList views are copied into a
        // fresh list before the field is replaced, so the views are never read after their backing
        // list changes.
        if (playlist.size() > 1) {
            List<TrackItem> fromCurrent = playlist.subList(currentIndex, playlist.size());
            List<TrackItem> beforeCurrent = playlist.subList(0, currentIndex);
            playlist = new ArrayList<>();
            playlist.addAll(fromCurrent);
            playlist.addAll(beforeCurrent);
        }
        // After the rotation the chosen track is always at index 0, so playNext walks forward from
        // it and playPrevious finishes the activity at once from the first track.
        currentIndex = 0;

        setContentView(R.layout.activity_video_player);

        surfaceView     = findViewById(R.id.videoSurface);
        playlistView  = findViewById(R.id.hlv);

        adapter = new TrackListAdapter(this, playlist);

        brightnessBox = (LinearLayout) findViewById(R.id.llbrightneww);
        brightnessText   = (TextView) findViewById(R.id.brightnesstxt);
        volumeBox = (LinearLayout) findViewById(R.id.llvolum);
        volumeText       = (TextView) findViewById(R.id.volumetext);
        totalTimeText    = (TextView)   findViewById(R.id.app_video_fastForward_all);
        targetTimeText    = (TextView)   findViewById(R.id.app_video_fastForward_target);
        fastForwardBox         = (LinearLayout)     findViewById(R.id.app_video_fastForward_box);
        seekDeltaText    = (TextView)  findViewById(R.id.app_video_fastForward);

        playlistView.setAdapter(adapter);

        gestureDetector = new GestureDetector(this, new SeekGestureListener());

        // Retrieve the maximum volume for the music stream
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // Single-tap on horizontal playlist item: switch to that video
        playlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterview, View view, int position, long id) {
                // The tapped position indexes the rotated playlist, which is the order the adapter
                // shows.
                currentIndex = position;
                currentTrack = playlist.get(currentIndex);
                stopPlayback();
                playTrack(currentTrack);
                playlistView.setVisibility(View.GONE);
                refreshAdapter();
            }
        });

        // Long-press: open context menu for the track
        playlistView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView adapterview, View view, int position, long id) {
                openTrackMenu(playlist.get(position));
                return true;
            }
        });

        // Register for the SurfaceView's surface callbacks
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);

        // Set the first track as current
        currentTrack = playlist.get(currentIndex);

        // Initialise the MediaPlayer
        mediaPlayer = new MediaPlayer();
        if (BaseActivity.switchToNextVideo) {
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // stopped is set in onStop, so finishing a track while the activity is not
                    // visible does not advance the playlist.
                    if (!stopped) {
                        playNext();
                    }
                }
            });
        }

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                    default:
                        return;

                    case 2:
                        // INVISIBLE keeps the overlays' space in the layout.
                        brightnessBox.setVisibility(View.INVISIBLE);
                        volumeBox.setVisibility(View.INVISIBLE);
                        fastForwardBox.setVisibility(View.INVISIBLE);
                        return;

                    case 3:
                        break;
                }
                // Message 3 only applies the seek when a target is waiting; -1 marks "no pending
                // seek" and is restored after every applied seek so a repeated message does
                // nothing.
                if (!seekLocked && pendingSeekMs >= 0L) {
                    mediaPlayer.seekTo((int) pendingSeekMs);
                    pendingSeekMs = -1L;
                }
            }
        };
    }

    /**
     * Hides the controls, whose timer reads the player, then stops, resets and releases the
     * MediaPlayer when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (controls != null) {
            controls.hide();
        }
        stopPlayback();
        mediaPlayer.release();
        super.onDestroy();
    }

    /**
     * Called when the MediaPlayer is ready to play.
     * <p>
     * Starts playback after configuring the playback controls and layout.
     * </p>
     *
     * @param mp the prepared MediaPlayer
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        // Same sizing rules as onConfigurationChanged, but for the orientation current when the
        // track finished preparing.
        gesturesEnabled = true;
        // Controls are rebuilt in playTrack for every track, so they must be bound to this
        // activity again on each prepare.
        controls.setMediaPlayer(this);
        controls.setAnchorView((RelativeLayout) findViewById(R.id.videoSurfaceContainer));
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        int ori = getOrientation();
        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        if (ori == Configuration.ORIENTATION_PORTRAIT) {
            float videoProportion = (float) videoWidth / videoHeight;
            float screenProportion = (float) screenHeight / screenWidth;
            if (videoProportion > screenProportion) {
                lp.width = screenHeight;
                lp.height = (int) ((int) (screenHeight / videoProportion) / 1.5D);
            } else {
                lp.width = screenWidth;
                lp.height = screenHeight;
            }
        }
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            double videoProportion = (double) videoHeight / videoWidth;
            if (screenWidth > (int) (screenHeight * videoProportion)) {
                lp.width = screenHeight;
                lp.height = (int) (screenHeight * videoProportion);
            } else {
                lp.width = (int) (screenWidth / videoProportion);
                lp.height = screenWidth;
            }
        }
        // prepare() in playTrack is synchronous, so this listener is what starts playback once the
        // surface and track are ready.
        mediaPlayer.start();
    }

    @Override
    protected void onResume() {
        stopped = false;
        super.onResume();
    }

    @Override
    protected void onStop() {
        stopped = true;
        // Playback pauses while the player cannot be seen; surfaceCreated goes on with it.
        pausedOnStop = mediaPlayer.isPlaying();
        if (pausedOnStop) {
            mediaPlayer.pause();
        }
        super.onStop();
    }

    /**
     * Handles touch events for playback control gestures (seek, volume, brightness).
     *
     * @param event touch event
     * @return {@code true} if the event was handled
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        if (handled) {
            return true;
        } else {
            if (controls != null) {
                controls.show();
            }
            // The mask removes the pointer index bits.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    resetGestureState();
                    break;
            }
            return super.onTouchEvent(event);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
    }

    /**
     * Called when the SurfaceView has been created.
     * Sets the MediaPlayer display and starts playback.
     *
     * @param surfaceholder the created holder
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder) {
        try {
            mediaPlayer.setDisplay(surfaceholder);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Playback starts only when the surface exists, since the display must be attached
            // before prepare; a surface created while stopped waits. A track already loaded keeps
            // its place on the new surface and goes on if onStop paused it.
            if (pausedOnStop) {
                pausedOnStop = false;
                mediaPlayer.start();
            } else if (!stopped && controls == null) {
                playTrack(currentTrack);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.cannot_play_video) + "\n" + currentTrack.getTrackLabel(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called when the SurfaceView has been destroyed.
     *
     * @param surfaceholder the destroyed holder
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
    }

    /**
     * GestureListener that detects horizontal/vertical swipes on the surface view
     * to seek, adjust volume, and adjust brightness.
     */
    private class SeekGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Called on scroll events.  Dispatches to seek, volume, or brightness
         * depending on the screen region and swipe direction.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            float x0 = e1.getX();
            float y0 = e1.getY();
            float deltaX = x0 - e2.getX();
            float deltaY = y0 - e2.getY();
            int rawY = (int) e2.getRawY();
            Display display = getWindowManager().getDefaultDisplay();
            int screenW = display.getWidth();
            int screenH = display.getHeight();
            // The right fifth of the screen drives volume, the left fifth brightness, and the
            // middle seeks only when the drag is at least as horizontal as vertical. Values are
            // taken from the gesture's first touch, so a drag that starts at an edge stays a
            // volume or brightness drag.
            if (x0 > 4D * screenW / 5D && gesturesEnabled) {
                // Upward drag gives a positive fraction of the screen height; e.g. dragging up 400
                // px on an 1600 px screen passes 0.25.
                adjustVolume((y0 - rawY) / screenH);
            } else if (x0 < screenW / 5.0 && gesturesEnabled) {
                adjustBrightness((y0 - rawY) / screenH);
            } else if (Math.abs(distanceX) >= Math.abs(distanceY) && gesturesEnabled) {
                seekByGesture(-deltaX / surfaceView.getWidth());
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * Formats a duration in milliseconds as {@code HH:MM:SS} or {@code MM:SS}.
     *
     * @param millis duration in milliseconds
     * @return formatted time string
     */
    private String formatTime(long millis) {
        // e.g. 3725000 ms gives 1 h 2 min 5 s, shown as 01:02:05; under an hour the hour part is
        // dropped.
        int totalSeconds = (int) (millis / 1000L);
        int sec = totalSeconds % 60;
        int min = totalSeconds / 60 % 60;
        int hour = totalSeconds / 3600;
        return hour > 0 ? String.format("%02d:%02d:%02d", hour, min, sec) : String.format("%02d:%02d", min, sec);
    }

    /**
     * Adjusts the system volume based on a swipe gesture.
     * <p>
     * Shows the volume overlay and displays the new percentage.
     * </p>
     *
     * @param fraction swipe distance fraction (positive = increase, negative = decrease)
     */
    private void adjustVolume(float fraction) {
        // -1 means no volume drag is active; the starting volume is read once per drag so each
        // step adds to that base instead of compounding on the last value.
        if (startVolume == -1) {
            startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (startVolume < 0)
                startVolume = 0;
            volumeBox.setVisibility(View.VISIBLE);
        }
        // e.g. max 15, start 5, fraction 0.25 gives 5 + 3 = 8, clamped to 0..max.
        int newVol = (int) (fraction * maxVolume) + startVolume;
        if (newVol > maxVolume)
            newVol = maxVolume;
        else if (newVol < 0)
            newVol = 0;
        // Flag 0 shows no system volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVol, 0);
        // Percentage of the stream maximum; e.g. 8 of 15 shows 53%. Zero is shown as "off".
        int volPct = (int) (newVol * 1.0 / maxVolume * 100.0);
        String label = volPct + "%";
        if (volPct == 0)
            label = "off";
        brightnessBox.setVisibility(View.INVISIBLE);
        volumeText.setText(label);
    }

    /**
     * Adjusts the screen brightness based on a swipe gesture.
     * <p>
     * Shows the brightness overlay and displays the new percentage.
     * </p>
     *
     * @param fraction swipe distance fraction
     */
    private void adjustBrightness(float fraction) {
        // A negative value means no brightness drag is active. A window brightness of zero or
        // below, which includes the "follow system" value, starts from 0.5 instead.
        if (startBrightness < 0.0F) {
            startBrightness = getWindow().getAttributes().screenBrightness;
            if (startBrightness <= 0.0F)
                startBrightness = 0.5F;
            if (startBrightness < 0.01F)
                startBrightness = 0.01F;
            brightnessBox.setVisibility(View.VISIBLE);
        }
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.screenBrightness = startBrightness + fraction;
        // Brightness is kept between 0.01 and 1.0 so a downward drag never reaches zero.
        if (attrs.screenBrightness > 1.0F)
            attrs.screenBrightness = 1.0F;
        else if (attrs.screenBrightness < 0.01F)
            attrs.screenBrightness = 0.01F;
        getWindow().setAttributes(attrs);
        volumeBox.setVisibility(View.INVISIBLE);
        int brightnessPct = (int) (attrs.screenBrightness * 100F);
        brightnessText.setText(brightnessPct + "%");
    }
    /**
     * Creates new playback controls for the given track and prepares it on the
     * MediaPlayer; finishes the activity if the file does not exist.
     *
     * @param track the track to play
     */
    private void playTrack(TrackItem track) {
        // New controls are created before the file check, so even a missing file replaces the
        // previous controls.
        controls = new PlaybackControls(this, track);
        try {
            String videoPath = track.getStream();
            // An empty path or a file that does not exist shows a message and finishes the
            // activity instead of preparing.
            if (!TextUtils.isEmpty(videoPath) && (new File(videoPath)).exists()) {
                mediaPlayer.setDataSource(videoPath);
                mediaPlayer.prepare();
            } else {
                Toast.makeText(this, R.string.file_not_found, Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.cannot_play_video) + "\n" + currentTrack.getTrackLabel(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Schedules a seek operation based on a horizontal swipe gesture.
     * <p>
     * The delta is clamped to the remaining media duration, and the result
     * is shown in the seek overlay.
     * </p>
     *
     * @param fraction fraction of the swipe distance (negative = rewind, positive = forward)
     */
    private void seekByGesture(float fraction) {
        long currentPos = mediaPlayer.getCurrentPosition();
        long duration   = mediaPlayer.getDuration();
        // The seek range is the smaller of 100 s and the time left, scaled by the swipe fraction;
        // e.g. at 60 s of a 120 s video a half-width swipe right gives 0.5 × 60000 = +30000 ms.
        // Rewinds use the same range, so near the end a backward swipe can only move a short way.
        long delta      = (long) (fraction * Math.min(100000L, duration - currentPos));
        pendingSeekMs      = delta + currentPos;
        // Clamp to valid range
        if (pendingSeekMs > duration) {
            pendingSeekMs = duration;
        } else if (pendingSeekMs <= 0L) {
            pendingSeekMs = 0L;
            delta         = -currentPos;
        }

        // The cast binds before the division, so delta is cut to int first, then whole seconds are
        // taken; offsets under one second show no overlay.
        int offsetSec = (int) delta / 1000;
        if (offsetSec != 0) {
            fastForwardBox.setVisibility(View.VISIBLE);
            seekDeltaText.setText((offsetSec > 0 ? "+" + offsetSec : offsetSec + "") + "s");
            targetTimeText.setText(formatTime(pendingSeekMs) + "/");
            totalTimeText.setText(formatTime(duration));
            Log.d("Cut","cut"+formatTime(duration));
            Toast.makeText(getApplication(),"Pree"+   formatTime(pendingSeekMs),Toast.LENGTH_SHORT);
        }
    }

    /**
     * Notifies the adapter that the current position changed so that the
     * view highlights the active item.
     */
    private void refreshAdapter() {
        adapter.setSelectedPosition(currentIndex);
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the screen width and height from the default display.
     * Stores the result in {@link #screenWidth} and {@link #screenHeight}.
     */
    private void readScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        screenHeight = screenSize.y;
        screenWidth = screenSize.x;
    }

    /**
     * Resets all gesture tracking fields after a touch-up event.
     * <p>
     * Flushes any pending seek, and schedules the overlay boxes to hide
     * after 500 ms.
     * </p>
     */
    private void resetGestureState() {
        startVolume = -1;
        startBrightness = -1.0F;
        // The pending seek is applied only on finger lift, not on every scroll step, so a long
        // swipe issues one seekTo instead of many. Earlier queued seek messages are dropped first
        // so only the latest target runs.
        if (pendingSeekMs >= 0L) {
            handler.removeMessages(3);
            handler.sendEmptyMessage(3);
        }
        // Removing any earlier hide message restarts the 500 ms timer, so the overlays stay up
        // until half a second after the last touch-up.
        handler.removeMessages(2);
        handler.sendEmptyMessageDelayed(2, 500L);
    }

    /**
     * Stops the MediaPlayer and resets it.
     */
    private void stopPlayback() {
        // Also called from onDestroy; reset returns the player to idle so another source can be
        // set.
        mediaPlayer.stop();
        mediaPlayer.reset();
    }

    /**
     * Reads the current device orientation from the system configuration.
     *
     * @return {@link Configuration#ORIENTATION_PORTRAIT} (1) or
     *         {@link Configuration#ORIENTATION_LANDSCAPE} (2)
     */
    private int getOrientation() {
        return getResources().getConfiguration().orientation;
    }
}
