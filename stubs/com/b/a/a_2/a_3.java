// Stand-in for an analytics library the app calls under a shrunk name that cannot be identified
// (UIApplication: new a_3().a(false).a(context, key)). Analytics is not rebuilt: starting a session
// only records the context and key; nothing is sent anywhere.
package com.b.a.a_2;

import android.content.Context;
import android.util.Log;

public class a_3 {

    private boolean logEnabled;
    private Context context;
    private String key;

    /** Log enabled or not; returns this builder. */
    public a_3 a(boolean logEnabled) {
        this.logEnabled = logEnabled;
        return this;
    }

    /** Starts the session for the given key. */
    public void a(Context context, String key) {
        this.context = context;
        this.key = key;
        if (logEnabled) {
            Log.d("a_3", "session started for " + key);
        }
    }
}
