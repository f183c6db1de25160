// Stand-in for the support library's AppCompatActivity: only the members this app calls.
package android.support.v7.app;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;

public class AppCompatActivity extends FragmentActivity {

    private ActionBar supportActionBar;

    /**
     * Makes the toolbar this activity's support action bar. The framework action bar
     * (getActionBar) is left as it is.
     */
    public void setSupportActionBar(Toolbar toolbar) {
        // Only keeps the toolbar; AppCompat also puts the activity's title and options menu on it.
        supportActionBar = toolbar != null ? new ActionBar(toolbar) : null;
    }

    /** The action bar over the toolbar given to setSupportActionBar, or null when none is set. */
    public ActionBar getSupportActionBar() {
        return supportActionBar;
    }

    /**
     * A fragment tag whose class is not a support Fragment is left to the platform (null here);
     * support-v4 r7's FragmentActivity would otherwise take every fragment tag as its own.
     */
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        if ("fragment".equals(name)) {
            String className = attrs.getAttributeValue(null, "class");
            if (className == null) {
                TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.name});
                className = a.getString(0);
                a.recycle();
            }
            if (className != null) {
                try {
                    Class<?> cls = Class.forName(className, false, context.getClassLoader());
                    if (!Fragment.class.isAssignableFrom(cls)) {
                        return null;
                    }
                } catch (ClassNotFoundException e) {
                    // left to the support fragment code, which reports the missing class
                }
            }
        }
        return super.onCreateView(name, context, attrs);
    }
}
