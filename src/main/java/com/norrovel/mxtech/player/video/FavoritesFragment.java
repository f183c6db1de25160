/*
 * Shows the playlists from the playlist table in a spinner and, in a grid, the favorite rows whose
 * playlist_name matches the chosen one; tapping a row records it as last viewed and opens it for
 * playing. playlistName is the state shared by the spinner listener, showPlaylist and
 * createLoader: showPlaylist sets it and restarts the loader, whose query takes it as the
 * selection argument. showPlaylists runs when the view is created and on each
 * ACTION_UPDATE_MAIN_FAVORITE broadcast, so the spinner follows playlists being added or removed.
 */
package com.norrovel.mxtech.player.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.norrovel.mxtech.R;
import com.norrovel.mxtech.player.adapter.FavoriteCursorAdapter;
import com.norrovel.mxtech.player.adapter.NavSpinnerAdapter;
import com.norrovel.mxtech.player.db.FavoriteStore;
import com.norrovel.mxtech.player.db.MyProvider;
import com.norrovel.mxtech.player.model.TrackItem;
import com.norrovel.mxtech.player.util.PlayerUtils;

import java.util.ArrayList;

/**
 * The playlists in a spinner and the favorites of the chosen one; a tap plays the favorite.
 */
public class FavoritesFragment extends BaseVideoFragment {

    /**
     * The loader is kept by the activity's loader manager, which other fragments use too, so each
     * fragment derives its id from its own string.
     */
    private static final int LOADER_ID = "FavoriteTracks".hashCode();

    private Spinner spinner;
    /**
     * The playlist whose favorites are listed; null when there are no playlists.
     */
    private String playlistName;

    // Sent by FavoriteStore and the track menu when favorites or playlists change.
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showPlaylists();
        }
    };

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_favorites;
    }

    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {
        // Reached only with a non-null playlistName, since showPlaylist destroys the loader
        // instead of restarting it when the name is null.
        return new CursorLoader(getActivity(), MyProvider.FAVORITE_URI, null,
                "playlist_name = ?", new String[]{playlistName}, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter("ACTION_UPDATE_MAIN_FAVORITE");
        // From API 33 a receiver for non-system broadcasts must state whether it is exported;
        // RECEIVER_NOT_EXPORTED takes broadcasts from this app only.
        if (Build.VERSION.SDK_INT >= 33) {
            getActivity().registerReceiver(updateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(updateReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        getActivity().unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutRes(), container, false);
        spinner = (Spinner) root.findViewById(R.id.playlistSpinner);
        gridView = (AbsListView) root.findViewById(R.id.grid);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TrackItem track = FavoriteStore.cursorToTrack((Cursor) parent.getItemAtPosition(position));
                PlayerUtils.saveLastViewed(getActivity(), track);
                PlayerUtils.openVideo(getActivity(), track, true);
            }
        });
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String name = (String) parent.getItemAtPosition(position);
                // A selection naming the playlist already shown, such as the one showPlaylists
                // sets, neither rebuilds the adapter nor restarts the loader.
                if (!name.equals(playlistName)) {
                    showPlaylist(name);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        showPlaylists();
        return root;
    }

    /**
     * Reads the playlist names again, keeping the chosen playlist when it still exists.
     */
    private void showPlaylists() {
        ArrayList<String> names = new ArrayList<>();
        Cursor cursor = getActivity().getContentResolver().query(MyProvider.PLAYLIST_URI,
                new String[]{"playlist_name"}, null, null, null);
        // A null cursor leaves the name list empty.
        while (cursor != null && cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        if (cursor != null) {
            cursor.close();
        }
        spinner.setAdapter(new NavSpinnerAdapter(getActivity(), names.toArray(new String[names.size()]),
                NavSpinnerAdapter.Section.FAVORITE));
        // Keeps the chosen playlist at its new index. When playlistName is null or no longer
        // listed, indexOf gives -1 and the first playlist is shown. Example: names [A, B] with
        // playlistName "C" give position 0, so A is shown.
        int position = Math.max(names.indexOf(playlistName), 0);
        if (!names.isEmpty()) {
            spinner.setSelection(position);
        }
        // With no playlists, showPlaylist(null) clears the grid and stops the loader.
        showPlaylist(names.isEmpty() ? null : names.get(position));
    }

    private void showPlaylist(String name) {
        playlistName = name;
        // Each playlist gets a fresh adapter with no cursor, so the previous playlist's rows are
        // not shown while the new query runs.
        adapter = new FavoriteCursorAdapter(getActivity(), R.layout.row_video, null,
                new String[]{"track_name"}, new int[]{R.id.title}, name);
        gridView.setAdapter(adapter);
        if (name != null) {
            // restartLoader, not initLoader: initLoader would keep the loader and query made for
            // the previous name.
            getActivity().getLoaderManager().restartLoader(LOADER_ID, null, this);
        } else {
            getActivity().getLoaderManager().destroyLoader(LOADER_ID);
        }
    }
}
