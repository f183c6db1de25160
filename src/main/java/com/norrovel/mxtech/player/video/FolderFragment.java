/*
 * Lists each video folder once. The loader reads every video's bucket id and display name sorted
 * by display name, then folds each run of equal names into one row of a new cursor, which the grid
 * shows by name. Tapping a row builds a track holding the folder's display name and starts
 * CategoryActivity with it.
 */
package com.norrovel.mxtech.player.video;

import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;

import com.norrovel.mxtech.R;
import com.norrovel.mxtech.player.CategoryActivity;
import com.norrovel.mxtech.player.model.TrackItem;

/**
 * One row per media-store folder that holds videos; a tap opens the folder's videos.
 */
public class FolderFragment extends BaseVideoFragment {

    private static final int LOADER_ID = "VideoFolders".hashCode();

    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {
        // compute reads these by index, so the order matters: 0 is the bucket id, 1 the display
        // name.
        String[] projection = {MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME};
        return new ComputedCursorLoader(getActivity(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " ASC") {
            @Override
            protected MatrixCursor compute(Cursor videos) {
                // Rows come sorted by folder name, so each new name starts a folder row.
                MatrixCursor folders = new MatrixCursor(new String[]{MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME});
                // The display name of the last folder row added. A row is added only when the name
                // differs, so folders that share a display name become one row carrying the bucket
                // id of the first video met. Videos with no display name are skipped.
                String last = null;
                while (videos != null && videos.moveToNext()) {
                    String name = videos.getString(1);
                    if (name != null && !name.equals(last)) {
                        // CursorAdapter needs an _id column, and the running count gives 1, 2, 3.
                        // Example: names Clips, Clips, Movies give the rows (1, Clips) and (2,
                        // Movies).
                        folders.addRow(new Object[]{folders.getCount() + 1, videos.getString(0), name});
                        last = name;
                    }
                }
                return folders;
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutRes(), container, false);
        gridView = (AbsListView) root.findViewById(R.id.grid);
        // Starts with no cursor; rows appear once the folder cursor is handed to the adapter.
        adapter = new SimpleCursorAdapter(getActivity(), R.layout.row_folder, null,
                new String[]{MediaStore.Video.Media.BUCKET_DISPLAY_NAME}, new int[]{R.id.title}, 0);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                String folder = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                // The same track MenuActivitymain's category entry sends.
                TrackItem dbItem = new TrackItem();
                dbItem.setTrackId(folder);
                dbItem.setTrackName(folder);
                dbItem.setPlaylistName("media");
                startActivity(new Intent(getActivity(), CategoryActivity.class)
                        .putExtra("EXTRA_TRACK", (Parcelable) dbItem));
            }
        });
        // restartLoader, so each new view queries the media store again instead of reusing an
        // earlier loader.
        getActivity().getLoaderManager().restartLoader(LOADER_ID, null, this);
        return root;
    }
}
