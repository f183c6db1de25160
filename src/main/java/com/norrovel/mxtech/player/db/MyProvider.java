/*
 * Exposes three SQLite tables (favorite, playlist and last-view) through a content provider
 * addressed by URI. Each CRUD method matches the URI against six patterns, either a table path or
 * that path plus a numeric id, to pick the table. For id URIs, delete, update and query add an _id
 * condition to the caller's filter. All work goes through the one DatabaseHelper made in onCreate,
 * which also builds the schema. Delete, update and successful inserts notify observers of the URI,
 * and query cursors watch that same URI, so open cursors learn of those writes.
 */
package com.norrovel.mxtech.player.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;

public class MyProvider extends ContentProvider {
    /**
     * The bare authority root matches none of the six patterns, so every CRUD method and getType
     * throws IllegalArgumentException when given this URI directly.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.norrovel.mxtech.authorities_my_provider/");
    public static final Uri PLAYLIST_URI = Uri.parse("content://com.norrovel.mxtech.authorities_my_provider/table_playlist");
    public static final Uri FAVORITE_URI = Uri.parse("content://com.norrovel.mxtech.authorities_my_provider/table_favorite");
    public static final Uri LAST_VIEW_URI = Uri.parse("content://com.norrovel.mxtech.authorities_my_provider/table_last_view");

    /**
     * Set in onCreate, which the platform calls before any query or write, and shared by all
     * methods.
     */
    private DatabaseHelper dbHelper;

    /**
     * Odd codes are whole-table URIs and the next even code is the same table with an id. Because
     * "#" only matches a run of digits, the last path segment of an even-coded URI is numeric.
     */
    private static final UriMatcher URI_MATCHER;

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI("com.norrovel.mxtech.authorities_my_provider", "table_favorite", 1);
        URI_MATCHER.addURI("com.norrovel.mxtech.authorities_my_provider", "table_favorite/#", 2);
        URI_MATCHER.addURI("com.norrovel.mxtech.authorities_my_provider", "table_playlist", 3);
        URI_MATCHER.addURI("com.norrovel.mxtech.authorities_my_provider", "table_playlist/#", 4);
        URI_MATCHER.addURI("com.norrovel.mxtech.authorities_my_provider", "table_last_view", 5);
        URI_MATCHER.addURI("com.norrovel.mxtech.authorities_my_provider", "table_last_view/#", 6);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int cnt = 0;
        String table = "";
        // Only the item cases (2, 4, 6) narrow the caller's selection; table URIs delete whatever
        // the caller's selection and arguments pick.
        switch (URI_MATCHER.match(uri)) {
            case 1:
                table = DatabaseHelper.TABLE_FAVORITE;
                break;
            case 2:
                table = DatabaseHelper.TABLE_FAVORITE;
                // Matched by "table_favorite/#", so this segment is digits only, which is why it
                // is placed unquoted in the clause.
                String rowId = uri.getLastPathSegment();

                // With no caller selection the id test becomes the whole clause, e.g. "_id = 42".
                if (TextUtils.isEmpty(selection)) {
                    selection = DatabaseHelper.COLUMN_ID + " = " + rowId;
                } else {
                    selection = selection + " AND " + DatabaseHelper.COLUMN_ID + " = " + rowId;
                }

                break;

            case 3:
                table = DatabaseHelper.TABLE_PLAYLIST;
                break;
            case 4:
                table = DatabaseHelper.TABLE_PLAYLIST;
                String playlistId = uri.getLastPathSegment();

                // Same narrowing as the favorite case: ".../table_playlist/5" with selection
                // "playlist_name = ?" becomes "playlist_name = ? AND _id = 5".
                if (TextUtils.isEmpty(selection)) {
                    selection = DatabaseHelper.COLUMN_ID + " = " + playlistId;
                } else {
                    selection = selection + " AND " + DatabaseHelper.COLUMN_ID + " = " + playlistId;
                }

                break;

            case 5:
                table = DatabaseHelper.TABLE_LAST_VIEW;
                break;

            case 6:
                table = DatabaseHelper.TABLE_LAST_VIEW;
                // Reuses the rowId variable declared in case 2, which is in scope across the whole
                // switch; it is assigned here before use.
                rowId = uri.getLastPathSegment();

                if (TextUtils.isEmpty(selection)) {
                    selection = DatabaseHelper.COLUMN_ID + " = " + rowId;
                } else {
                    selection = selection + " AND " + DatabaseHelper.COLUMN_ID + " = " + rowId;
                }

                break;

            default:
                throw new IllegalArgumentException("Wrong URI: " + uri);

        }

        // SQLiteDatabase.delete returns the number of rows removed. A null selection deletes every
        // row of the table, e.g. delete(FAVORITE_URI, null, null) empties the favorites.
        cnt = dbHelper.getWritableDatabase().delete(table, selection, selectionArgs);
        // Observers are notified even when zero rows were deleted.
        getContext().getContentResolver().notifyChange(uri, null);

        return cnt;
    }

    @Override
    public String getType(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/vnd.exampleapp.all_favorite";

            case 2:
                return "vnd.android.cursor.item/vnd.exampleapp.single_favorite";

            case 3:
                return "vnd.android.cursor.dir/vnd.exampleapp.all_playlist";

            case 4:
                return "vnd.android.cursor.item/vnd.exampleapp.single_playlist";

            case 5:
                return "vnd.android.cursor.dir/vnd.exampleapp.all_last_view";

            case 6:
                return "vnd.android.cursor.item/vnd.exampleapp.single_last_view";


            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Rejected before the database is opened, so a null row never reaches SQLite.
        if (values == null) {
            throw new NullPointerException();
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Uri insertedUri = null;

        String table = "";
        // Item URIs are accepted and write to the same table as their table URI; the id in such a
        // URI is ignored, and SQLite assigns the new _id.
        switch (URI_MATCHER.match(uri)) {
            case 1:

                table = DatabaseHelper.TABLE_FAVORITE;
                break;

            case 2:

                table = DatabaseHelper.TABLE_FAVORITE;
                break;

            case 3:

                table = DatabaseHelper.TABLE_PLAYLIST;
                break;

            case 4:
                table = DatabaseHelper.TABLE_PLAYLIST;
                break;

            case 5:
                table = DatabaseHelper.TABLE_LAST_VIEW;
                break;

            case 6:
                table = DatabaseHelper.TABLE_LAST_VIEW;
                break;

            default:
                throw new IllegalArgumentException("Invalid Uri: " + uri);
        }

        // SQLiteDatabase.insert returns -1 when the row is rejected, for example a second playlist
        // row with an existing playlist_name, which breaks that column's UNIQUE constraint.
        long id = db.insert(table, null, values);
        // AUTOINCREMENT ids start at 1, so any positive value means a row was written.
        if (id > 0) {

            // The returned URI is the table's item URI, e.g. row 7 yields ".../table_favorite/7".
            insertedUri = ContentUris.withAppendedId(uri, id);
            getContext().getContentResolver().notifyChange(uri, null);
            Log.i("AppProvider", "INSERTED");

        } else {

            Log.i("AppProvider", "NOT INSERTED");

        }

        // Stays null when the insert failed, and no change notification is sent in that case.
        return insertedUri;
    }

    @Override
    public boolean onCreate() {

        Log.d("AppProvider", "on create DB");
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The builder lets an id test be kept apart from the caller's selection;
        // SQLiteQueryBuilder combines the two with AND when both are present.
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        String table = "";
        switch (URI_MATCHER.match(uri)) {
            case 1:
                table = DatabaseHelper.TABLE_FAVORITE;
                break;
            case 2:
                table = DatabaseHelper.TABLE_FAVORITE;
                // For ".../table_favorite/3", this adds "_id =3" to the builder's WHERE clause, so
                // only row 3 can come back whatever selection the caller passes.
                queryBuilder.appendWhere(DatabaseHelper.COLUMN_ID + " =" + uri.getLastPathSegment());
                break;

            case 3:
                table = DatabaseHelper.TABLE_PLAYLIST;
                break;
            case 4:
                table = DatabaseHelper.TABLE_PLAYLIST;
                queryBuilder.appendWhere(DatabaseHelper.COLUMN_ID + " =" + uri.getLastPathSegment());
                break;

            case 5:
                table = DatabaseHelper.TABLE_LAST_VIEW;
                break;
            case 6:
                table = DatabaseHelper.TABLE_LAST_VIEW;
                queryBuilder.appendWhere(DatabaseHelper.COLUMN_ID + " =" + uri.getLastPathSegment());
                break;

            default:
                throw new IllegalArgumentException("Invalid Uri: " + uri);
        }

        Log.i("query", table);
        // Selection details are logged only when both a selection and its arguments are given.
        if (selection != null && selectionArgs != null) {
            Log.i("query", selection);
            Log.i("query", Arrays.toString(selectionArgs));
        }

        queryBuilder.setTables(table);

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // No GROUP BY or HAVING is used; projection, selection, arguments and sort order pass
        // through unchanged.
        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

        // Ties the cursor to the requested URI, so the notifyChange calls in delete, insert and
        // update on that URI tell it its data changed.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int cnt = 0;
        // Starts as the favorite table, which is what lets case 2 below leave the table unset.
        String table = DatabaseHelper.TABLE_FAVORITE;
        switch (URI_MATCHER.match(uri)) {
            case 1:

                table = DatabaseHelper.TABLE_FAVORITE;

                break;

            case 2:

                // Digits-only segment from the "table_favorite/#" match; it is added to the
                // caller's selection the same way as in delete.
                String rowId = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    selection = DatabaseHelper.COLUMN_ID + " = " + rowId;
                } else {
                    selection = selection + " AND "
                            + DatabaseHelper.COLUMN_ID + " = " + rowId;
                }

                break;
            case 3:

                table = DatabaseHelper.TABLE_PLAYLIST;
                break;

            case 4:

                table = DatabaseHelper.TABLE_PLAYLIST;
                String id = uri.getLastPathSegment();

                if (TextUtils.isEmpty(selection)) {
                    selection = DatabaseHelper.COLUMN_ID + " = " + id;
                } else {
                    selection = selection + " AND " + DatabaseHelper.COLUMN_ID + " = " + id;
                }

                break;

            case 5:

                table = DatabaseHelper.TABLE_LAST_VIEW;
                break;

            case 6:

                table = DatabaseHelper.TABLE_LAST_VIEW;
                // Reuses the id variable declared in case 4, which is in scope for the rest of the
                // switch.
                id = uri.getLastPathSegment();

                if (TextUtils.isEmpty(selection)) {
                    selection = DatabaseHelper.COLUMN_ID + " = " + id;
                } else {
                    selection = selection + " AND " + DatabaseHelper.COLUMN_ID + " = " + id;
                }

                break;


            default:
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }

        // Returns the number of rows changed. A null selection on a table URI updates every row
        // with the given values.
        cnt = dbHelper.getWritableDatabase().update(table, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);

        return cnt;
    }

    /**
     * Database file "db_watch_video" at schema version 1. onCreate runs when the file is first
     * created, and onUpgrade runs only when the version passed to super is raised.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, "db_watch_video", null, 1);
        }

        static public final String TABLE_PLAYLIST = "table_playlist";
        static public final String TABLE_FAVORITE = "table_favorite";
        static public final String TABLE_LAST_VIEW = "table_last_view";

        /**
         * Each table's primary key is "_id", which matches the column name the provider's id
         * clauses use.
         */
        static public final String COLUMN_ID = "_id";
        static public final String COLUMN_POSITION_VIDEO = "position_video";
        static public final String COLUMN_POSITION_PLAYLIST = "position_playlist";
        static public final String COLUMN_TYPE = "type";
        static public final String COLUMN_TRACK_ID = "track_id";
        static public final String COLUMN_TRACK_NAME = "track_name";
        static public final String COLUMN_TRACK_DURATION = "track_duration";
        static public final String COLUMN_STREAM = "stream";
        static public final String COLUMN_ARTWORK = "artwork";
        static public final String COLUMN_PUBLISHED_AT = "publishedAt";
        static public final String COLUMN_OTHER = "other";
        static public final String COLUMN_CHANNEL_ID = "channel_id";
        static public final String COLUMN_CHANNEL_TITLE = "channel_title";
        static public final String COLUMN_DATE_ADDED = "date_added";
        static public final String COLUMN_PLAYLIST_NAME = "playlist_name";

        @Override
        public void onCreate(SQLiteDatabase db) {
            // playlist_name is UNIQUE, so adding a name that already exists fails and insert
            // returns null.
            String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_PLAYLIST + " ( " +
                    COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    COLUMN_PLAYLIST_NAME + " VARCHAR UNIQUE);";
            db.execSQL(sql);

            // Positions default to 0, and date_added defaults to SQLite's CURRENT_TIMESTAMP, a UTC
            // "YYYY-MM-DD HH:MM:SS" text value, whenever the insert leaves these columns out.
            sql = "CREATE TABLE IF NOT EXISTS " + TABLE_FAVORITE + " ( " +
                    COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_POSITION_VIDEO + " INTEGER DEFAULT 0, " +
                    COLUMN_POSITION_PLAYLIST + " INTEGER DEFAULT 0, " +
                    COLUMN_OTHER + " VARCHAR, " +
                    COLUMN_PLAYLIST_NAME + " VARCHAR, " +
                    COLUMN_TYPE + " VARCHAR, " +
                    COLUMN_CHANNEL_ID + " VARCHAR, " +
                    COLUMN_CHANNEL_TITLE + " VARCHAR, " +
                    COLUMN_TRACK_ID + " VARCHAR, " +
                    COLUMN_TRACK_NAME + " VARCHAR, " +
                    COLUMN_TRACK_DURATION + " VARCHAR, " +
                    COLUMN_STREAM + " VARCHAR, " +
                    COLUMN_ARTWORK + " VARCHAR, " +
                    COLUMN_PUBLISHED_AT + " VARCHAR, " +
                    COLUMN_DATE_ADDED + " DATETIME DEFAULT CURRENT_TIMESTAMP);";
            db.execSQL(sql);

            // Keeps only an id, the track id, the extra "other" text and the time it was added.
            sql = "CREATE TABLE IF NOT EXISTS " + TABLE_LAST_VIEW + " ( " +
                    COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_OTHER + " VARCHAR, " +
                    COLUMN_TRACK_ID + " VARCHAR, " +
                    COLUMN_DATE_ADDED + " DATETIME DEFAULT CURRENT_TIMESTAMP);";
            db.execSQL(sql);

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("AppProvider", "on upgrade table");
            // Every CREATE statement uses IF NOT EXISTS, so rerunning onCreate adds only the
            // missing tables and leaves existing tables and their rows as they are.
            onCreate(db);
        }

    }
}
