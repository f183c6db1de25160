/*
 * Lists recently viewed videos, newest first. The loader reads the last-view table's track ids by
 * descending row id and keeps only the first occurrence of each. loadVideos then fetches those ids
 * from the media store and rebuilds the rows in the same order.
 */
package com.norrovel.mxtech.player.video;

import android.content.ContentResolver;
import android.content.Loader;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.norrovel.mxtech.player.db.MyProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * The videos whose ids stand in the last-view table, the latest viewed first.
 */
public class RecentVideosFragment extends VideoGridFragment {

    /**
     * loadVideos copies columns by index and keys rows by column 0, so _ID must stay first.
     */
    private static final String[] VIDEO_COLUMNS = {MediaStore.Video.Media._ID,
            MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME};

    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {
        // Each view adds a row, so the highest row id is the latest view of a video.
        return new ComputedCursorLoader(getActivity(), MyProvider.LAST_VIEW_URI,
                new String[]{"track_id"}, "_id DESC") {
            @Override
            protected MatrixCursor compute(Cursor views) {
                // Keeps insertion order and drops repeats, so a video viewed twice keeps only its
                // newest place. Example: views of alpha, beta, gamma, then alpha again read back
                // as alpha, gamma, beta, alpha and give the set alpha, gamma, beta.
                LinkedHashSet<String> ids = new LinkedHashSet<>();
                while (views != null && views.moveToNext()) {
                    ids.add(views.getString(0));
                }
                return loadVideos(getContext().getContentResolver(), new ArrayList<>(ids));
            }
        };
    }

    /**
     * The media-store rows of the given ids, in the order of the ids; ids no longer in the media
     * store are left out.
     */
    static MatrixCursor loadVideos(ContentResolver resolver, ArrayList<String> ids) {
        MatrixCursor result = new MatrixCursor(VIDEO_COLUMNS);
        if (ids.isEmpty()) {
            return result;
        }
        // One placeholder per id; for example, three ids give "_id IN (?,?,?)".
        String selection = MediaStore.Video.Media._ID + " IN ("
                + TextUtils.join(",", Collections.nCopies(ids.size(), "?")) + ")";
        Cursor videos = resolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_COLUMNS, selection,
                ids.toArray(new String[ids.size()]), null);
        if (videos == null) {
            return result;
        }
        // The query returns rows in the store's order, so each id's position is recorded in order
        // to read the rows back in view order.
        Map<String, Integer> positions = new HashMap<>();
        while (videos.moveToNext()) {
            positions.put(videos.getString(0), videos.getPosition());
        }
        for (String id : ids) {
            Integer position = positions.get(id);
            if (position != null) {
                videos.moveToPosition(position);
                MatrixCursor.RowBuilder row = result.newRow();
                for (int i = 0; i < VIDEO_COLUMNS.length; i++) {
                    // Integer columns stay numbers; every other column, null values included, is
                    // read as a string.
                    row.add(videos.getType(i) == Cursor.FIELD_TYPE_INTEGER
                            ? (Object) videos.getLong(i) : videos.getString(i));
                }
            }
        }
        videos.close();
        return result;
    }
}
