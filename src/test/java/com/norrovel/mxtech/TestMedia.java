package com.norrovel.mxtech;

import android.content.ContentResolver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import host.MediaStoreProvider;

/** The device's media for tests: the media-store stand-in filled with real files. */
public final class TestMedia {

    /** Registers the media-store stand-in (authority "media"); returns the app's resolver. */
    public static ContentResolver register() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Writes dir/name as a small MP4 file (a moov box whose mvhd holds durationMs, zero-padded to
     * size bytes, at least 124), last modified at dateAdded (seconds), and adds it to the media store.
     */
    public static File addVideo(File dir, String name, long durationMs, int size, long dateAdded)
            throws IOException {
        // allocate fills with zeros, and array() writes the whole buffer, so the file is max(size,
        // 124) bytes.
        ByteBuffer mp4 = ByteBuffer.allocate(Math.max(size, 124));
        // The moov box is 116 bytes: its 8-byte header plus the 108-byte mvhd.
        mp4.putInt(116).put("moov".getBytes()).putInt(108).put("mvhd".getBytes())
                .putInt(0).putInt(0).putInt(0).putInt(1000).putInt((int) durationMs);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(mp4.array());
        }
        // Seconds are turned to milliseconds. For example, 2000 becomes 2,000,000.
        file.setLastModified(dateAdded * 1000);
        MediaStoreProvider.addFile(RuntimeEnvironment.getApplication().getContentResolver(), file);
        return file;
    }
}
