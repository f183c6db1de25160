package com.norrovel.mxtech.player.video;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * A CursorLoader whose result is computed from the queried rows (folders, last-watched order);
 * like CursorLoader it loads again when the queried uri changes.
 */
abstract class ComputedCursorLoader extends CursorLoader {

    // Made here, on the thread that creates the loader, as its handler needs a looper.
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();

    ComputedCursorLoader(Context context, Uri uri, String[] projection, String sortOrder) {
        super(context, uri, projection, null, null, sortOrder);
    }

    protected abstract MatrixCursor compute(Cursor rows);

    @Override
    public Cursor loadInBackground() {
        // Queried directly instead of through super, so the computed cursor can take the rows'
        // place; rows may be null.
        Cursor rows = getContext().getContentResolver().query(getUri(), getProjection(),
                getSelection(), getSelectionArgs(), getSortOrder());
        MatrixCursor result;
        try {
            // compute must copy everything it needs, because rows is closed right after.
            result = compute(rows);
        } finally {
            if (rows != null) {
                rows.close();
            }
        }
        // compute must return a cursor; changes at the queried uri then notify it.
        result.setNotificationUri(getContext().getContentResolver(), getUri());
        // The one observer is reused on every load, and a change at the uri forces the next load.
        result.registerContentObserver(observer);
        return result;
    }
}
