/*
 * Reads and writes favorites, playlists and last-viewed entries through the app's content provider
 * URIs, and removes local videos from disk and MediaStore. Favorite rows are matched by track_id
 * and grouped by a playlist_name column that mirrors the playlist table, so playlist renames and
 * deletes touch both URIs in turn. Successful favorite adds and removals also update the
 * application's playback list and broadcast ACTION_UPDATE_MAIN_FAVORITE so screens can refresh.
 * Most methods catch exceptions and report false, but the playlist rename and delete methods and
 * deleteLocalVideo let provider exceptions reach the caller.
 */
package com.norrovel.mxtech.player.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.norrovel.mxtech.MovieShowBox.ui.UIApplication;
import com.norrovel.mxtech.player.model.TrackItem;

import java.io.File;

public class FavoriteStore {

    /**
     * Builds a TrackItem from the cursor's current row, which the caller must already have
     * positioned; the cursor is neither moved nor closed here. Column names match those written by
     * addFavorite, with track_duration going to other and type to playlistName, and every track
     * read here is marked enabled.
     */
    public static TrackItem cursorToTrack(Cursor cursor) {
        TrackItem videoItem = new TrackItem();
        String publishedAt = cursor.getString(cursor.getColumnIndex("publishedAt"));
        String trackId = cursor.getString(cursor.getColumnIndex("track_id"));
        String trackName = cursor.getString(cursor.getColumnIndex("track_name"));
        String stream = cursor.getString(cursor.getColumnIndex("stream"));
        String type = cursor.getString(cursor.getColumnIndex("type"));
        String artwork = cursor.getString(cursor.getColumnIndex("artwork"));
        String track_duration = cursor.getString(cursor.getColumnIndex("track_duration"));
        String channel_id = cursor.getString(cursor.getColumnIndex("channel_id"));
        String channel_title = cursor.getString(cursor.getColumnIndex("channel_title"));

        videoItem.setTrackId(trackId);
        videoItem.setEnabled(true);
        videoItem.setOther(track_duration);
        videoItem.setStream(stream);
        videoItem.setPlaylistName(type);
        videoItem.setArtwork(artwork);
        videoItem.setTrackName(trackName);
        videoItem.setChannelId(channel_id);
        videoItem.setChannelTitle(channel_title);
        videoItem.setPublishedAt(publishedAt);

        return videoItem;
    }

    /**
     * Inserts only the track id into the last-viewed table; success means the provider returned a
     * row Uri, and any exception is printed and yields false.
     */
    public static boolean addLastViewed(final Context ctx, final TrackItem track) {
        boolean success =false;
        ContentResolver contentResolver = ctx.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("track_id", track.getTrackId());
        try {
            final Uri uri = contentResolver.insert(MyProvider.LAST_VIEW_URI, values);
            success = uri != null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
return success;
    }
    /**
     * Moves every favorite row with this track id, in whichever playlist it sits, to playlistName.
     * No broadcast is sent and exceptions are dropped silently, so false covers both no match and
     * failure.
     */
    public static boolean setFavoritePlaylist(final Context ctx, final TrackItem track, String playlistName) {
        boolean success =false;
        final String whereStatement = "track_id = ?";
        ContentResolver contentResolver = ctx.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("playlist_name", playlistName);
        try {
            int cnt = contentResolver.update(MyProvider.FAVORITE_URI, values,whereStatement,new String[]{track.getTrackId()});
            success = cnt>0;
        } catch (Exception ex) {
        }
        return success;
    }


    /**
     * Renames the favorite rows for this track id and returns whether any changed; a null or empty
     * new name returns false before anything is written.
     */
    public static boolean editFavorite(final Context ctx, final TrackItem track, String oldTrackName, String newTrackName) {
        boolean success =false;
        Log.i("editFavorite", track.getTrackId());
        try {
            if (TextUtils.isEmpty(newTrackName))
                return false;

            String[] whereArgs = new String[]{track.getTrackId()};
            final String whereStatement = "track_id = ?";
            ContentValues values = new ContentValues();
            values.put("track_name", newTrackName);
            ContentResolver contentResolver = ctx.getContentResolver();
            int num = contentResolver.update(MyProvider.FAVORITE_URI, values, whereStatement, whereArgs);

            // The refresh broadcast goes out only when at least one favorite row actually changed.
            if (num > 0) {
                Intent intent = new Intent("ACTION_UPDATE_MAIN_FAVORITE").putExtra("update_adapter", true);
                ctx.sendBroadcast(intent);
            }

            // The same track id is used as the MediaStore video _ID to update the title; this runs
            // whether or not a favorite matched, and its count does not affect the result.
            ContentValues values2 = new ContentValues();
            values2.put(MediaStore.Video.Media.TITLE, newTrackName);
            contentResolver.update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values2, MediaStore.Video.Media._ID + " = ?", whereArgs);

            success = num > 0;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return success;
    }

    /**
     * Inserts a playlist row holding only its name; success means the provider returned a row Uri,
     * and exceptions are dropped silently.
     */
    public static boolean createPlaylist(final Context ctx, String playlistName) {
        boolean success =false;
        ContentResolver contentResolver = ctx.getContentResolver();
        ContentValues values = new ContentValues(1);
        values.put("playlist_name", playlistName);

        try {
            final Uri uri = contentResolver.insert(MyProvider.PLAYLIST_URI, values);
            success = uri != null;
        } catch (Exception ex) {

        }
        return success;
    }

    /**
     * Order matters: the file on disk goes first, and only if that delete succeeds are the
     * MediaStore row and then the favorites with the same id removed, so an empty stream or
     * missing file leaves both tables untouched and returns false. videoId serves as both the
     * MediaStore _ID and the favorites track_id.
     */
    public static boolean deleteLocalVideo(Context context, String videoId,String stream){
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        boolean result;
        result = deleteFile(stream);
        if(result) {
            ContentResolver contentResolver = context.getContentResolver();
            result = contentResolver.delete(uri, MediaStore.Video.Media._ID + " = ?", new String[]{videoId}) > 0;
            if (result) {
                removeFavorite(context, videoId);
            }
        }
        return result;
    }

    /**
     * Returns false for a null or empty path or a file that does not exist; otherwise returns the
     * result of File.delete.
     */
    private static boolean deleteFile(String targetFilePath){
        if(!TextUtils.isEmpty(targetFilePath)){
            File targetFile = new File(targetFilePath);
            if(targetFile.exists()){
                return targetFile.delete();
            }
        }
        return false;
    }

    /**
     * Stores every field that cursorToTrack reads back, taking track_name from the track's label.
     * Only after the provider returns a row Uri is the track added to the application's playback
     * list and the refresh broadcast sent.
     */
    public static boolean addFavorite(final Context ctx, final TrackItem track, String playlistName) {
        boolean success =false;

        ContentResolver contentResolver = ctx.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("playlist_name", playlistName);
        values.put("track_id", track.getTrackId());
        values.put("track_name", track.getTrackLabel());
        values.put("stream", track.getStream());
        values.put("artwork", track.getArtwork());
        values.put("channel_id", track.getChannelId());
        values.put("channel_title", track.getChannelTitle());
        values.put("type", track.getPlaylistName());
        values.put("publishedAt", track.getPublishedAt());
        values.put("track_duration",track.getOther());
        try {
            final Uri uri = contentResolver.insert(MyProvider.FAVORITE_URI, values);
            success = uri != null;
            if (success) {
                UIApplication uiApplication = UIApplication.getInstance();
                uiApplication.addPlaybackItem(track);
                Intent intent = new Intent("ACTION_UPDATE_MAIN_FAVORITE").putExtra("update_adapter", true);
                ctx.sendBroadcast(intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return success;
    }

    /**
     * Deletes every favorite row with this id across all playlists. Concatenating with an empty
     * string turns a null id into the text "null" rather than passing null as a selection
     * argument.
     */
    public static boolean removeFavorite(final Context ctx, String trackId) {
        boolean success =false;
        try {
            Log.i("removeFavorite", trackId+"");
            String[] whereArgs = new String[]{trackId+""};
            final String whereStatement = "track_id = ?";
            int delete = ctx.getContentResolver().delete(MyProvider.FAVORITE_URI, whereStatement, whereArgs);
            success = delete > 0;

            if (success) {
                // The playback entry is removed by id only when at least one row was deleted.
                UIApplication.getInstance().removePlaybackEntry(trackId);

                Intent intent = new Intent("ACTION_UPDATE_MAIN_FAVORITE").putExtra("update_adapter", true);
                ctx.sendBroadcast(intent);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return success;
    }

    /**
     * Renames the playlist row first and then the favorites carrying the old name; the favorites
     * update is skipped when no playlist row matched. The result reflects the last update, so it
     * is true only when at least one favorite carried the old name. A null or empty new name
     * returns false without writing.
     */
    public static boolean renamePlaylist(Context ctx, String oldName, String newName) {

        if(newName != null && newName.length() > 0){
            final String whereStatement = "playlist_name = ?";
            ContentResolver contentResolver = ctx.getContentResolver();
            ContentValues values = new ContentValues(1);
            values.put("playlist_name", newName);
            int num = contentResolver.update(MyProvider.PLAYLIST_URI, values,whereStatement,new String[]{oldName});
            if(num > 0){
                num = contentResolver.update(MyProvider.FAVORITE_URI, values,whereStatement,new String[]{oldName});
            }
            return num > 0;
        }
        return false;
    }

    /**
     * With an empty playlistName the filter is the track id alone, removing the track from every
     * playlist; otherwise only its row in that playlist goes. On success the track leaves the
     * playback list and the refresh broadcast is sent.
     */
    public static boolean removeFavoriteFromPlaylist(final Context ctx, final TrackItem track, String playlistName) {
        boolean success =false;
        try {
            Log.i("removeFavorite", track.getTrackId());
           String whereStatement = "track_id = ?";
            String[] whereArgs = new String[]{track.getTrackId()};
            if(!TextUtils.isEmpty(playlistName)){
                whereStatement = whereStatement + " AND playlist_name = ?";
                whereArgs = new String[]{track.getTrackId(),playlistName};
            }


            int delete = ctx.getContentResolver().delete(MyProvider.FAVORITE_URI, whereStatement, whereArgs);
            success= delete > 0;
            if (success) {
                UIApplication uiApplication = UIApplication.getInstance();
                uiApplication.removePlaybackItem(track);

                Intent intent = new Intent("ACTION_UPDATE_MAIN_FAVORITE").putExtra("update_adapter", true);
                ctx.sendBroadcast(intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return success;
    }

    /**
     * Deletes the playlist row and, only if one existed, all favorites filed under that name. The
     * result is the favorites delete, so a playlist with no favorites yields false; an empty name
     * does nothing.
     */
    public static boolean deletePlaylistWithTracks(Context context,String playlistName) {
        boolean success = false;

        if (!TextUtils.isEmpty(playlistName)) {
            final ContentResolver contentResolver = context.getContentResolver();
            final String whereStatement = "playlist_name = ? ";
            int num = contentResolver.delete(MyProvider.PLAYLIST_URI, whereStatement, new String[]{playlistName});
            if (num > 0) {
                num = contentResolver.delete(MyProvider.FAVORITE_URI, whereStatement, new String[]{playlistName});
            }
            success = num > 0;
        }

        return success;
    }

    public static boolean deletePlaylistKeepTracks(Context context,String playlistName) {
        boolean success = false;
        // The favorites stay; only their playlist name is cleared.
        if (!TextUtils.isEmpty(playlistName)) {
            final ContentResolver contentResolver = context.getContentResolver();
            final String whereStatement = "playlist_name = ? ";
            // The playlist row is deleted first, then its favorites are found by name; success then
            // tells whether the one update cleared them.
            success = contentResolver.delete(MyProvider.PLAYLIST_URI, whereStatement, new String[]{playlistName}) > 0;
            // The query only checks that at least one favorite carries the name before updating,
            // and it is closed below whether or not it had rows. When none does, success stays the
            // result of the playlist delete.
            final Cursor videos =  contentResolver.query(MyProvider.FAVORITE_URI, null,whereStatement  , new String[]{playlistName}, null);
            if (videos != null && videos.moveToFirst()) {
                try {
                    ContentValues values = new ContentValues();
                    values.put("playlist_name", "");
                    // One update clears the playlist name on all favorites in it at once.
                    success = contentResolver.update(MyProvider.FAVORITE_URI, values, whereStatement, new String[]{playlistName}) > 0;
                } catch (Exception ex) {

                }
            }
            if (videos != null) {
                videos.close();
            }
        }
        return success;
    }


}
