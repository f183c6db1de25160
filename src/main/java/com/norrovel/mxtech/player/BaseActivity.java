/*
 * Base activity that applies shared display settings when each subclass is created, and swaps
 * fragments into a single container view. The static fields are not assigned in this class, and
 * onCreate reads two of them, so a change only affects activities created afterwards.
 */
package com.norrovel.mxtech.player;

import android.app.ActionBar;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.norrovel.mxtech.R;

public class BaseActivity extends FragmentActivity {

    public static volatile boolean useBuiltInPlayer;
    public static volatile boolean forcePortrait;
    public static volatile boolean keepScreenOn;
    public static volatile boolean switchToNextVideo;
    public static volatile int layoutMode;
    public static volatile int orientationMode;

    /**
     * Replaces whatever fragment currently sits in R.id.container. A null argument is ignored.
     * commit schedules the transaction rather than running it at once.
     */
    protected void showFragment(Fragment fragment) {
        if (fragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (forcePortrait) {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Resize mode shrinks the window content when the soft keyboard appears, instead of
        // panning it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        if (keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // getActionBar can return null when the theme has no framework action bar.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }
}
