/*
 * Shows cached video cover images from an app-private "covers" directory, naming each file from a
 * hash of the video path and loading it into an ImageView with Picasso. File names present as keys
 * in the shared pending map are skipped, so code holding that map can hold back loading for a
 * name.
 */
package com.norrovel.mxtech.player.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.norrovel.mxtech.R;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads cached video covers.
 */
public class CoverCache {

    private Bitmap placeholderBitmap;

    private Context appContext;
    private ConcurrentHashMap<String, Object> pending;
    private File coverDir;

    /**
     * Static and shared by every instance; each constructor call sets its config again.
     */
    public static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    public CoverCache(Context appContext) {
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        decodeOptions.inDither = false;
        pending = new ConcurrentHashMap<>();
        this.appContext = appContext;

        placeholderBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.drop_shadow_image, decodeOptions);
        coverDir = appContext.getDir("covers", Context.MODE_PRIVATE);

    }

    /**
     * Only the video path's hashCode names the file, so paths that share a hash share one
     * cover file.
     */
    public static String fileNameFor(String videoPath) {
        return "video_" + videoPath.hashCode() + ".png";
    }

    /**
     * Returns the live map itself, so entries callers add or remove take effect at the next load.
     */
    public ConcurrentHashMap<String, Object> getPending() {
        return pending;

    }

    public void loadCover(String videoPath, ImageView target) {
        final String fileName = fileNameFor(videoPath);
        loadCachedCover(fileName, target);
    }

    public File coverFile(String fileName) {
        return new File(coverDir, fileName);
    }

    public void loadCachedCover(String fileName, final ImageView target) {
        // Load cached image if possible.
        if (!pending.containsKey(fileName)) {
            final File cacheFile = coverFile(fileName);
            // When the file is absent or unreadable the view is left unchanged.
            if (cacheFile.exists() && cacheFile.canRead()) {
                Picasso.with(appContext).load("file:///" + cacheFile.getAbsolutePath()).into(target);
            }
        }
    }
}
