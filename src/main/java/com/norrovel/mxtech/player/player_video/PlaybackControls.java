/*
 * Owns a control bar that is inflated once per anchor and added to or removed from it as it is
 * shown or hidden. Both setMediaPlayer and setAnchorView must run before show(), which reads the
 * player's capabilities. While the bar is shown, one main-thread handler runs two timers: a
 * repeating progress refresh and a one-shot hide that each touch on a control pushes back. Clicks
 * are forwarded to the PlayerControl, and the dragging flag keeps the refresh from moving the
 * thumb under the user's finger.
 */
package com.norrovel.mxtech.player.player_video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norrovel.mxtech.R;
import com.norrovel.mxtech.player.model.TrackItem;
import com.norrovel.mxtech.player.service.VolumeController;
import com.norrovel.mxtech.player.util.PlayerUtils;

/**
 * A bar of playback controls added at the bottom of an anchor view. It is shown on demand,
 * hides itself a few seconds after the last interaction and drives a {@link PlayerControl}.
 */
public class PlaybackControls {

    /**
     * The player the controls act on.
     */
    public interface PlayerControl {
        /**
         * Takes a position in the same unit as getDuration, because the seek bar's value is passed
         * straight through.
         */
        void seekTo(int pos);

        void toggleRepeat(ImageView repeatButton);

        void openTrackMenu(TrackItem track);

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();

        int getBufferPercentage();

        int getCurrentPosition();

        int getDuration();

        boolean isPlaying();

        void seekForward();

        void playNext();

        void pausePlayback();

        void seekBackward();

        void playPrevious();

        void togglePlaylist();

        void startPlayback();

        void onControlsHidden();
    }

    private static final int HIDE_TIMEOUT_MS = 3000;
    private static final int PROGRESS_INTERVAL_MS = 1000;

    private final Context context;
    private final TrackItem track;
    /**
     * Both timers run on the main looper, so their view updates happen on the UI thread and the
     * fields need no locking.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlayerControl player;
    private ViewGroup anchor;
    private View bar;
    private ImageButton playPauseButton;
    private View rewindButton;
    private View forwardButton;
    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    /**
     * Mirrors whether bar is currently a child of anchor. show and hide use it so the bar is added
     * and removed only once each.
     */
    private boolean showing;
    /**
     * Set while the user drags the seek thumb, and updateProgress does nothing while it is set.
     */
    private boolean dragging;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    // Refreshes the seek bar and times once a second while the bar is shown.
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // The loop stops itself once the bar is hidden. hide also removes any pending run, so
            // a late tick cannot refresh a detached bar.
            if (showing) {
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public PlaybackControls(Context context, TrackItem track) {
        this.context = context;
        this.track = track;
    }

    public void setMediaPlayer(PlayerControl player) {
        this.player = player;
    }

    /**
     * Builds the bar for the given anchor; the bar joins the anchor, at its bottom, when shown.
     */
    public void setAnchorView(ViewGroup anchor) {
        this.anchor = anchor;
        // attachToRoot is false, so the bar gets the anchor's layout params but is added only by
        // show().
        bar = LayoutInflater.from(context).inflate(R.layout.playback_controls, anchor, false);

        // Any touch on a control restarts the hide timer; returning false lets the control handle it.
        View.OnTouchListener keepShowing = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                show();
                return false;
            }
        };
        View.OnClickListener clicks = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatches on the view id. The play/pause icon is refreshed right after
                // toggling, and rewind and forward refresh progress at once instead of waiting up
                // to a second for the next tick.
                switch (v.getId()) {
                    case R.id.btnPlayPause:
                        if (player.isPlaying()) {
                            player.pausePlayback();
                        } else {
                            player.startPlayback();
                        }
                        updatePausePlay();
                        break;
                    case R.id.btnRewind:
                        player.seekBackward();
                        updateProgress();
                        break;
                    case R.id.btnForward:
                        player.seekForward();
                        updateProgress();
                        break;
                    case R.id.btnPrevious:
                        player.playPrevious();
                        break;
                    case R.id.btnNext:
                        player.playNext();
                        break;
                    case R.id.btnRepeat:
                        player.toggleRepeat((ImageView) v);
                        break;
                    case R.id.btnPlaylist:
                        player.togglePlaylist();
                        break;
                    case R.id.btnMenu:
                        player.openTrackMenu(track);
                        break;
                }
            }
        };
        // Each of these eight buttons gets the shared click handler plus the touch listener that
        // restarts the hide timer.
        int[] buttons = {R.id.btnPlayPause, R.id.btnRewind, R.id.btnForward, R.id.btnPrevious,
                R.id.btnNext, R.id.btnRepeat, R.id.btnPlaylist, R.id.btnMenu};
        for (int id : buttons) {
            View button = bar.findViewById(id);
            button.setOnClickListener(clicks);
            button.setOnTouchListener(keepShowing);
        }
        // The volume buttons bypass the player, since their clicks go to a VolumeController, but
        // touching them still keeps the bar shown.
        VolumeController volumeController = new VolumeController(context);
        View volumeMinus = bar.findViewById(R.id.btnVolumeMinus);
        View volumePlus = bar.findViewById(R.id.btnVolumePlus);
        volumeMinus.setOnClickListener(volumeController);
        volumePlus.setOnClickListener(volumeController);
        volumeMinus.setOnTouchListener(keepShowing);
        volumePlus.setOnTouchListener(keepShowing);

        playPauseButton = (ImageButton) bar.findViewById(R.id.btnPlayPause);
        rewindButton = bar.findViewById(R.id.btnRewind);
        forwardButton = bar.findViewById(R.id.btnForward);
        currentTimeText = (TextView) bar.findViewById(R.id.txtCurrentTime);
        totalTimeText = (TextView) bar.findViewById(R.id.txtTotalTime);
        seekBar = (SeekBar) bar.findViewById(R.id.seekBar);
        seekBar.setOnTouchListener(keepShowing);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // The bar's range is the duration in ms, so a dragged position is a seek target.
                if (fromUser) {
                    // Example: dragging to progress 95,000 seeks there and passes 95 to
                    // formatDuration before the next refresh.
                    player.seekTo(progress);
                    currentTimeText.setText(PlayerUtils.formatDuration(progress / 1000));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                dragging = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                dragging = false;
                updateProgress();
            }
        });
    }

    /**
     * Shows the bar (once the anchor is known) and restarts the timer that hides it.
     */
    public void show() {
        if (anchor == null) {
            return;
        }
        // Adding the bar and starting the progress loop happen only on the first show. Repeated
        // show() calls therefore never add the view twice or start a second loop.
        if (!showing) {
            anchor.addView(bar);
            showing = true;
            handler.post(progressRunnable);
        }
        playPauseButton.setEnabled(player.canPause());
        rewindButton.setEnabled(player.canSeekBackward());
        forwardButton.setEnabled(player.canSeekForward());
        updatePausePlay();
        // Removing before posting leaves exactly one pending hide, so the timeout counts from the
        // latest call.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, HIDE_TIMEOUT_MS);
    }

    public void hide() {
        if (!showing) {
            return;
        }
        anchor.removeView(bar);
        showing = false;
        handler.removeCallbacks(hideRunnable);
        handler.removeCallbacks(progressRunnable);
        // The player is told only after the bar is gone and both timers are cancelled.
        player.onControlsHidden();
    }

    public boolean isShowing() {
        return showing;
    }

    private void updatePausePlay() {
        playPauseButton.setImageResource(player.isPlaying() ? R.drawable.player_pause : R.drawable.player_play);
    }

    private void updateProgress() {
        // While the thumb is being dragged, the user's position wins. onStopTrackingTouch calls
        // this method again afterwards.
        if (dragging) {
            return;
        }
        int duration = player.getDuration();
        int position = player.getCurrentPosition();
        // The seek bar's max is the duration itself, so progress and seek targets are in the
        // player's own units.
        seekBar.setMax(duration);
        seekBar.setProgress(position);
        // The integer division runs first. A 125,000 ms duration with 40 buffered gives 1,250 * 40
        // = 50,000, and any duration under 100 gives 0.
        seekBar.setSecondaryProgress(duration / 100 * player.getBufferPercentage());
        currentTimeText.setText(PlayerUtils.formatDuration(position / 1000));
        totalTimeText.setText(PlayerUtils.formatDuration(duration / 1000));
    }
}
