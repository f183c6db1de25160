package com.norrovel.mxtech.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.preference.Preference;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.norrovel.mxtech.R;
import com.norrovel.mxtech.TestMedia;
import com.norrovel.mxtech.player.app.SettingsActivity;
import com.norrovel.mxtech.player.model.TrackItem;
import com.norrovel.mxtech.player.player_video.VideoPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    /** Taps the preference's row on the settings screen. */
    static void click(SettingsActivity s, String key) {
        ListView list = s.getListView();
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (key.equals(((Preference) rows.getItem(i)).getKey())) list.performItemClick(rows.getView(i, null, list), i, i);
        }
        idle(0);
    }

    /** Taps All Video's first row in a new main screen; the player it opens, or null. */
    static Intent tapVideo() throws Exception {
        MainActivity main = BrowseTest.main();
        BrowseTest.titles(main, MediaStore.Video.Media.TITLE);
        BrowseTest.tap(main, 0);
        return BrowseTest.next();
    }

    /** Plays the tapped video (its only track) to the end: whether the player then closed. */
    static boolean closesAtEnd() throws Exception {
        VideoPlayerActivity p = Robolectric.buildActivity(VideoPlayerActivity.class, tapVideo()).setup().get();
        SurfaceView view = p.findViewById(R.id.videoSurface);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) c.surfaceCreated(holder);
        idle(2500);
        return p.isFinishing();
    }

    static boolean keepsScreenOn(Activity a) {
        return (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    static CategoryActivity folder() {
        TrackItem clips = new TrackItem();
        clips.setTrackId("Clips");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class).putExtra("EXTRA_TRACK", (android.os.Parcelable) clips);
        return Robolectric.buildActivity(CategoryActivity.class, open).setup().get();
    }

    @Test public void eachSettingChangesScreensOpenedAfter() throws Exception {
        TestMedia.register();
        File video = TestMedia.addVideo(new File(RuntimeEnvironment.getApplication().getFilesDir(), "Clips"), "alpha.mp4", 2000, 200, 1000);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle(0);

        assertTrue(closesAtEnd());
        click(settings, "switch_to_next_video");
        assertFalse(closesAtEnd());

        assertEquals(VideoPlayerActivity.class.getName(), tapVideo().getComponent().getClassName());
        click(settings, "main_video_viewer");
        assertNull(tapVideo());

        assertNotEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, folder().getRequestedOrientation());
        click(settings, "portrait_mode_off");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, folder().getRequestedOrientation());

        assertFalse(keepsScreenOn(folder()) || keepsScreenOn(BrowseTest.main()));
        click(settings, "sleep_mode_off");
        assertTrue(keepsScreenOn(folder()) && keepsScreenOn(BrowseTest.main()));

        MainActivity main = BrowseTest.main();
        AbsListView grid = BrowseTest.grid(main);
        BrowseTest.titles(main, MediaStore.Video.Media.TITLE);
        assertEquals(1, ((GridView) grid).getNumColumns());
        assertNotNull(grid.getAdapter().getView(0, null, grid).findViewById(R.id.titlePublishedAt));
        click(settings, "layout");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        idle(0);
        main = BrowseTest.main();
        grid = BrowseTest.grid(main);
        BrowseTest.titles(main, MediaStore.Video.Media.TITLE);
        assertEquals(2, ((GridView) grid).getNumColumns());
        assertNull(grid.getAdapter().getView(0, null, grid).findViewById(R.id.titlePublishedAt));
    }
}
