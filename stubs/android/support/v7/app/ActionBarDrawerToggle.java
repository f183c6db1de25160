// Stand-in for the support library's ActionBarDrawerToggle (Toolbar form): only the members this
// app calls. The toolbar's navigation button shows a drawer icon, describes what a tap will do and
// opens or closes the drawer.
package android.support.v7.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    private final DrawerLayout drawerLayout;
    private final Toolbar toolbar;
    private final int openDrawerContentDescRes;
    private final int closeDrawerContentDescRes;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
                                 int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        this.drawerLayout = drawerLayout;
        this.toolbar = toolbar;
        this.openDrawerContentDescRes = openDrawerContentDescRes;
        this.closeDrawerContentDescRes = closeDrawerContentDescRes;
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View drawer = drawerView();
                if (drawer == null) {
                    return;
                }
                if (ActionBarDrawerToggle.this.drawerLayout.isDrawerOpen(drawer)) {
                    ActionBarDrawerToggle.this.drawerLayout.closeDrawer(drawer);
                } else {
                    ActionBarDrawerToggle.this.drawerLayout.openDrawer(drawer);
                }
            }
        });
    }

    /** The drawer: the DrawerLayout's child after the content (first) child. */
    private View drawerView() {
        // The support toggle finds the drawer by start gravity, not by child order.
        return drawerLayout.getChildCount() > 1 ? drawerLayout.getChildAt(1) : null;
    }

    /** Sets the drawer icon and the description of what a tap does (close when open, else open). */
    public void syncState() {
        View drawer = drawerView();
        boolean open = drawer != null && drawerLayout.isDrawerOpen(drawer);
        // Fixed icon; the support toggle draws an arrow that turns with the slide.
        toolbar.setNavigationIcon(android.R.drawable.ic_menu_sort_by_size);
        toolbar.setNavigationContentDescription(open ? closeDrawerContentDescRes : openDrawerContentDescRes);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        syncState();
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        syncState();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        syncState();
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
