/*
 * Shared plumbing for a cursor-backed video page. It routes LoaderManager callbacks into the
 * adapter and turns a tapped row into a played track. adapter and gridView are protected fields
 * that this class only reads, so they must be set before onViewCreated runs here and before the
 * loader delivers. openVideo reads MediaStore video columns from the same cursor the adapter
 * shows.
 */
package com.norrovel.mxtech.player.video;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.SimpleCursorAdapter;

import com.norrovel.mxtech.R;
import com.norrovel.mxtech.player.BaseActivity;
import com.norrovel.mxtech.player.model.TrackItem;
import com.norrovel.mxtech.player.util.PlayerUtils;

/**
 * A page listing cursor rows in R.id.grid; subclasses supply the loader, the loader callbacks
 * swap its cursor into the adapter.
 */
public abstract class BaseVideoFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    protected SimpleCursorAdapter adapter;
    protected AbsListView gridView;

    protected int getLayoutRes() {
        return R.layout.fragment_video_grid;
    }

    protected abstract Loader<Cursor> createLoader(int id, Bundle args);

    /**
     * List layout (mode 0) shows one column, grid layout two.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A view that is not a GridView, or is still null at this point, keeps its own column
        // setup. Any non-zero layoutMode gives two columns.
        if (gridView instanceof GridView) {
            ((GridView) gridView).setNumColumns(BaseActivity.layoutMode != 0 ? 2 : 1);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return createLoader(id, args);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor hands back the old cursor without closing it, and the loader owns and closes
        // its cursors.
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Dropping the cursor here keeps the adapter from reading one the loader is about to
        // close.
        adapter.swapCursor(null);
    }

    /**
     * Builds the row's track as VideoCursorAdapter does for its menu, records it as last watched
     * and plays it.
     */
    protected void openVideo(Activity activity, Cursor cursor, int position, boolean fromLastView) {
        // getColumnIndex returns -1 for a column outside the loader's projection, so the
        // projection must include all seven columns read below.
        cursor.moveToPosition(position);
        String trackId = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID));
        String title = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE));
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
        long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
        long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
        String bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
        String bucketName = cursor.getString(cursor
                .getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));

        TrackItem track = new TrackItem();
        track.setTrackId(trackId);
        track.setChannelTitle(bucketName);
        track.setChannelId(bucketId);
        // DURATION is in milliseconds and whole seconds are passed on; for example, 754,900 ms
        // gives 754.
        track.setOther(PlayerUtils.formatDuration(duration / 1000));
        track.setStream(path);
        track.setPlaylistName("media");
        track.setPublishedAt(PlayerUtils.formatDate(dateAdded));
        track.setTrackName(title);

        // The track is saved as last viewed before playback starts, and fromLastView is passed
        // through unchanged.
        PlayerUtils.saveLastViewed(activity, track);
        PlayerUtils.openVideo(activity, track, fromLastView);
    }
}
