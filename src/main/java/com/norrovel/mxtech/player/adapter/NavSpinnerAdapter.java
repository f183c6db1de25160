/*
 * Spinner adapter over a string array that puts each entry's text into one layout for the closed
 * spinner and into another for the drop-down list.
 */
package com.norrovel.mxtech.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norrovel.mxtech.R;

public class NavSpinnerAdapter extends ArrayAdapter<String> {
    private LayoutInflater inflater;
    private Section section;
    /**
     * Static, so every instance uses the same two layouts, and both must contain a TextView with
     * id text.
     */
    private static int itemLayout = R.layout.simple_spinner_item;
    private static int dropDownLayout = R.layout.simple_spinner_dropdown_item;
    private Context context;

    public enum Section {
        FAVORITE, FOLDERS, VIDEOS;
    }

    public NavSpinnerAdapter(Context context, String[] objects,
                             Section section) {
        super(context, itemLayout, objects);
        this.context = context;
        this.section = section;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A new view is inflated on every call instead of reusing convertView, so no row carries state
     * from an earlier position.
     */
    public View createItemView(int resource, int position,
                               View convertView, ViewGroup parent) {
        final View view = inflater.inflate(resource, parent, false);
        TextView title = (TextView) view.findViewById(R.id.text);
        title.setText(getItem(position));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createItemView(dropDownLayout, position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createItemView(itemLayout, position, convertView, parent);
    }

}
