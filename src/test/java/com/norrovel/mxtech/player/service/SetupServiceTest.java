package com.norrovel.mxtech.player.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import com.norrovel.mxtech.MovieShowBox.ui.UIApplication;
import com.norrovel.mxtech.player.MainActivity;
import com.norrovel.mxtech.player.db.MyProvider;
import com.norrovel.mxtech.player.model.TrackItem;
import com.norrovel.mxtech.player.util.CoverCache;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import host.MediaStoreProvider;

/** The background setup run that MainActivity starts: covers, favorites reload, last-view trim. */
@RunWith(RobolectricTestRunner.class)
public class SetupServiceTest {
    /**
     * Holds the video files for one test and is deleted afterwards, so covers and media-store rows
     * never carry over between tests.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private UIApplication app;
    private CoverCache covers;
    private String withFrame;
    private String withoutFrame;

    @Before
    public void setUp() throws Exception {
        app = (UIApplication) RuntimeEnvironment.getApplication();
        covers = app.getCoverCache();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        File dir = tmp.newFolder("Camera");
        withFrame = video(dir, "a.mp4");
        withoutFrame = video(dir, "b.mp4");
        // The device's decoder: a.mp4 gives a frame in its middle, b.mp4 cannot be read.
        ShadowMediaMetadataRetriever.addMetadata(withFrame, 18, "320");
        ShadowMediaMetadataRetriever.addMetadata(withFrame, 19, "240");
        ShadowMediaMetadataRetriever.addMetadata(withFrame, 9, "10000");
        ShadowMediaMetadataRetriever.addFrame(withFrame, 5_000_000L, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(withoutFrame), new IllegalArgumentException("unreadable"));
    }

    private String video(File dir, String name) throws Exception {
        File file = new File(dir, name);
        // The 64 zero bytes only make the file exist on disk; they are never decoded, since the
        // decoder shadow answers by path.
        Files.write(file.toPath(), new byte[64]);
        MediaStoreProvider.addFile(app.getContentResolver(), file);
        return file.getAbsolutePath();
    }

    /**
     * Where CoverCache keeps the cover for a video path; the file name comes from fileNameFor, so
     * the tests and the service agree on it.
     */
    private File cover(String path) {
        return covers.coverFile(CoverCache.fileNameFor(path));
    }

    /**
     * Inserts n rows with track ids "0" to "n-1". The same ContentValues is reused because each
     * put overwrites the previous id.
     */
    private void lastViews(int n) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < n; i++) {
            values.put("track_id", String.valueOf(i));
            app.getContentResolver().insert(MyProvider.LAST_VIEW_URI, values);
        }
    }

    private int lastViewCount() {
        return app.getContentResolver().query(MyProvider.LAST_VIEW_URI, null, null, null, null).getCount();
    }

    /**
     * Calls onHandleIntent directly on the test thread, so the whole run has finished by the time
     * this returns.
     */
    private void run(Intent intent) {
        SetupService service = Robolectric.buildService(SetupService.class, intent).create().get();
        service.onHandleIntent(intent);
    }

    @Test
    public void mainActivityStartsARunThatMakesCoversReloadsFavoritesAndTrims() throws Exception {
        ContentValues favorite = new ContentValues();
        favorite.put("track_id", "42");
        favorite.put("type", "media");
        app.getContentResolver().insert(MyProvider.FAVORITE_URI, favorite);
        lastViews(101);

        Robolectric.buildActivity(MainActivity.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SetupService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(SetupService.class, started).create().startCommand(0, 1);
        // startCommand returns before the run is done, so this polls until the last-view table is
        // empty or 10 seconds pass.
        for (long end = System.currentTimeMillis() + 10000; lastViewCount() > 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }

        assertTrue(cover(withFrame).length() > 0);
        assertFalse(cover(withoutFrame).exists());
        // The failed video gets no cover file, but its name is kept in the pending map.
        assertTrue(covers.getPending().containsKey(CoverCache.fileNameFor(withoutFrame)));
        TrackItem track = new TrackItem();
        track.setTrackId("42");
        assertTrue(app.containsPlaybackItem(track));
        // With 101 rows, over the limit of 100, the table is trimmed to zero; the second test
        // shows that 100 rows stay.
        assertEquals(0, lastViewCount());

        ImageView row = new ImageView(app);
        covers.loadCover(withFrame, row);
        // Advances the main looper in 250 ms steps until loadCover has set the drawable, for up to
        // 5 seconds.
        for (long end = System.currentTimeMillis() + 5000; row.getDrawable() == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
        }
        assertNotNull(row.getDrawable());
    }

    @Test
    public void keepsExistingCoversSkipsMarkedVideosAndTrimsOnlyPastHundred() throws Exception {
        // These three bytes must survive the run, which shows that an existing cover is not made
        // again.
        Files.write(cover(withFrame).toPath(), new byte[]{1, 2, 3});
        lastViews(100);
        run(new Intent());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(cover(withFrame).toPath()));
        assertEquals(100, lastViewCount());

        // b.mp4 became readable, but it was marked as having no thumbnail.
        ShadowMediaMetadataRetriever.reset();
        ShadowMediaMetadataRetriever.addMetadata(withoutFrame, 18, "320");
        ShadowMediaMetadataRetriever.addMetadata(withoutFrame, 19, "240");
        ShadowMediaMetadataRetriever.addMetadata(withoutFrame, 9, "10000");
        ShadowMediaMetadataRetriever.addFrame(withoutFrame, 5_000_000L, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        run(new Intent());
        // The first run marked b.mp4 as having no thumbnail, so the second run skips it even
        // though a frame is now available.
        assertFalse(cover(withoutFrame).exists());
    }
}
