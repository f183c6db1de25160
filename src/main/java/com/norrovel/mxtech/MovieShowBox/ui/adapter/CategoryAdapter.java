/*
 * Backs a movie-category grid with a list it shares with its creator. Pages are added to that same
 * list, so the caller sees it grow, and getView binds each cell to the entry at its position.
 * Images go through the shared Universal Image Loader, which must be configured before the first
 * cell is drawn.
 */
package com.norrovel.mxtech.MovieShowBox.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrovel.mxtech.MovieShowBox.model.MovieEntry;
import com.norrovel.mxtech.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Grid cells of a movie category: the movie's image and name. Pages are appended to the list
 * given at construction.
 */
public class CategoryAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final ArrayList<MovieEntry> entries;

	public CategoryAdapter(Context context, ArrayList<MovieEntry> entries) {
		this.inflater = LayoutInflater.from(context);
		this.entries = entries;
	}

	/**
	 * The entry at position, or null when position is out of range.
	 */
	public MovieEntry getEntry(int position) {
		if (position < 0 || position >= entries.size()) {
			return null;
		}
		return entries.get(position);
	}

	public void setItems(ArrayList<MovieEntry> page) {
		// Appends rather than replaces. Call clear() first to start a new category, or pages pile
		// up in the shared list.
		entries.addAll(page);
		notifyDataSetChanged();
	}

	public void clear() {
		entries.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getEntry there is no range check, so an out-of-range position throws
		// IndexOutOfBoundsException.
		return entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled cell keeps its inflated layout, and only the name text and the image are
		// rebound below.
		if (view == null) {
			view = inflater.inflate(R.layout.item_category007, parent, false);
		}
		MovieEntry entry = entries.get(position);
		((TextView) view.findViewById(R.id.name)).setText(entry.name);
		ImageLoader.getInstance().displayImage(entry.image, (ImageView) view.findViewById(R.id.image));
		return view;
	}
}
