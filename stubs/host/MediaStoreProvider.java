/*
 * Stand-in for the device's media store (android.provider.MediaStore, authority "media"), which
 * Robolectric does not have: the video table behind MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
 * kept in SQLite and filled from real files.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {

    private static final String TABLE = "video";
    private static final List<String> VIDEO_EXTENSIONS =
            Arrays.asList("mp4", "m4v", "mkv", "avi", "3gp", "webm", "mov", "wmv", "flv", "ts");
    // ISO base media files (MP4, QuickTime) carry their duration in the moov/mvhd box.
    private static final List<String> ISO_EXTENSIONS = Arrays.asList("mp4", "m4v", "mov", "3gp");

    private static final int VIDEOS = 1;
    private static final int VIDEO_ID = 2;
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI("media", "external/video/media", VIDEOS);
        URI_MATCHER.addURI("media", "external/video/media/#", VIDEO_ID);
    }

    private SQLiteOpenHelper dbHelper;

    @Override
    public boolean onCreate() {
        // A null name keeps the table in memory: the media store lasts as long as the process.
        dbHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "title TEXT, _data TEXT, duration INTEGER, date_added INTEGER, _size INTEGER, "
                        + "bucket_id TEXT, bucket_display_name TEXT, mime_type TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /**
     * The item uri adds "_id = ?" with its id as the first argument.
     */
    private static String selectionFor(Uri uri, String selection) {
        if (match(uri) == VIDEOS) {
            return selection;
        }
        return TextUtils.isEmpty(selection) ? "_id = ?" : "_id = ? AND (" + selection + ")";
    }

    private static String[] argsFor(Uri uri, String[] selectionArgs) {
        if (match(uri) == VIDEOS) {
            return selectionArgs;
        }
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        args[0] = uri.getLastPathSegment();
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, count);
        }
        return args;
    }

    private static int match(Uri uri) {
        int code = URI_MATCHER.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        return code;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(TABLE);
        Cursor cursor = builder.query(dbHelper.getReadableDatabase(), projection,
                selectionFor(uri, selection), argsFor(uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return match(uri) == VIDEOS ? "vnd.android.cursor.dir/video" : "vnd.android.cursor.item/video";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (match(uri) != VIDEOS) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        long id = dbHelper.getWritableDatabase().insert(TABLE, null, values);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = dbHelper.getWritableDatabase().update(TABLE, values,
                selectionFor(uri, selection), argsFor(uri, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = dbHelper.getWritableDatabase().delete(TABLE,
                selectionFor(uri, selection), argsFor(uri, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /**
     * Adds one row computed from the file, as the media scanner would; returns its item uri.
     */
    public static Uri addFile(ContentResolver cr, File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        File parent = file.getAbsoluteFile().getParentFile();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, dot < 0 ? name : name.substring(0, dot));
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.Media.SIZE, file.length());
        values.put(MediaStore.Video.Media.DATE_ADDED, file.lastModified() / 1000);
        values.put(MediaStore.Video.Media.BUCKET_ID, String.valueOf(parent.getPath().hashCode()));
        values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, parent.getName());
        values.put(MediaStore.Video.Media.DURATION,
                ISO_EXTENSIONS.contains(extension(name)) ? durationMs(file) : 0);
        return cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Adds every video file (by extension) under dir, sub-folders included; returns how many.
     */
    public static int addFolder(ContentResolver cr, File dir) {
        int count = 0;
        File[] files = dir.listFiles();
        if (files == null) {
            return 0;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                count += addFolder(cr, file);
            } else if (VIDEO_EXTENSIONS.contains(extension(file.getName()))) {
                addFile(cr, file);
                count++;
            }
        }
        return count;
    }

    /**
     * The movie header's duration in milliseconds, 0 when the file has none.
     */
    static long durationMs(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            return findDuration(in, 0, in.length());
        } catch (IOException e) {
            return 0;
        }
    }

    private static final int MOOV = 0x6d6f6f76;
    private static final int MVHD = 0x6d766864;

    /**
     * Walks the boxes between start and end: descends into moov and reads mvhd
     * (version 0: 32-bit times, version 1: 64-bit).
     */
    private static long findDuration(RandomAccessFile in, long start, long end) throws IOException {
        long pos = start;
        while (pos + 8 <= end) {
            in.seek(pos);
            long size = in.readInt() & 0xffffffffL;
            int type = in.readInt();
            long header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < header) {
                return 0;
            }
            if (type == MOOV) {
                return findDuration(in, pos + header, Math.min(end, pos + size));
            }
            if (type == MVHD) {
                int version = in.readUnsignedByte();
                in.skipBytes(3);
                long timescale;
                long duration;
                if (version == 1) {
                    in.skipBytes(16);
                    timescale = in.readInt() & 0xffffffffL;
                    duration = in.readLong();
                } else {
                    in.skipBytes(8);
                    timescale = in.readInt() & 0xffffffffL;
                    duration = in.readInt() & 0xffffffffL;
                }
                return timescale == 0 ? 0 : duration * 1000 / timescale;
            }
            pos += size;
        }
        return 0;
    }
}
