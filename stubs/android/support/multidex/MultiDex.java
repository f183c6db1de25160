// Stand-in for the support library's MultiDex. On this host (the JVM under Robolectric) every class
// is already on the class path, so there are no secondary dex files to load: install does nothing.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {

    private MultiDex() {
    }

    public static void install(Context context) {
    }
}
