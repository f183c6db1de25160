package com.norrovel.mxtech.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norrovel.mxtech.R;
import com.norrovel.mxtech.MovieShowBox.ui.UIApplication;
import com.norrovel.mxtech.player.db.FavoriteStore;
import com.norrovel.mxtech.player.db.MyProvider;
import com.norrovel.mxtech.player.model.TrackItem;
import com.norrovel.mxtech.player.player_video.VideoPlayerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import host.MediaStoreProvider;

/** Track menu, playlists and favorites, through MyProvider and FavoriteStore as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class TrackMenuTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private UIApplication app;
    private ContentResolver cr;
    private TrackItem track;
    private File file;

    @Before
    public void setUp() throws Exception {
        app = (UIApplication) RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        file = new File(tmp.newFolder("Movies"), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        Uri uri = MediaStoreProvider.addFile(cr, file);
        track = new TrackItem();
        track.setTrackId(uri.getLastPathSegment());
        track.setTrackName("clip");
        track.setStream(file.getAbsolutePath());
        track.setChannelTitle("Movies");
        track.setPlaylistName("media");
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MenuActivitymain menu(boolean favorite, String playlist) {
        return Robolectric.buildActivity(MenuActivitymain.class, new Intent(app, MenuActivitymain.class)
                .putExtra("EXTRA_TRACK", (Parcelable) track).putExtra("EXTRA_IS_FAVORITE", favorite)
                .putExtra("EXTRA_PLAYLIST_NAME", playlist)).setup().get();
    }

    private int count(Uri uri, String where, String... args) {
        try (Cursor c = cr.query(uri, null, where, args, null)) {
            return c.getCount();
        }
    }

    private String text(int resId) {
        return app.getString(resId);
    }

    @Test
    public void menuShowsEntriesByFavoriteState() {
        MenuActivitymain plain = menu(false, null);
        assertTrue(plain.findViewById(R.id.menuAddToFavorite).isShown());
        assertTrue(plain.findViewById(R.id.menuEditFavorite).isShown());
        assertFalse(plain.findViewById(R.id.menuRemoveToFavorite).isShown());
        assertFalse(plain.findViewById(R.id.moveFavorite).isShown());
        assertEquals("Movies", ((TextView) plain.findViewById(R.id.menuCategory)).getText().toString());

        MenuActivitymain favorite = menu(true, "Mine");
        assertFalse(favorite.findViewById(R.id.menuAddToFavorite).isShown());
        assertTrue(favorite.findViewById(R.id.menuRemoveToFavorite).isShown());
        assertTrue(favorite.findViewById(R.id.moveFavorite).isShown());
        assertTrue(favorite.findViewById(R.id.menuEditFavorite).isShown());
    }

    @Test
    public void openShareAndFolderEntries() {
        BaseActivity.useBuiltInPlayer = true;
        MenuActivitymain m = menu(false, null);
        m.findViewById(R.id.menuOpenVideo).performClick();
        Intent played = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), played.getComponent().getClassName());
        assertTrue(m.isFinishing());

        menu(false, null).findViewById(R.id.menuShareLink).performClick();
        assertEquals(text(R.string.cannot_share), ShadowToast.getTextOfLatestToast());

        menu(false, null).findViewById(R.id.menuCategory).performClick();
        Intent folder = shadowOf(app).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), folder.getComponent().getClassName());
        assertEquals("Movies", ((TrackItem) folder.getParcelableExtra("EXTRA_TRACK")).getTrackId());
    }

    @Test
    public void infoShowsMetadataOrPlainFileDetails() throws Exception {
        menu(false, null).findViewById(R.id.menuInfo).performClick();
        String plain = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(plain, plain.contains("Size: 2.0 KB") && plain.contains(file.getAbsolutePath()));
        assertFalse(plain.contains("Width"));

        DataSource.setFileDescriptorTransform((fd, offset) -> "opened file");
        DataSource source = DataSource.toDataSource("opened file");
        ShadowMediaMetadataRetriever.addMetadata(source, 18, "640");
        ShadowMediaMetadataRetriever.addMetadata(source, 19, "360");
        ShadowMediaMetadataRetriever.addMetadata(source, 9, "125400");
        menu(false, null).findViewById(R.id.menuInfo).performClick();
        String full = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(full, full.contains("Width: 640") && full.contains("Height: 360") && full.contains("Duration: 02:05"));
    }

    @Test
    public void deleteRemovesFileRowAndFavoritesOrSaysItCannot() throws Exception {
        assertTrue(FavoriteStore.addFavorite(app, track, "Mine"));
        menu(true, "Mine").findViewById(R.id.menuDelete).performClick();
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(file.exists());
        assertEquals(0, count(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null));
        assertEquals(0, count(MyProvider.FAVORITE_URI, null));

        menu(false, null).findViewById(R.id.menuDelete).performClick();
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(text(R.string.cannot_delete_file), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void renameRejectsEmptyAndStoresNewTitle() throws Exception {
        assertTrue(FavoriteStore.addFavorite(app, track, "Mine"));
        menu(true, "Mine").findViewById(R.id.menuEditFavorite).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.titleEdit)).setText("  ");
        ok(dialog);
        assertEquals(text(R.string.empty_field), ShadowToast.getTextOfLatestToast());

        menu(true, "Mine").findViewById(R.id.menuEditFavorite).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.titleEdit)).setText("Holiday");
        ok(dialog);
        await(() -> count(MyProvider.FAVORITE_URI, "track_name = ?", "Holiday") == 1
                && count(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "title = ?", "Holiday") == 1);
    }

    @Test
    public void addToPlaylistCreatesPlaylistsAndStoresFavorite() throws Exception {
        MoveToPlaylistActivity picker = Robolectric.buildActivity(MoveToPlaylistActivity.class,
                new Intent(app, MoveToPlaylistActivity.class).putExtra("EXTRA_TRACK", (Parcelable) track)).setup().get();
        picker.findViewById(R.id.newButton).performClick();
        Intent make = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(MakePlaylistActivity.class.getName(), make.getComponent().getClassName());

        MakePlaylistActivity maker = Robolectric.buildActivity(MakePlaylistActivity.class, make).setup().get();
        maker.findViewById(R.id.create).performClick();
        assertEquals(text(R.string.empty_field), ShadowToast.getTextOfLatestToast());
        ((EditText) maker.findViewById(R.id.playlist)).setText("Road trip");
        maker.findViewById(R.id.create).performClick();
        assertTrue(maker.isFinishing());
        shadowOf(picker).receiveResult(make, shadowOf(maker).getResultCode(), shadowOf(maker).getResultIntent());
        ListView list = picker.findViewById(R.id.grid);
        await(() -> list.getCount() == 1);

        shadowOf(picker).receiveResult(make, shadowOf(maker).getResultCode(), shadowOf(maker).getResultIntent());
        await(() -> text(R.string.playlist_created_fail).equals(ShadowToast.getTextOfLatestToast()));

        shadowOf(list).performItemClick(0);
        await(picker::isFinishing);
        assertEquals("clip " + text(R.string.added_in_favorite), ShadowToast.getTextOfLatestToast());
        assertEquals(1, count(MyProvider.FAVORITE_URI, "track_id = ? AND playlist_name = ?", track.getTrackId(), "Road trip"));
        assertTrue(app.containsPlaybackItem(track));
    }

    @Test
    public void moveAndRemoveFavorite() throws Exception {
        assertTrue(FavoriteStore.createPlaylist(app, "Other"));
        assertTrue(FavoriteStore.addFavorite(app, track, "Mine"));
        MoveToOtherPlaylistActivity mover = Robolectric.buildActivity(MoveToOtherPlaylistActivity.class,
                new Intent(app, MoveToOtherPlaylistActivity.class).putExtra("EXTRA_TRACK", (Parcelable) track)).setup().get();
        ListView list = mover.findViewById(R.id.grid);
        await(() -> list.getCount() == 1);
        shadowOf(list).performItemClick(0);
        await(mover::isFinishing);
        assertEquals("clip " + text(R.string.moved_to_playlist) + " Other", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count(MyProvider.FAVORITE_URI, "playlist_name = ?", "Other"));

        menu(true, "Other").findViewById(R.id.menuRemoveToFavorite).performClick();
        ok(ShadowAlertDialog.getLatestAlertDialog());
        await(() -> count(MyProvider.FAVORITE_URI, "playlist_name = ?", "Other") == 0);
        assertFalse(app.containsPlaybackItem(track));
    }

    @Test
    public void favoritePageListsTheChosenPlaylistPlaysAndOpensTheMenu() throws Exception {
        assertTrue(FavoriteStore.createPlaylist(app, "A"));
        assertTrue(FavoriteStore.createPlaylist(app, "B"));
        assertTrue(FavoriteStore.addFavorite(app, track, "B"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onItemSelected(3);
        shadowOf(Looper.getMainLooper()).idle();
        Spinner spinner = main.findViewById(R.id.playlistSpinner);
        AbsListView grid = main.findViewById(R.id.grid);
        assertEquals(2, spinner.getCount());
        spinner.setSelection(1);
        await(() -> grid.getCount() == 1);

        grid.performItemClick(null, 0, 0);
        assertEquals(VideoPlayerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.menuButton).performClick();
        Intent menu = shadowOf(app).getNextStartedActivity();
        assertEquals(MenuActivitymain.class.getName(), menu.getComponent().getClassName());
        assertTrue(menu.getBooleanExtra("EXTRA_IS_FAVORITE", false));
        assertEquals("B", menu.getStringExtra("EXTRA_PLAYLIST_NAME"));
    }

    @Test
    public void storeRenamesAndDeletesPlaylists() {
        assertTrue(FavoriteStore.createPlaylist(app, "A"));
        assertFalse("duplicate name", FavoriteStore.createPlaylist(app, "A"));
        assertTrue(FavoriteStore.addFavorite(app, track, "A"));
        assertTrue(FavoriteStore.addFavorite(app, track, "A"));
        assertFalse("empty name", FavoriteStore.renamePlaylist(app, "A", ""));
        assertTrue(FavoriteStore.renamePlaylist(app, "A", "B"));
        assertEquals(2, count(MyProvider.FAVORITE_URI, "playlist_name = ?", "B"));

        assertTrue("two favorites cleared", FavoriteStore.deletePlaylistKeepTracks(app, "B"));
        assertEquals(0, count(MyProvider.PLAYLIST_URI, null));
        assertEquals(2, count(MyProvider.FAVORITE_URI, "playlist_name = ?", ""));

        assertTrue(FavoriteStore.createPlaylist(app, "C"));
        assertTrue(FavoriteStore.setFavoritePlaylist(app, track, "C"));
        assertFalse("empty name", FavoriteStore.deletePlaylistWithTracks(app, ""));
        assertTrue(FavoriteStore.deletePlaylistWithTracks(app, "C"));
        assertEquals(0, count(MyProvider.FAVORITE_URI, null));
    }

    @Test
    public void providerRejectsUnknownUris() {
        Uri unknown = Uri.parse("content://com.norrovel.mxtech.authorities_my_provider/nothing");
        ContentValues values = new ContentValues();
        values.put("track_id", "1");
        assertThrows(IllegalArgumentException.class, () -> cr.query(unknown, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> cr.insert(unknown, values));
        assertThrows(IllegalArgumentException.class, () -> cr.update(unknown, values, null, null));
        assertThrows(IllegalArgumentException.class, () -> cr.delete(unknown, null, null));
        assertFalse(FavoriteStore.editFavorite(app, track, "clip", ""));
    }

    @Test
    public void providerItemUrisReadChangeAndDeleteTheRowWithThatId() {
        for (Uri table : new Uri[]{MyProvider.FAVORITE_URI, MyProvider.LAST_VIEW_URI}) {
            ContentValues values = new ContentValues();
            values.put("track_id", "7");
            long id = ContentUris.parseId(cr.insert(table, values));
            // A second row whose track id is the first row's id.
            values.put("track_id", String.valueOf(id));
            cr.insert(table, values);
            Uri item = ContentUris.withAppendedId(table, id);
            ContentValues other = new ContentValues();
            other.put("other", "changed");
            assertEquals(1, cr.update(item, other, null, null));
            try (Cursor c = cr.query(item, null, null, null, null)) {
                assertTrue(c.moveToFirst());
                assertEquals("changed", c.getString(c.getColumnIndex("other")));
            }
            assertEquals(1, cr.delete(item, null, null));
            assertEquals(0, count(item, null));
            assertEquals(1, count(table, "track_id = ?", String.valueOf(id)));
        }
    }
}
