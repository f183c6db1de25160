/*
 * Hosts the main screen: a toolbar, a navigation drawer, and a container whose fragment follows
 * the drawer selection. onCreate captures the window's root view into the static rootView for
 * ViewHelper, starts SetupService, shows the sorted all-videos list, then wires up the drawer.
 * Each drawer pick goes through onItemSelected. It maps positions 0 to 4 to a fragment and toolbar
 * title and opens settings for 5. It then saves the position as the last opened page and shows the
 * fragment. Back closes an open drawer before leaving the activity.
 */
package com.norrovel.mxtech.player;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.norrovel.mxtech.R;
import com.norrovel.mxtech.helpers.AppInitializer;
import com.norrovel.mxtech.helpers.ViewHelper;
import com.norrovel.mxtech.player.app.SettingsActivity;
import com.norrovel.mxtech.player.util.PlayerUtils;
import com.norrovel.mxtech.player.model.PrefKeys;
import com.norrovel.mxtech.player.service.SetupService;
import com.norrovel.mxtech.player.video.FavoritesFragment;
import com.norrovel.mxtech.player.video.FolderFragment;
import com.norrovel.mxtech.player.video.RecentVideosFragment;
import com.norrovel.mxtech.player.video.SearchFragment;
import com.norrovel.mxtech.player.video.SortedVideoFragment;

public class MainActivity extends AppCompatActivity implements DrawerItemListener {

    private NavigationDrawerFragment drawerFragment;
    /**
     * Static, so it holds the decor root view of the most recently created MainActivity and is
     * reachable from other classes without an instance.
     */
    public static View rootView;
    private Toolbar toolbar;
    /**
     * Last fragment built by onCreate or onItemSelected; it is reused when a selection builds no
     * new one.
     */
    Fragment currentFragment = null;
    /**
     * Drawer position that is persisted under lastOpenedPageKey; reset to 0 on every onCreate.
     */
    private int selectedItem;
    /**
     * Set to 0, 1, 4 or 5 for those positions; positions 2 and 3 leave the previous value in
     * place.
     */
    int viewMode;
    /**
     * Read only in onCreate, so changing it takes effect the next time the activity is created.
     */
    public static volatile boolean keepScreenOn = false;


    protected void showFragment(Fragment fr) {
        // The isAdded check turns a repeat of the fragment already on screen into a no-op instead
        // of a second replace transaction.
        if (fr != null && !fr.isAdded()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fr)
                    .commit();
        }
    }

    @Override
    public void onItemSelected(int position) {

        if (position == 0) {
            selectedItem = position;
            viewMode = 0;
            // searchOrder is read at selection time, so choosing position 0 again rebuilds the
            // list with the current sort order.
            currentFragment = SortedVideoFragment.newInstance(PlayerSettings.searchOrder);
            toolbar.setTitle("All Video");
        } else if (position == 1) {
            viewMode = 1;
            selectedItem = position;
            currentFragment = new FolderFragment();
            toolbar.setTitle("Folder");
        } else if (position == 2) {
            selectedItem = position;
            currentFragment = new RecentVideosFragment();
            toolbar.setTitle("Last Watched");
        } else if (position == 3) {
            selectedItem = position;
            currentFragment = new FavoritesFragment();
            toolbar.setTitle("Favorite");
        } else if (position == 4) {
            viewMode = 4;
            selectedItem = position;
            currentFragment = new SearchFragment();
            toolbar.setTitle("Search");
        } else if (position == 5) {
            viewMode = 5;
            selectedItem = position;
            startActivity(new Intent(this, SettingsActivity.class));
        }
         // For a position outside 0 to 5, selectedItem keeps its old value and that value is saved
         // again.
         PlayerUtils.putPreferenceInt(this,PrefKeys.lastOpenedPageKey,selectedItem);
        Log.i("onClick ", "menu");
        // Position 5 leaves currentFragment unchanged, so the previous fragment stays shown
        // behind the settings screen; an unknown position does the same.
        showFragment(currentFragment);
    }

    public void captureRootView() {
        rootView = getWindow().getDecorView().getRootView();
    }

    @Override
    public void onBackPressed() {
       // Back first closes an open drawer; the default back behaviour runs only when the drawer is
       // already closed.
       if (drawerFragment.isDrawerOpen())
            drawerFragment.closeDrawer();
        else
            super.onBackPressed();
    }

    private Handler handler = new Handler();
    private boolean initialized = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_topdrawer);

        // rootView must be captured before ViewHelper.setup receives it; until the first capture
        // the static field is null.
        captureRootView();
        ViewHelper.setup(getApplicationContext(), rootView);
        AppInitializer.initialize(getApplicationContext());

        // startService is called on every creation, including when the activity is recreated.
        Intent intent = new Intent(this, SetupService.class);
        startService(intent);

        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        selectedItem = 0;
        currentFragment = SortedVideoFragment.newInstance(PlayerSettings.searchOrder);
        toolbar.setTitle("All Video");
        showFragment(currentFragment);

        // Resize the window when the soft keyboard is shown
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        if (keepScreenOn)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Hide Default ActionBar
        ActionBar actionbar = getActionBar();
        // The framework action bar may be absent under an AppCompat theme, hence the null check
        // before hiding it.
        if (actionbar != null) {
            actionbar.hide();

        }

        // Looked up through the framework fragment manager, not the support manager used for
        // content; the cast requires the layout to declare a NavigationDrawerFragment under this
        // id.
        drawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.fragment_drawer);
        drawerFragment.setUp(R.id.fragment_drawer, (DrawerLayout) findViewById(R.id.drawer), toolbar);
        drawerFragment.closeDrawer();

    }
}
