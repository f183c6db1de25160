/*
 * Runs a background pass that builds video cover images and refreshes playback data. It scans the
 * device's video media store and writes a PNG thumbnail for each video into the private "covers"
 * directory, named by CoverCache file names. It then reloads favorites from MyProvider into the
 * application's playback entries and prunes the last-viewed table once it holds more than 100
 * rows. onCreate must run first, because it sets up the cover directory and the pending-key map
 * shared with the application's CoverCache. A static running flag makes an intent that arrives
 * during a pass return at once.
 */
package com.norrovel.mxtech.player.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Log;

import com.norrovel.mxtech.MovieShowBox.ui.UIApplication;
import com.norrovel.mxtech.player.db.MyProvider;
import com.norrovel.mxtech.player.util.CoverCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class SetupService extends IntentService {

    SetupService service;
    private File coverDir;
    private CoverCache coverCache;
    private ConcurrentHashMap<String, Object> coverKeys;
    private static AtomicBoolean running = new AtomicBoolean();

    private Object lock = new Object();

    // Used to name the worker thread, important only for debugging.
    public SetupService() {
        super("SetupService");
    }

    public SetupService(String name) {
        super("SetupService");
    }

    private void scanVideos() {
        // service is assigned this in onCreate, so this is the service's own resolver.
        ContentResolver cr = service.getContentResolver();
        Cursor cursor = cr.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null);

        // An empty result makes moveToFirst false and skips the loop. The per-row try lets one bad
        // entry fail without stopping the rest of the scan.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    String data = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                    createThumbnail(data);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * The whole PNG is buffered in memory before any byte reaches the file. Write errors are only
     * printed, so the caller never learns whether the file was written.
     */
    public static void saveBitmap(Bitmap dest, File dstPath) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        dest.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] pngdata = baos.toByteArray();
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(dstPath);
            fos.write(pngdata);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void createThumbnail(String src) {
        // The key serves both as the pending-map key and as the file name inside coverDir.
        String coverKey = CoverCache.fileNameFor(src);
        // A key is in the pending map when an earlier attempt produced no thumbnail, so unreadable
        // videos are not retried on every scan.
        if (coverKeys.containsKey(coverKey)) {
            Log.i("initThumb()", "fail");
            return;
        }
        File coverFile = new File(coverDir, coverKey);
        if (coverFile.exists()) {
            Log.i("initThumb()", "exist");
            return;
        }

        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(src,
                MediaStore.Video.Thumbnails.MINI_KIND);

        if (thumb == null) {
            // lock is stored only because ConcurrentHashMap rejects null values; the key's
            // presence is what matters.
            coverKeys.put(coverKey, lock);
            return;
        }
        Log.i("initThumb()", "cahce data\n" + coverFile.getAbsolutePath());
        saveBitmap(thumb, coverFile);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        service = this;
        // These fields must be set before onHandleIntent runs, since createThumbnail dereferences
        // coverKeys and coverDir.
        coverCache = UIApplication.getInstance().getCoverCache();
        coverKeys = coverCache.getPending();
        coverDir = getDir("covers", MODE_PRIVATE);
    }

    @Override
    public void onDestroy() {
        running.set(false);
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The flag is static, so it is shared by every instance of the service and also reset in
        // onDestroy.
        if (running.get()) {
            return;
        }
        running.set(true);
        try {
            scanVideos();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Cursor cursor = getContentResolver().query(MyProvider.FAVORITE_URI, new String[]{"track_id", "type"}, null, null, null);
            UIApplication app = UIApplication.getInstance();
            // The entries are cleared before refilling, so favorites removed from the table also
            // disappear from the application.
            app.clearPlaybackItems();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    app.putPlaybackEntry(cursor.getString(cursor.getColumnIndex("track_id")), cursor.getString(cursor.getColumnIndex("type")));
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            ContentResolver cr = this.getContentResolver();
            Cursor cursor = cr.query(MyProvider.LAST_VIEW_URI, new String[]{"_id"}, null, null, null);
            // For example, 101 rows trigger a delete with no selection, while 100 rows leave the
            // table untouched.
            if (cursor != null && cursor.getCount() > 100) {
                cr.delete(MyProvider.LAST_VIEW_URI, null, null);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        running.set(false);

    }
}
