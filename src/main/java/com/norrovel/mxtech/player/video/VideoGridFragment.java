/*
 * Shows the device's external video media in a grid whose rows show each item's title, and opens
 * the tapped video. onCreateView inflates the layout and calls setupGrid, which attaches the
 * adapter, starts a loader under a fresh id from a counter shared by every instance, and sets the
 * click handler. createLoader queries all columns of all external videos in the provider's default
 * order, and subclasses override it to change the query.
 */
package com.norrovel.mxtech.player.video;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.norrovel.mxtech.R;
import com.norrovel.mxtech.player.adapter.VideoCursorAdapter;

public class VideoGridFragment extends BaseVideoFragment {

    // Incremented on every setup so each grid restarts its own loader
    protected static int loaderId = "VideoMedia".hashCode();
    /**
     * The id this instance's loader was started under; onDestroyView uses it to remove that loader
     * from the activity's LoaderManager.
     */
    private int gridLoaderId;

    private int nextLoaderId() {
        // Returns the current shared value, then increments it, so the first grid gets the hash of
        // "VideoMedia" and the next one gets that plus 1.
        return loaderId++;
    }

    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {
        String[] projection = null;
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;

        return new CursorLoader(getActivity(),
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs,
                sortOrder);
    }

    protected void setupGrid() {
        // The adapter starts with no cursor and maps the TITLE column to R.id.title in each
        // row_video row.
        adapter = new VideoCursorAdapter(getActivity(), R.layout.row_video, null,
                new String[]{MediaStore.MediaColumns.TITLE}, new int[]{R.id.title});
        gridView.setAdapter(adapter);

        gridLoaderId = nextLoaderId();
        // restartLoader replaces any loader already under this id; because the id is new each
        // time, grids in the same activity do not share or cancel each other's loaders.
        getActivity().getLoaderManager().restartLoader(gridLoaderId, null, this);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the adapter's item at the tapped position, cast to Cursor, together with
                // that position.
                openVideo(getActivity(), (Cursor) parent.getItemAtPosition(position), position, true);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutRes(), container, false);
        // gridView must be assigned before setupGrid runs, because setupGrid attaches the adapter
        // and click listener to it.
        gridView = (AbsListView) root.findViewById(R.id.grid);
        setupGrid();
        return root;
    }

    @Override
    public void onDestroyView() {
        // The loader belongs to the activity, so it is destroyed with the grid it feeds.
        getActivity().getLoaderManager().destroyLoader(gridLoaderId);
        super.onDestroyView();
    }
}
