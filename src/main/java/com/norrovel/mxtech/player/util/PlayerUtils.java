/*
 * Static helpers for the player screens: text formatting for sizes, durations and dates, opening a
 * track either in VideoPlayerActivity or in an outside app, recording last-viewed tracks on a
 * background thread through FavoriteStore, and int preference access. Opening outside runs
 * openFile, buildViewIntent, then canHandleIntent, with a toast for each way it can stop.
 */
package com.norrovel.mxtech.player.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.norrovel.mxtech.R;
import com.norrovel.mxtech.player.BaseActivity;
import com.norrovel.mxtech.player.db.FavoriteStore;
import com.norrovel.mxtech.player.model.TrackItem;
import com.norrovel.mxtech.player.player_video.VideoPlayerActivity;

import java.io.File;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class PlayerUtils {

    /**
     * Below 1024 the count is shown in bytes; above that, exp is the whole number of 1024 powers
     * and picks the unit from "KMGTPE" at exp - 1. For 1536, log(1536)/log(1024) is about 1.06, so
     * exp is 1, the unit K and the text "1.5 KB".
     */
    public static String formatSize(long size) {
        String hrSize;
        if (size < 1024) {
            hrSize =   size + " B";
        } else {
            final int exp = (int) (Math.log(size) / Math.log(1024));
            final String unit = "" + "KMGTPE".charAt(exp - 1);
            hrSize = String.format("%.1f %sB", size / Math.pow(1024, exp), unit);
        }
        return hrSize;
    }

    /**
     * Treats duration as whole seconds; hours appear only when nonzero, while minutes and seconds
     * are always two digits. 3725 gives 1 hour, remainder 125, then 2 minutes and 5 seconds, so
     * "1:02:05"; 65 gives "01:05".
     */
    public static String formatDuration(long duration) {
        int hours, minutes, seconds;
        StringBuilder sb = new StringBuilder();
        int h = (int) duration;
        hours = h / 3600;
        h = h - hours * 3600;
        minutes = h / 60;
        h = h - minutes * 60;
        seconds = h;
        if (hours > 0)
            sb.append(String.valueOf(hours)).append(":");
        sb.append(minutes < 10 ? "0" + minutes : "" + minutes).append(":");
        sb.append(seconds < 10 ? "0" + seconds : "" + seconds);
        return sb.toString();
    }

    /**
     * Wraps the resource string in HTML bold tags; the text itself is not escaped.
     */
    public static String wrapBold(Context context, int resId) {
        final StringBuilder sb = new StringBuilder();
        sb.append("<b>");
        sb.append(context.getString(resId));
        sb.append("</b>");
        return sb.toString();
    }

    /**
     * Takes seconds since the epoch and formats the day in UTC, so the result does not depend on
     * the device's time zone.
     */
    public static String formatDate(long epochSecond) {
        Date date = new Date(epochSecond * 1000L);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(date);
    }

    /**
     * CLEAR_TOP drops activities above the launch activity if it is already in the task; the
     * calling activity is not finished here.
     */
    public static void restartApp(Activity activity) {
        final Intent i = activity.getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(activity.getBaseContext().getPackageName());

        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(i);
    }

    public static void openVideo(Activity activity, TrackItem track, boolean fromLastView) {
        // With the built-in player the video plays with a one-item list starting at position 0;
        // otherwise the stream is handed to an outside app as a file path.
        if (BaseActivity.useBuiltInPlayer) {
            final ArrayList<TrackItem> videoItems = new ArrayList<>();
            // The caller's track object is itself changed to this type before it goes into the
            // list.
            track.setType("600_300");
            videoItems.add(track);
            activity.startActivity(new Intent(activity, VideoPlayerActivity.class).putParcelableArrayListExtra("EXTRA_VIDEOS", videoItems).putExtra("EXTRA_POSITION", 0).putExtra("EXTRA_FROM_LAST_VIEW", true));
        } else {
            PlayerUtils.openFile(activity, track.getStream());
        }
    }


    /**
     * Runs addLastViewed off the caller's thread; exceptions are printed rather than ending the
     * thread.
     */
    static class SaveLastViewedTask implements Runnable {
        final Context context;
        final TrackItem track;

        SaveLastViewedTask(Context context, TrackItem track) {
            this.context = context;
            this.track = track;
        }

        @Override
        public void run() {
            try {
                FavoriteStore.addLastViewed(context, track);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * A null track is ignored; each call starts its own thread, so calls made close together
     * insert in no set order.
     */
    public static void saveLastViewed(Context context, TrackItem track) {
        if (track != null)
            new Thread(new SaveLastViewedTask(context, track)).start();
    }


    /**
     * Each early return shows its own message: empty path or missing file, unreadable file, then
     * no activity able to handle the view intent.
     */
    public static void openFile(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(context, R.string.msg_file_not_found, Toast.LENGTH_SHORT).show();
            return;
        }
        final File file = new File(path);
        if (!file.exists()) {
            Toast.makeText(context, R.string.msg_file_not_found, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!file.canRead()) {
            Toast.makeText(context, R.string.msg_cannot_open_file, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = PlayerUtils.buildViewIntent(context, file);
        if (PlayerUtils.canHandleIntent(context, intent)) {
            context.startActivity(intent);
            return;
        }
        Toast.makeText(context, R.string.msg_no_app_to_launch_file, Toast.LENGTH_SHORT).show();
    }

    private static Intent buildViewIntent(Context context, File file) {
        final Uri uri = Uri.fromFile(file);
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The type is guessed from the file name's extension and is null when it is not
        // recognized.
        intent.setDataAndType(uri, URLConnection.guessContentTypeFromName(uri.toString()));
        return intent;
    }

    /**
     * Stores an int app preference.
     */
    public static void putPreferenceInt(final Context context, final String name, int value) {
        // commit writes synchronously on the calling thread; its result is ignored.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(name, value).commit();
    }

    /**
     * Reads an int app preference.
     */
    public static int getPreferenceInt(final Context context, final String name, int defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(name, defValue);
    }

    /**
     * Uses the activity's own preferences file, separate from the default shared preferences
     * above.
     */
    public static void putActivityPref(final Activity activity, final String name, int value) {
        activity.getPreferences(Context.MODE_PRIVATE).edit().putInt(name, value).commit();
    }

    public static int getActivityPref(final Activity activity, final String name, int defValue) {
        return activity.getPreferences(Context.MODE_PRIVATE).getInt(name, defValue);
    }

    public static boolean canHandleIntent(Context context, Intent intent) {

        PackageManager packageManager = context.getPackageManager();

        // With no flags the lookup does not use MATCH_DEFAULT_ONLY; any match returns true.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);

        return list.size() > 0;

    }
}
