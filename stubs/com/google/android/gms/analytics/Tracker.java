// Stand-in for Google Analytics' Tracker (analytics is not rebuilt): the type only, as the app
// only declares a map of trackers.
package com.google.android.gms.analytics;

public class Tracker {
}
