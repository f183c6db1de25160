/*
 * Lists the videos whose folder display name equals the one that newInstance stores in the
 * arguments under EXTRA_FOLDER.
 */
package com.norrovel.mxtech.player.video;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * The videos of one media-store folder, named by its display name.
 */
public class FolderVideosFragment extends VideoGridFragment {

    /**
     * createLoader reads the folder from the arguments this sets, so instances must be made here.
     */
    public static FolderVideosFragment newInstance(String folder) {
        final Bundle args = new Bundle();
        args.putString("EXTRA_FOLDER", folder);
        FolderVideosFragment fragment = new FolderVideosFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {
        // The match is on display name, so every folder bearing that name adds its videos.
        String selection = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?";
        String[] selectionArgs = {getArguments().getString("EXTRA_FOLDER")};
        return new CursorLoader(getActivity(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                selection, selectionArgs, null);
    }
}
