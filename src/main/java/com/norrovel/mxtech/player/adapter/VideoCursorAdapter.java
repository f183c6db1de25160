/*
 * Binds a MediaStore video cursor to list or grid rows showing the title, duration, date added and
 * a cover, while SimpleCursorAdapter's from/to mapping fills the other columns. Each row's menu
 * button is tagged with its cursor position. Tapping it moves the cursor there, copies the row's
 * columns into a new TrackItem and opens MenuActivitymain with that track and a favorite flag of
 * false. Layout mode is read once in the constructor, so a later change to BaseActivity.layoutMode
 * only affects adapters created afterwards.
 */
package com.norrovel.mxtech.player.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Parcelable;
import android.provider.MediaStore;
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
import com.norrovel.mxtech.player.model.TrackItem;
import com.norrovel.mxtech.player.util.CoverCache;
import com.norrovel.mxtech.player.util.PlayerUtils;

public class VideoCursorAdapter extends SimpleCursorAdapter implements View.OnClickListener {

    protected LayoutInflater inflater;
    private FragmentActivity activity;
    private int layoutRes;
    private CoverCache thumbnailLoader;
    private boolean gridMode;

    public VideoCursorAdapter(FragmentActivity activity, int layout, Cursor c,
                              String[] from, int[] to) {
        super(activity, layout, c, from, to, 0);
        this.layoutRes = layout;
        // Any layout mode other than 0 uses the grid row layout instead of the layout passed in.
        gridMode = BaseActivity.layoutMode != 0;
        if (gridMode) this.layoutRes = R.layout.row_video_grid;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        thumbnailLoader = UIApplication.getInstance().getCoverCache();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        ImageView menuButton = (ImageView) view.findViewById(R.id.menuButton);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        TextView publishedAtView = (TextView) view.findViewById(R.id.titlePublishedAt);
        TextView durationView = (TextView) view.findViewById(R.id.time);

        // The cursor's projection must include the title, data, duration and date-added columns
        // read here.
        String title = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE));
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
        Long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
        Long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));


        titleView.setText(title);
        menuButton.setTag(cursor.getPosition());
        menuButton.setOnClickListener(this);
        // MediaStore stores the duration in milliseconds, so it is divided to whole seconds before
        // formatting; for example 125400 ms becomes 125, and integer division drops the remainder.
        durationView.setText("Duratation: " + PlayerUtils.formatDuration(duration / 1000));
        if (publishedAtView != null) {
            // The date-added value is passed to formatDate as stored, without conversion.
            publishedAtView.setText("Date: " + PlayerUtils.formatDate(dateAdded));
        }
        ImageView imgView = (ImageView) view.findViewById(R.id.thumbnail);
        // The file path is the key the cover cache loads by.
        thumbnailLoader.loadCover(path, imgView);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(layoutRes, null);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.menuButton) {
            int position = (int) view.getTag();
            Cursor cursor = getCursor();
            // Moves the shared cursor to the tagged row so the reads below come from the tapped
            // video.
            cursor.moveToPosition(position);
            String trackId = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID));
            String title = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE));
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
            long duration = cursor.getLong(cursor
                    .getColumnIndex(MediaStore.Video.Media.DURATION));
            long dateAdded = cursor.getLong(cursor
                    .getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
            String bucketId = cursor.getString(cursor
                    .getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
            String bucketName = cursor.getString(cursor
                    .getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));

            // The bucket name and id fill the channel fields, the formatted duration goes into the
            // other field, and every track gets the fixed playlist name media.
            TrackItem track = new TrackItem();
            track.setTrackId(trackId);
            track.setChannelTitle(bucketName);
            track.setChannelId(bucketId);
            track.setOther(PlayerUtils.formatDuration(duration / 1000));
            track.setStream(path);
            track.setPlaylistName("media");
            track.setPublishedAt(PlayerUtils.formatDate(dateAdded));
            track.setTrackName(title);

            // The cast requires TrackItem to be Parcelable, and unlike the favorites adapter no
            // playlist name extra is sent.
            activity.startActivity(new Intent(activity, MenuActivitymain.class)
                    .putExtra("EXTRA_TRACK", (Parcelable) track)
                    .putExtra("EXTRA_IS_FAVORITE", false));
        }
    }
}
