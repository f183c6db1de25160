/*
 * Callback that receives the adapter position of a tapped drawer row.
 */
package com.norrovel.mxtech.player;

public interface DrawerItemListener {
    void onItemSelected(int position);
}
