/*
 * Shows the device's external video media in a grid, like its parent, but sorted by one of eight
 * orders chosen through an index passed at creation. newInstance stores the index in the
 * arguments, onCreate copies it into sortOrder, and createLoader turns it into a MediaStore ORDER
 * BY clause.
 */
package com.norrovel.mxtech.player.video;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

public class SortedVideoFragment extends VideoGridFragment {
    private int sortOrder;

    /**
     * Indexes 0 to 7 map to title, date added, duration and size, each in both directions; see
     * createLoader.
     */
    public static SortedVideoFragment newInstance(int sortOrderIndex) {
        final Bundle args = new Bundle();
        args.putInt("EXTRA_ID", sortOrderIndex);
        SortedVideoFragment fragment = new SortedVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {
        String sortBy = null;
        // Even indexes sort title and size ascending but date added descending, e.g. 2 gives
        // newest first and 3 oldest first. An index outside 0 to 7 leaves sortBy null, so the
        // media provider's default order is used.
        switch (sortOrder) {
            case 0:
                sortBy = MediaStore.MediaColumns.TITLE + " ASC";
                break;
            case 1:
                sortBy = MediaStore.MediaColumns.TITLE + " DESC";
                break;
            case 2:
                sortBy = MediaStore.MediaColumns.DATE_ADDED + " DESC";
                break;
            case 3:
                sortBy = MediaStore.MediaColumns.DATE_ADDED + " ASC";
                break;
            case 4:
                sortBy = MediaStore.Video.VideoColumns.DURATION + " ASC";
                break;
            case 5:
                sortBy = MediaStore.Video.VideoColumns.DURATION + " DESC";
                break;
            case 6:
                sortBy = MediaStore.MediaColumns.SIZE + " ASC";
                break;
            case 7:
                sortBy = MediaStore.MediaColumns.SIZE + " DESC";
                break;
            default:
                break;
        }

        String[] projection = null;
        String selection = null;
        String[] selectionArgs = null;
        return new CursorLoader(getActivity(),
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs,
                sortBy);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Needs the arguments bundle set by newInstance; if the key is absent the index falls back
        // to 0, title ascending. It is read here, before onCreateView sets up the grid and its
        // loader.
        sortOrder = this.getArguments().getInt("EXTRA_ID", 0);
        super.onCreate(savedInstanceState);
    }
}
