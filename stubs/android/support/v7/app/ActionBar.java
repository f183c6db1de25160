// Stand-in for the support library's ActionBar (as AppCompatActivity makes it over a Toolbar):
// only the members this app calls.
package android.support.v7.app;

import android.support.v7.widget.Toolbar;

public class ActionBar {

    private final Toolbar toolbar;

    ActionBar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    /** Shows (true) or removes (false) the up icon as the toolbar's navigation button. */
    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        if (showHomeAsUp) {
            toolbar.setNavigationIcon(android.R.drawable.ic_menu_revert);
        } else {
            toolbar.setNavigationIcon(null);
        }
    }
}
