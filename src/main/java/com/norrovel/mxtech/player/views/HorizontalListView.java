package com.norrovel.mxtech.player.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * A horizontal, scrollable strip of adapter items. The framework's Gallery lays the rows out side
 * by side and reports taps and long presses to the item click and long click listeners.
 */
@SuppressWarnings("deprecation")
public class HorizontalListView extends Gallery {

    /**
     * This is the constructor the layout inflater calls for the view in XML.
     */
    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
