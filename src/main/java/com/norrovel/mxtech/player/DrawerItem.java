/*
 * Holds a drawer row's title and icon, which DrawerAdapter reads when binding that row.
 */
package com.norrovel.mxtech.player;

import android.graphics.drawable.Drawable;

public class DrawerItem {
    private String title;
    private Drawable icon;
    public DrawerItem(String title, Drawable icon) {
        this.title=title;
        this.icon=icon;
    }
    public String getTitle() {
        return title;
    }
    public Drawable getIcon(){
        return icon;
    }
}
