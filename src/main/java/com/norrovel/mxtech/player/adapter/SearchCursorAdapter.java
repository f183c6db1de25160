/*
 * Shows video search results from a cursor with MediaStore video columns, each row giving the
 * title and a cover loaded from the file path. Regular rows go through bindView and drop-down rows
 * through getDropDownView. Both fill the row with the same bindRow step, so the two look alike.
 */
package com.norrovel.mxtech.player.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.norrovel.mxtech.MovieShowBox.ui.UIApplication;
import com.norrovel.mxtech.R;
import com.norrovel.mxtech.player.util.CoverCache;

public class SearchCursorAdapter extends SimpleCursorAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    private static int layoutRes = R.layout.row_search_video;
    private final CoverCache thumbnailLoader;

    public SearchCursorAdapter(Context context, Cursor cursor,
                               String[] from, int[] to) {
        super(context, layoutRes, cursor, from, to, 0);
        this.context = context;
        inflater = LayoutInflater.from(context);
        thumbnailLoader = UIApplication.getInstance().getCoverCache();
    }

    /**
     * Returns the same view so callers can bind and return it in one expression.
     */
    private View bindRow(View view, Cursor cursor) {
        TextView titleView = (TextView) view.findViewById(R.id.title);
        ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        String title = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE));
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));

        titleView.setText(title);
        // Clears the old image first so a reused row does not show an earlier result's cover while
        // the new one loads.
        thumbnail.setImageBitmap(null);

        thumbnailLoader.loadCover(path, thumbnail);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        bindRow(view, cursor);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // On a cursor adapter getItem moves the cursor to the position and returns it, so bindRow
        // reads that row into a freshly inflated view.
        return bindRow(inflater.inflate(layoutRes, parent, false),
                (Cursor) getItem(position));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(layoutRes, null);
    }

}
