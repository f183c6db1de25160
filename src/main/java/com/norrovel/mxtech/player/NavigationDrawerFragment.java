/*
 * Fragment that holds the navigation drawer's item list and ties it to a DrawerLayout supplied by
 * the host activity. onCreate restores the learned flag from SharedPreferences and any saved
 * position. onCreateView builds a RecyclerView of six fixed items whose clicks return through
 * onItemSelected. setUp, which needs the fragment's view id and the layout, creates the toggle and
 * opens the drawer on a first run. selectItem records the position, closes the drawer, forwards
 * the position to the host and highlights the row. currentPosition survives recreation through
 * onSaveInstanceState.
 */
package com.norrovel.mxtech.player;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrovel.mxtech.R;

import java.util.ArrayList;
import java.util.List;

public class NavigationDrawerFragment extends Fragment implements DrawerItemListener {
    /**
     * Stored as the string true or false under this key, not as a boolean preference.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    private DrawerLayout drawerLayout;
    private RecyclerView drawerList;
    private View drawerView;
    private ActionBarDrawerToggle drawerToggle;

    private boolean userLearnedDrawer;
    private boolean restoredFromState;

    private DrawerItemListener callbacks;
    private int currentPosition;

    /**
     * Writes to the private my_app_settings file. apply persists in the background, but a read in
     * the same process sees the new value at once.
     */
    public static void saveStringSetting(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("my_app_settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String getStringSetting(Context context, String key, String def) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("my_app_settings", Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, def);
    }

    /**
     * Unlike selectItem, this does not check drawerLayout, so it may only be called after setUp.
     */
    public void closeDrawer() {
        drawerLayout.closeDrawer(drawerView);
    }

    /**
     * Positions follow getDrawerItems order, so 3 selects Favorite. drawerList must have its
     * adapter, which means onCreateView has already run.
     */
    void selectItem(int position) {
        currentPosition = position;
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerView);
        }
        if (callbacks != null) {
            callbacks.onItemSelected(position);
        }

        ((DrawerAdapter) drawerList.getAdapter()).setSelectedPosition(position);
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        drawerView = getActivity().findViewById(fragmentId);
        // When the fragment view is wrapped in a ScrimInsetsFrameLayout, that wrapper is the child
        // DrawerLayout treats as the drawer, so the wrapper is what gets opened and closed.
        if (drawerView.getParent() instanceof ScrimInsetsFrameLayout) {
            drawerView = (View) drawerView.getParent();
        }

        this.drawerLayout = drawerLayout;

        // Действие расположения для мобильных устройств
        drawerToggle = new NavigationDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);

        // Показывать контекстную помощь при первом запуске приложения
        if (!userLearnedDrawer && !restoredFromState) {
            this.drawerLayout.openDrawer(drawerView);
        }

        // Posted so the toggle indicator syncs after pending layout work and reflects the drawer's
        // settled open or closed state.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });

        // Routes open and close events to the toggle, which is where the learned flag gets saved.
        this.drawerLayout.setDrawerListener(drawerToggle);
    }

    /**
     * Each call builds six new items in a fixed order, and that order defines the positions
     * selectItem receives.
     */
    public List<DrawerItem> getDrawerItems() {

        List<DrawerItem> items = new ArrayList<>();
        items.add(new
                DrawerItem("All Video", getResources().getDrawable(R.drawable.img_allvideo)));
        items.add(new
                DrawerItem("Folder", getResources().getDrawable(R.drawable.img_folder)));
        items.add(new
                DrawerItem("Last Watched", getResources().getDrawable(R.drawable.img_lastwatched)));
        items.add(new
                DrawerItem("Favorite", getResources().getDrawable(R.drawable.img_favorite)));
        items.add(new
                DrawerItem("Search", getResources().getDrawable(R.drawable.img_search)));
        items.add(new
                DrawerItem("Setting", getResources().getDrawable(R.drawable.img_setting)));

        return items;
    }

    @Override
    public void onItemSelected(int position) {
        selectItem(position);
    }

    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement DrawerItemListener. Otherwise attaching fails with
            // a ClassCastException.
            callbacks = (DrawerItemListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Синхронизация состояния переключения боковой панели
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Boolean.valueOf yields true only for the text true in any case. On the first run the
        // default false keeps the drawer unlearned.
        userLearnedDrawer = Boolean.valueOf(getStringSetting(getActivity(), PREF_USER_LEARNED_DRAWER, "false"));

        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            // Marks a recreation so setUp does not auto-open the drawer again.
            restoredFromState = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_google, container, false);

        drawerList = (RecyclerView) view.findViewById(R.id.drawerList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        drawerList.setLayoutManager(layoutManager);
        // The item count stays at six after creation, so a fixed size is declared.
        drawerList.setHasFixedSize(true);

        final DrawerAdapter drawerAdapter = new DrawerAdapter(getDrawerItems());
        // Row clicks come back to this fragment's onItemSelected, which calls selectItem.
        drawerAdapter.setItemClickListener(this);
        drawerList.setAdapter(drawerAdapter);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With callbacks cleared, selectItem still highlights rows but forwards nothing to a
        // detached host.
        callbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, currentPosition);
    }

    class NavigationDrawerToggle extends ActionBarDrawerToggle {

        NavigationDrawerToggle(Activity host, DrawerLayout drawerLayout, Toolbar tb, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
            super(host, drawerLayout, tb, openDrawerContentDescRes, closeDrawerContentDescRes);
        }

        // Marks the drawer as learned the first time it is shown
        @Override
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
            // After detachment getActivity can be null, so the menu and preference work stops
            // here.
            if (!isAdded()) {
                return;
            }
            // The flag is saved only on the first open, and later opens skip the write.
            if (!userLearnedDrawer) {
                userLearnedDrawer = true;
                saveStringSetting(getActivity(), PREF_USER_LEARNED_DRAWER, "true");

            }
            getActivity().invalidateOptionsMenu(); // вызвать onPrepareOptionsMenu()
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);
            if (!isAdded()) {
                return;
            }
            getActivity().invalidateOptionsMenu(); // вызвать onPrepareOptionsMenu()
        }
    }
}
