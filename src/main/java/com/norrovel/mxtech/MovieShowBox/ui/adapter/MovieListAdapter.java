package com.norrovel.mxtech.MovieShowBox.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrovel.mxtech.MovieShowBox.model.MovieItem;
import com.norrovel.mxtech.R;

import java.util.ArrayList;

/**
 * Rows of a movie's detail: each item's name and link. The category is the one the screen was
 * opened for; the rows do not show it.
 */
public class MovieListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	/**
	 * Must not be null, since getCount reads its size.
	 */
	private ArrayList<MovieItem> items;

	public MovieListAdapter(Context context, ArrayList<MovieItem> items, String category) {
		this.inflater = LayoutInflater.from(context);
		// The given list is kept, not copied.
		this.items = items;
	}

	/**
	 * Shows the given items in place of the current ones.
	 */
	public void setItems(ArrayList<MovieItem> items) {
		// From now on only the new list is read; the old one is no longer referenced.
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Inflated against the parent but not attached; the list attaches rows itself.
			view = inflater.inflate(R.layout.item_movie007, parent, false);
		}
		MovieItem item = items.get(position);
		((TextView) view.findViewById(R.id.txt_name)).setText(item.name);
		((TextView) view.findViewById(R.id.txt_link)).setText(item.link);
		return view;
	}
}
