/*
 * List adapter for a playlist of TrackItem entries, each row showing the track label and cover,
 * with a play icon only on the selected row. The constructor adds the given tracks to the
 * ArrayAdapter's own storage, and getView reads rows from there.
 */
package com.norrovel.mxtech.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrovel.mxtech.MovieShowBox.ui.UIApplication;
import com.norrovel.mxtech.R;
import com.norrovel.mxtech.player.model.TrackItem;
import com.norrovel.mxtech.player.util.CoverCache;

import java.util.ArrayList;

public class TrackListAdapter extends ArrayAdapter<TrackItem> {

    protected UIApplication app;
    protected LayoutInflater inflater;
    private CoverCache thumbnailLoader;
    private int layoutRes = R.layout.row_track_list_video;
    private Context context;
    private ArrayList<TrackItem> tracks;
    /**
     * Defaults to 0, so the first track shows the play icon until changed.
     */
    private int selectedPosition;

    public TrackListAdapter(Context context, ArrayList<TrackItem> tracks) {

        // Resource 0 is never inflated because getView inflates the row layout itself.
        super(context, 0);
        this.context = context;
        this.tracks = tracks;
        inflater = LayoutInflater.from(context);
        app = UIApplication.getInstance();
        thumbnailLoader = app.getCoverCache();
        this.addAll(tracks);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Nothing is redrawn here; the caller must call notifyDataSetChanged for the icon to move.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TrackViewHolder holder;

        // Child views are looked up only for a new row; recycled rows take the holder from their
        // tag, which skips the findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(layoutRes, parent, false);
            holder = new TrackViewHolder();

            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.image);
            holder.playIcon = (ImageView) convertView.findViewById(R.id.play);

            convertView.setTag(holder);
        } else {
            holder = (TrackViewHolder) convertView.getTag();
        }

        TrackItem track = getItem(position);
        holder.title.setText(track.getTrackLabel());

        thumbnailLoader.loadCover(track.getStream(), holder.thumbnail);

        // Visibility is set in both branches because a recycled row may still show the icon from
        // an earlier position.
        if (getSelectedPosition() == position) {
            holder.playIcon.setVisibility(View.VISIBLE);
        } else {
            holder.playIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    private static class TrackViewHolder {
        private TextView title;
        private ImageView thumbnail;
        private ImageView playIcon;
    }

}
