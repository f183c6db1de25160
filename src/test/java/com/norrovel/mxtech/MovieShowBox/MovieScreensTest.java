/*
 * Runs the splash, detail and category screens under Robolectric against a MovieServer started for
 * each test on a loopback port, serving the data in stubs/host/movies.json. ApiUrls.baseUrl points
 * every request at that server. await idles the main looper while DataLoader works on another
 * thread. The Grid subclass replaces the category request, so tests choose which pages succeed and
 * count retries.
 */
package com.norrovel.mxtech.MovieShowBox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norrovel.mxtech.MovieShowBox.data.ApiUrls;
import com.norrovel.mxtech.MovieShowBox.data.DataLoader;
import com.norrovel.mxtech.MovieShowBox.model.MovieConfig;
import com.norrovel.mxtech.MovieShowBox.ui.CategoryBaseFragment;
import com.norrovel.mxtech.MovieShowBox.ui.FrmMovieDetail_New;
import com.norrovel.mxtech.MovieShowBox.ui.FrmSplash;
import com.norrovel.mxtech.MovieShowBox.ui.UIApplication;
import com.norrovel.mxtech.MovieShowBox.ui.adapter.CategoryAdapter;
import com.norrovel.mxtech.MovieShowBox.util.AppConfig;
import com.norrovel.mxtech.R;
import com.norrovel.mxtech.player.MainActivity;

import host.MovieServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The movie screens against the movie server stand-in on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public class MovieScreensTest {
    private MovieServer server;
    private String base;
    private UIApplication app;

    @Before
    public void startServer() throws Exception {
        server = new MovieServer(new File("stubs/host/movies.json"));
        // Port 0 lets the system pick a free port, which start returns. The base URL ends in a
        // slash so that paths can be appended.
        base = "http://127.0.0.1:" + server.start(0) + "/";
        // A static field, so it holds for every screen built during the test.
        ApiUrls.baseUrl = base;
        app = (UIApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until done holds (DataLoader delivers there from its worker). */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Ten seconds. The condition is checked before each idle, so it must become true through
        // work the main looper runs.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void assertHomeStarted() {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void splashSavesServerConfigAndOpensHome() throws Exception {
        // With no saved config, any config saved afterwards can only have come from the server.
        MovieConfig.save(null, app);
        Activity splash = Robolectric.buildActivity(FrmSplash.class).setup().get();
        await(splash::isFinishing);
        // adType 2 is what the server's version answer holds, as
        // cancelDropsResultsOfEarlierRequests shows.
        assertEquals(2, UIApplication.movieConfig.adType);
        assertEquals(2, MovieConfig.load(app).adType);
        assertHomeStarted();
    }

    @Test
    public void appStartsOnTheAndroidIdWhenDeviceIdsAreRefused() {
        // With READ_PHONE_STATE refused, onCreate must take the device id from
        // Settings.Secure.ANDROID_ID.
        shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        app.onCreate();
        assertEquals("a1b2c3d4e5f6", AppConfig.deviceId);
    }

    @Test
    public void splashWithServerDownKeepsSavedConfig() throws Exception {
        MovieConfig saved = new MovieConfig();
        saved.adType = 7;
        MovieConfig.save(saved, app);
        UIApplication.movieConfig = saved;
        // The splash's request then fails. The test checks that the config in memory stays the
        // same object and that the saved copy keeps adType 7.
        server.stop();
        Activity splash = Robolectric.buildActivity(FrmSplash.class).setup().get();
        await(splash::isFinishing);
        assertSame(saved, UIApplication.movieConfig);
        assertEquals(7, MovieConfig.load(app).adType);
        assertHomeStarted();
    }

    @Test
    public void detailShowsHtmlTextsAndOneRowPerItem() throws Exception {
        Intent intent = new Intent(app, FrmMovieDetail_New.class).putExtra("ID", "102").putExtra("Name", "Night Run");
        FrmMovieDetail_New detail = Robolectric.buildActivity(FrmMovieDetail_New.class, intent).setup().get();
        TextView description = detail.findViewById(R.id.txt_des);
        await(() -> description.length() > 0);
        assertEquals("A courier races the dawn.", description.getText().toString());
        assertEquals("2015, 98 min", ((TextView) detail.findViewById(R.id.txt_info)).getText().toString());
        ListView list = detail.listView;
        // Expanded inside the ScrollView, the list lays out every row.
        assertEquals(2, list.getChildCount());
        assertEquals("Part 2", ((TextView) list.getChildAt(1).findViewById(R.id.txt_name)).getText().toString());
    }

    @Test
    public void detailLeavesScreenAsItWasOnAnAnswerThatDoesNotParse() throws Exception {
        // A category page is valid JSON but no movie detail.
        ApiUrls.baseUrl = base + "category?id=1&page=1&";
        FrmMovieDetail_New detail = Robolectric.buildActivity(FrmMovieDetail_New.class,
                new Intent(app, FrmMovieDetail_New.class).putExtra("ID", "102")).setup().get();
        // Waits until something is logged under the JsonParser tag, then checks that neither the
        // texts nor the list were filled.
        await(() -> !ShadowLog.getLogsForTag("JsonParser").isEmpty());
        assertEquals("", ((TextView) detail.findViewById(R.id.txt_des)).getText().toString());
        assertEquals(0, detail.listView.getChildCount());
    }

    @Test
    public void cancelDropsResultsOfEarlierRequests() throws Exception {
        DataLoader loader = new DataLoader(app);
        List<String> results = new ArrayList<>();
        // This result would add "before"; cancel must drop it.
        loader.load(ApiUrls.getVersionUrl(), r -> results.add("before"));
        loader.cancel();
        loader.load(ApiUrls.getVersionUrl(), results::add);
        await(() -> !results.isEmpty());
        // Gives a late result of the first request time to arrive, then checks that only the
        // second answer was kept.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("{\"data\":{\"adType\":2}}"), results);
    }

    /** Asks the server for page `page` of category 1; pages from failFrom on go to a category it lacks. */
    public static class Grid extends CategoryBaseFragment {
        /**
         * The server's base URL, with its trailing slash.
         */
        String url;
        /**
         * Pages numbered at or above this ask for category "none", which the server lacks; the
         * default value is never reached.
         */
        int failFrom = Integer.MAX_VALUE;
        List<Integer> pages = new ArrayList<>();
        int retries;

        @Override
        protected void requestData() {
            // page is incremented before each request and recorded in pages, so three requests
            // show up as 1, 2, 3.
            page++;
            pages.add(page);
            loader.load(url + "category?id=" + (page >= failFrom ? "none" : "1") + "&page=" + page, dataListener);
        }

        @Override
        public void onRetry() {
            // Counts calls and does nothing else, so the test can see that the retry button
            // reached it.
            retries++;
        }
    }

    private Grid host(int failFrom) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Grid grid = new Grid();
        grid.url = base;
        grid.failFrom = failFrom;
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, grid).commit();
        // Runs the add at once, so the fragment's view exists when host returns.
        activity.getSupportFragmentManager().executePendingTransactions();
        return grid;
    }

    private static int visibility(Grid grid, int id) {
        return grid.getView().findViewById(id).getVisibility();
    }

    @Test
    public void gridPagesWhileScrollingAndTapOpensDetail() throws Exception {
        Grid grid = host(Integer.MAX_VALUE);
        CategoryAdapter adapter = (CategoryAdapter) grid.gridView.getAdapter();
        // Each poll selects the last item so the grid keeps paging; the seven movies arrive over
        // pages 1 to 3.
        await(() -> {
            if (adapter.getCount() > 0) grid.gridView.setSelection(adapter.getCount() - 1);
            return adapter.getCount() == 7;
        });
        await(() -> visibility(grid, R.id.listContainer) == View.VISIBLE);
        // Gives any further page request time to show up before checking that no fourth page was
        // asked for.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(1, 2, 3), grid.pages);
        assertEquals("101", adapter.getEntry(0).id);
        assertEquals("107", adapter.getEntry(6).id);
        // getEntry gives null past the last entry.
        assertNull(adapter.getEntry(7));
        assertEquals(View.GONE, visibility(grid, R.id.progressContainer));

        // Position 1 is the second movie, id 102.
        grid.gridView.performItemClick(null, 1, 1);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(FrmMovieDetail_New.class.getName(), next.getComponent().getClassName());
        assertEquals("102", next.getStringExtra("ID"));
        assertEquals("Night Run", next.getStringExtra("Name"));
        assertEquals("s1", next.getStringExtra("Server"));
        assertEquals(base + "images/poster_blue.png", next.getStringExtra("Image"));
    }

    @Test
    public void failedPageShowsEmptyViewWhoseRetryResets() throws Exception {
        // Page 1 loads; page 2 asks for the missing category and fails.
        Grid grid = host(2);
        await(() -> visibility(grid, R.id.emptyContainer) == View.VISIBLE);
        assertEquals(View.GONE, visibility(grid, R.id.listContainer));
        // The three movies from page 1 stay in the adapter while the empty view shows.
        assertEquals(3, grid.gridView.getAdapter().getCount());

        // The retry button shows progress, hides the empty view, clears the adapter and calls
        // onRetry once.
        grid.getView().findViewById(R.id.bnt_tryagain).performClick();
        assertEquals(View.VISIBLE, visibility(grid, R.id.progressContainer));
        assertEquals(View.GONE, visibility(grid, R.id.emptyContainer));
        assertEquals(0, grid.gridView.getAdapter().getCount());
        assertEquals(1, grid.retries);
    }
}
