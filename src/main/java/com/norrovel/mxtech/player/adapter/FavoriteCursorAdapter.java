/*
 * Binds a favorites cursor to list or grid rows showing a cover, duration and publish date, while
 * SimpleCursorAdapter's from/to mapping fills the other views. Each row's menu button carries its
 * cursor position as a tag. Tapping it moves the cursor to that row and converts the row with
 * FavoriteStore.cursorToTrack. It then opens MenuActivitymain with the track, a favorite flag of
 * true and this adapter's playlist name. The row layout is fixed at construction from
 * BaseActivity.layoutMode.
 */
package com.norrovel.mxtech.player.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.norrovel.mxtech.MovieShowBox.ui.UIApplication;
import com.norrovel.mxtech.R;
import com.norrovel.mxtech.player.BaseActivity;
import com.norrovel.mxtech.player.MenuActivitymain;
import com.norrovel.mxtech.player.db.FavoriteStore;
import com.norrovel.mxtech.player.util.CoverCache;

public class FavoriteCursorAdapter extends SimpleCursorAdapter implements View.OnClickListener {

    private CoverCache thumbnailLoader;
    private int layoutRes;
    private LayoutInflater inflater;
    private Context context;
    private String playlistName;
    private boolean gridMode;

    public FavoriteCursorAdapter(FragmentActivity activity, int layout, Cursor c,
                                 String[] from, int[] to, String playlistName) {
        super(activity, layout, c, from, to, 0);
        this.layoutRes = layout;
        this.playlistName = playlistName;
        context = activity;
        inflater = LayoutInflater.from(activity);
        thumbnailLoader = UIApplication.getInstance().getCoverCache();
        // Any layout mode other than 0 switches to the grid row layout, overriding the layout
        // passed in.
        gridMode = BaseActivity.layoutMode != 0;
        if (gridMode) this.layoutRes = R.layout.row_video_grid;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The superclass binds the from/to columns first; the views below are then set directly.
        super.bindView(view, context, cursor);
        ImageView menuButton = (ImageView) view.findViewById(R.id.menuButton);
        TextView durationView = (TextView) view.findViewById(R.id.time);
        TextView publishedAtView = (TextView) view.findViewById(R.id.titlePublishedAt);

        String trackStream = cursor.getString(cursor.getColumnIndex("stream"));
        cursor.getString(cursor.getColumnIndex("type"));
        cursor.getString(cursor.getColumnIndex("artwork"));
        String track_duration = cursor.getString(cursor.getColumnIndex("track_duration"));
        String publishedAt = cursor.getString(cursor.getColumnIndex("publishedAt"));

        // The position tag lets the one shared click handler find this row's data later.
        menuButton.setTag(cursor.getPosition());
        menuButton.setOnClickListener(this);

        durationView.setVisibility(View.VISIBLE);
        durationView.setText(track_duration);

        ImageView imgView = (ImageView) view.findViewById(R.id.thumbnail);
        imgView.setImageBitmap(null); // Preventing flickering
        // The stream value is the key the cover cache loads by.
        thumbnailLoader.loadCover(trackStream, imgView);

        // Only some row layouts have a published-at view, so a missing one is skipped.
        if (publishedAtView != null) {
            publishedAtView.setText(publishedAt);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(layoutRes, null);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.menuButton) {
            int position = (int) view.getTag();
            Cursor c = getCursor();
            // This moves the adapter's own cursor, so the track is built from the tapped row.
            c.moveToPosition(position);
            // The cast requires cursorToTrack's result to be Parcelable, otherwise a
            // ClassCastException is thrown here.
            context.startActivity(new Intent(context, MenuActivitymain.class)
                    .putExtra("EXTRA_TRACK", (Parcelable) FavoriteStore.cursorToTrack(c))
                    .putExtra("EXTRA_IS_FAVORITE", true)
                    .putExtra("EXTRA_PLAYLIST_NAME", playlistName));
        }
    }
}
