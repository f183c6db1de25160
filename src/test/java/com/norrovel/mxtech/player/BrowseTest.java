/*
 * Drives MainActivity's drawer pages under Robolectric over four videos written into a registered
 * media store. It covers the drawer entries and toggle, each sort order of All Video, the folder
 * list, the last-watched list and search. The helpers idle the main looper while polling, because
 * loaders and the last-view write finish off the main thread. titles and tap wait for the grid's
 * cursor before reading or clicking, and next reads the activity the app started last.
 */
package com.norrovel.mxtech.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norrovel.mxtech.MovieShowBox.ui.UIApplication;
import com.norrovel.mxtech.R;
import com.norrovel.mxtech.TestMedia;
import com.norrovel.mxtech.player.app.SettingsActivity;
import com.norrovel.mxtech.player.db.MyProvider;
import com.norrovel.mxtech.player.model.PrefKeys;
import com.norrovel.mxtech.player.model.TrackItem;
import com.norrovel.mxtech.player.player_video.VideoPlayerActivity;
import com.norrovel.mxtech.player.util.PlayerUtils;
import com.norrovel.mxtech.player.video.FavoritesFragment;
import com.norrovel.mxtech.player.video.FolderFragment;
import com.norrovel.mxtech.player.video.RecentVideosFragment;
import com.norrovel.mxtech.player.video.SearchFragment;
import com.norrovel.mxtech.player.video.SortedVideoFragment;
import com.norrovel.mxtech.player.video.VideoGridFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    /**
     * The Clips folder, used to check the played stream's path.
     */
    File clips;

    /** Clips: alpha, delta; Movies: beta, gamma — each key orders them differently. */
    @Before public void media() throws Exception {
        // Each video differs in duration, size and date added, so each sort key orders the four
        // differently. For alpha, beta, delta and gamma: durations are 90, 5, 40 and 30 seconds;
        // sizes are 300, 500, 400 and 200 bytes; dates are 2000, 4000, 1000 and 3000 seconds.
        TestMedia.register();
        File root = RuntimeEnvironment.getApplication().getFilesDir();
        clips = new File(root, "Clips");
        File movies = new File(root, "Movies");
        TestMedia.addVideo(clips, "alpha.mp4", 90000, 300, 2000);
        TestMedia.addVideo(movies, "beta.mp4", 5000, 500, 4000);
        TestMedia.addVideo(clips, "delta.mp4", 40000, 400, 1000);
        TestMedia.addVideo(movies, "gamma.mp4", 30000, 200, 3000);
    }

    /**
     * Idles before each check so queued work runs first, and fails after five seconds.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        fail("timed out");
    }

    static MainActivity main() { return Robolectric.buildActivity(MainActivity.class).setup().get(); }

    static void pick(Activity a, int entry) {
        ((ViewGroup) a.findViewById(R.id.fragment_drawer)).getChildAt(entry).performClick();
        // Idles so the work the click queued on the main looper runs before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AbsListView grid(Activity a) { return a.findViewById(R.id.grid); }

    /** The titles the grid lists, once its loader has delivered. */
    static List<String> titles(Activity a, String column) throws InterruptedException {
        waitFor(() -> ((CursorAdapter) grid(a).getAdapter()).getCursor() != null);
        Cursor c = ((CursorAdapter) grid(a).getAdapter()).getCursor();
        List<String> titles = new ArrayList<>();
        // Reads every row by column name, starting from the first.
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) titles.add(c.getString(c.getColumnIndex(column)));
        return titles;
    }

    static void tap(Activity a, int row) throws InterruptedException {
        AbsListView g = grid(a);
        waitFor(() -> ((CursorAdapter) g.getAdapter()).getCursor() != null);
        // A real row view from the adapter is passed, so listeners that read the clicked view have
        // one.
        g.performItemClick(g.getAdapter().getView(row, null, g), row, row);
    }

    static Intent next() { return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); }

    static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    @Test public void drawerListsEntriesTogglesAndShowsPicked() throws Exception {
        MainActivity a = main();
        // loaderId, read by reflection, less one: the loader id of the grid shown at start.
        int firstGridLoader = ReflectionHelpers.<Integer>getStaticField(VideoGridFragment.class, "loaderId") - 1;
        ViewGroup list = a.findViewById(R.id.fragment_drawer);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) labels.add(text(list.getChildAt(i), R.id.item_name));
        assertEquals(Arrays.asList("All Video", "Folder", "Last Watched", "Favorite", "Search", "Setting"), labels);
        android.support.v4.widget.DrawerLayout drawer = a.findViewById(R.id.drawer);
        View panel = drawer.getChildAt(1);
        Toolbar toolbar = a.findViewById(R.id.toolbar_actionbar);
        ImageButton nav = null;
        // The toolbar's navigation control is its ImageButton child.
        for (int i = 0; i < toolbar.getChildCount(); i++) if (toolbar.getChildAt(i) instanceof ImageButton) nav = (ImageButton) toolbar.getChildAt(i);
        assertFalse(drawer.isDrawerOpen(panel));
        nav.performClick();
        assertTrue(drawer.isDrawerOpen(panel));
        nav.performClick();
        assertFalse(drawer.isDrawerOpen(panel));
        nav.performClick();
        a.onBackPressed();   // only closes the drawer
        assertFalse(drawer.isDrawerOpen(panel));
        assertFalse(a.isFinishing());
        assertEquals("All Video", toolbar.getTitle());
        Class<?>[] pages = {SortedVideoFragment.class, FolderFragment.class, RecentVideosFragment.class,
                FavoritesFragment.class, SearchFragment.class};
        // Going from Search down to All Video replaces every page, including the grid shown at
        // start.
        for (int i = 4; i >= 0; i--) {
            pick(a, i);
            Fragment shown = a.getSupportFragmentManager().findFragmentById(R.id.container);
            assertEquals(pages[i], shown.getClass());
            assertEquals(labels.get(i), toolbar.getTitle());
            // Each pick saves its index as the last opened page.
            assertEquals(i, PlayerUtils.getPreferenceInt(a, PrefKeys.lastOpenedPageKey, -1));
        }
        // The replaced grid's loader, kept by the activity, goes with it.
        assertNull(a.getLoaderManager().getLoader(firstGridLoader));
        pick(a, 5);
        assertEquals(SettingsActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(5, PlayerUtils.getPreferenceInt(a, PrefKeys.lastOpenedPageKey, -1));
        // The page shown before stays shown behind the settings screen.
        assertNotNull(grid(a));
    }

    @Test public void allVideoListsBySavedOrderPlaysAndOpensMenu() throws Exception {
        // Order 2 lists by date added, newest first: beta 4000, gamma 3000, alpha 2000, delta
        // 1000. loadPreferences reads the saved order in.
        PlayerUtils.putPreferenceInt(RuntimeEnvironment.getApplication(), PrefKeys.searchOrdersKey, 2);
        UIApplication.getInstance().loadPreferences();
        MainActivity a = main();
        assertEquals(Arrays.asList("beta", "gamma", "alpha", "delta"), titles(a, MediaStore.Video.Media.TITLE));
        View row = grid(a).getAdapter().getView(2, null, grid(a));
        assertEquals("alpha", text(row, R.id.title));
        // 90000 ms is 90 seconds, shown as 01:30.
        assertEquals("Duratation: 01:30", text(row, R.id.time));
        // 2000 seconds after the epoch still falls on 1970-01-01.
        assertEquals("Date: 1970-01-01", text(row, R.id.titlePublishedAt));

        tap(a, 2);
        Intent play = next();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The player receives the tapped video as the first EXTRA_VIDEOS item, with its file path
        // as stream and its folder as channel title.
        TrackItem track = play.<TrackItem>getParcelableArrayListExtra("EXTRA_VIDEOS").get(0);
        assertEquals(new File(clips, "alpha.mp4").getPath(), track.getStream());
        assertEquals("Clips", track.getChannelTitle());

        // With the built-in player off, no activity takes the file, so no start is recorded and a
        // toast says so.
        BaseActivity.useBuiltInPlayer = false;
        tap(a, 2);
        assertNull(next());
        assertEquals(a.getString(R.string.msg_no_app_to_launch_file), ShadowToast.getTextOfLatestToast());

        // The row's menu button opens MenuActivitymain with the row's track.
        row.findViewById(R.id.menuButton).performClick();
        Intent menu = next();
        assertEquals(MenuActivitymain.class.getName(), menu.getComponent().getClassName());
        assertEquals("alpha", menu.<TrackItem>getParcelableExtra("EXTRA_TRACK").getTrackName());
    }

    @Test public void eachSortOrderOrdersAllVideo() throws Exception {
        MainActivity a = main();
        // The first letters of the titles for each order. Orders 0 and 1 sort by title, ascending
        // then descending. Orders 2 and 3 sort by date added, descending then ascending (4000,
        // 3000, 2000, 1000). Orders 4 and 5 sort by duration, ascending then descending (5, 30,
        // 40, 90 s). Orders 6 and 7 sort by size, ascending then descending (200, 300, 400, 500
        // bytes).
        String[] expected = {"abdg", "gdba", "bgad", "dagb", "bgda", "adgb", "gadb", "bdag"};
        for (int order = 0; order < 8; order++) {
            // Set directly; picking All Video again then builds the page with the new order.
            PlayerSettings.searchOrder = order;
            pick(a, 0);
            StringBuilder firsts = new StringBuilder();
            for (String t : titles(a, MediaStore.Video.Media.TITLE)) firsts.append(t.charAt(0));
            assertEquals("order " + order, expected[order], firsts.toString());
        }
    }

    @Test public void folderRowOpensThatFolderOnly() throws Exception {
        MainActivity a = main();
        pick(a, 1);
        // One row per folder, sorted by name, so row 1 is Movies.
        assertEquals(Arrays.asList("Clips", "Movies"), titles(a, MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
        tap(a, 1);
        Intent open = next();
        assertEquals(CategoryActivity.class.getName(), open.getComponent().getClassName());
        CategoryActivity folder = Robolectric.buildActivity(CategoryActivity.class, open).setup().get();
        // The folder screen titles itself with the folder's name and lists only that folder's
        // videos.
        assertEquals("Movies", text(folder.getWindow().getDecorView(), R.id.title));
        assertEquals(Arrays.asList("beta", "gamma"), titles(folder, MediaStore.Video.Media.TITLE));
        // The title image acts as back and finishes the screen.
        folder.findViewById(R.id.titleImage).performClick();
        assertTrue(folder.isFinishing());
    }

    /** Waits for the last-view row that a tap writes off the main thread. */
    static void viewed(int count) throws InterruptedException {
        // Polls the row count of the last-view table, opening and closing a cursor on each try.
        waitFor(() -> {
            try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MyProvider.LAST_VIEW_URI, null, null, null, null)) {
                return c.getCount() == count;
            }
        });
    }

    /** Types the text and waits for the list to change. */
    static void search(Activity a, String text) throws InterruptedException {
        CursorAdapter adapter = (CursorAdapter) grid(a).getAdapter();
        Cursor before = adapter.getCursor();
        ((EditText) a.findViewById(R.id.searchText)).setText(text);
        // Any new cursor, null included, ends the wait; keeping the same cursor would not.
        waitFor(() -> adapter.getCursor() != before);
    }

    @Test public void lastWatchedListsNewestFirstFromAnyPage() throws Exception {
        MainActivity a = main();
        // Views in order: alpha, beta, gamma found by search, then alpha again.
        tap(a, 0);   // alpha
        viewed(1);
        tap(a, 1);   // beta
        viewed(2);
        pick(a, 4);
        search(a, "gam");
        tap(a, 0);
        viewed(3);
        pick(a, 0);
        tap(a, 0);   // alpha again
        viewed(4);
        pick(a, 2);
        // Newest first with repeats dropped: alpha's second view puts it ahead of gamma and beta.
        assertEquals(Arrays.asList("alpha", "gamma", "beta"), titles(a, MediaStore.Video.Media.TITLE));
        // A viewed video gone from the media store is left out.
        a.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "title = ?", new String[]{"gamma"});
        // Picking the page again reruns its query.
        pick(a, 2);
        assertEquals(Arrays.asList("alpha", "beta"), titles(a, MediaStore.Video.Media.TITLE));
    }

    @Test public void searchListsTitlesHoldingTheText() throws Exception {
        MainActivity a = main();
        pick(a, 4);
        search(a, "ta");
        // Only beta and delta contain "ta".
        assertEquals(Arrays.asList("beta", "delta"), titles(a, MediaStore.Video.Media.TITLE));
        search(a, "a_");   // as written, not as a wildcard
        assertEquals(Arrays.asList(), titles(a, MediaStore.Video.Media.TITLE));
        // No title contains zz, so the cursor is empty rather than null.
        search(a, "zz");
        assertEquals(Arrays.asList(), titles(a, MediaStore.Video.Media.TITLE));
        search(a, "");
        // Empty text leaves the grid with no cursor at all.
        assertNull(((CursorAdapter) grid(a).getAdapter()).getCursor());
    }
}
