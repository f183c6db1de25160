/*
 * A bottom-anchored action menu for one track handed over in the launching intent, offering open,
 * share, rename, add to, remove from or move between playlists, delete the file, browse its
 * channel and show file details. onCreate sets the layout and calls setupViews, which copies the
 * intent extras into fields, chooses which entries are visible and routes their clicks to onClick.
 * onClick either starts another activity and usually finishes, or opens a dialog whose listener
 * class does the work. The rename and remove store calls run on background threads. The track,
 * favorite flag and playlist name read once in setupViews are shared state for every later
 * handler.
 */
package com.norrovel.mxtech.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norrovel.mxtech.MovieShowBox.ui.UIApplication;
import com.norrovel.mxtech.R;
import com.norrovel.mxtech.helpers.AppInitializer;
import com.norrovel.mxtech.player.db.FavoriteStore;
import com.norrovel.mxtech.player.model.TrackItem;
import com.norrovel.mxtech.player.util.CoverCache;
import com.norrovel.mxtech.player.util.PlayerUtils;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MenuActivitymain extends Activity implements View.OnClickListener {
    private CoverCache coverCache;
    /**
     * Filled by getBooleanExtra with a false default in setupViews, so these Boolean fields are
     * non-null once setupViews has run and can be unboxed with booleanValue.
     */
    private Boolean isFromPlayer;
    private Boolean fromLastView;
    private String favoriteDeleteMessage;
    /**
     * Read from EXTRA_TRACK; setupViews dereferences it at once, so the launcher has to supply a
     * track or the menu fails during onCreate.
     */
    private TrackItem track;
    private Boolean isFavorite;
    /**
     * Null when the intent has no EXTRA_PLAYLIST_NAME; it is passed unchanged to the rename and
     * remove store calls as the playlist to act on.
     */
    private String playlistName;

    /**
     * Looked up in setupViews; each entry's click goes to onClick, which tells them apart by view
     * id.
     */
    private TextView openVideoItem;
    private TextView addFavoriteItem;
    private TextView removeFavoriteItem;
    private TextView editFavoriteItem;
    private TextView shareLinkItem;
    private TextView categoryItem;
    private TextView deleteItem;
    private TextView infoItem;
    private TextView moveFavoriteItem;

    /**
     * Positive-button listener of the rename dialog; it holds the EditText rather than its text so
     * the value is read when OK is pressed, not when the dialog is built.
     */
    class RenameListener implements DialogInterface.OnClickListener {

        final EditText titleEdit;
        final TrackItem track;

        RenameListener(EditText titleEdit, TrackItem track) {
            this.titleEdit = titleEdit;
            this.track = track;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            String editTextValue = this.titleEdit.getText().toString().trim();
            // Whitespace-only input counts as empty after the trim, so "   " shows the toast, no
            // store call is made and the menu activity stays open.
            if (TextUtils.isEmpty(editTextValue)) {
                Toast.makeText(MenuActivitymain.this, R.string.empty_field, Toast.LENGTH_SHORT).show();
            } else {
                // finish is called without waiting for the background write, so the store update
                // may complete after this activity is gone.
                new Thread(new RenameTask(editTextValue)).start();
                MenuActivitymain.this.finish();
            }
        }

        /**
         * Carries the trimmed title into the background work started from RenameListener.
         */
        class RenameTask implements Runnable {

            final String newTitle;

            RenameTask(String newTitle) {
                this.newTitle = newTitle;
            }

            @Override
            public void run() {
                // The store call runs on a further thread started from this one and uses the
                // application context, which stays valid after the activity finishes.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FavoriteStore.editFavorite(
                                MenuActivitymain.this.getApplicationContext(),
                                RenameListener.this.track,
                                MenuActivitymain.this.playlistName, RenameTask.this.newTitle);
                    }
                }).start();
            }
        }
    }

    /**
     * Positive-button listener of the delete-file dialog; the delete call runs on the UI thread
     * that delivers the click.
     */
    class DeleteFileListener implements DialogInterface.OnClickListener {
        final Activity activity;
        final String trackId;
        final String filePath;

        DeleteFileListener(Activity activity, String trackId, String filePath) {
            this.activity = activity;
            this.trackId = trackId;
            this.filePath = filePath;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                // A true result closes the menu; a false result or any thrown exception shows the
                // same toast and leaves the menu open.
                if (FavoriteStore.deleteLocalVideo(this.activity, this.trackId, this.filePath)) {
                    MenuActivitymain.this.finish();
                } else {
                    Toast.makeText(this.activity, R.string.cannot_delete_file, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(this.activity, R.string.cannot_delete_file, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Positive-button listener of the remove-from-playlist dialog.
     */
    class DeleteFavoriteListener implements DialogInterface.OnClickListener {

        final TrackItem track;

        DeleteFavoriteListener(TrackItem track) {
            this.track = track;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The removal runs on a background thread with the application context, and the menu
            // finishes straight away without waiting for it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FavoriteStore.removeFavoriteFromPlaylist(MenuActivitymain.this.getApplicationContext(), DeleteFavoriteListener.this.track, MenuActivitymain.this.playlistName);
                }
            }).start();
            MenuActivitymain.this.finish();
        }
    }

    /**
     * Must run after setContentView, because every findViewById here looks in the inflated menu
     * layout; it fills the shared fields that onClick and the dialogs read later.
     */
    private void setupViews() {
        this.coverCache = UIApplication.getInstance().getCoverCache();
        Intent intent = getIntent();
        this.favoriteDeleteMessage = getString(R.string.dialog_delete_from_favorite_body);
        this.track = intent.getParcelableExtra("EXTRA_TRACK");
        this.isFavorite = intent.getBooleanExtra("EXTRA_IS_FAVORITE", false);
        this.isFromPlayer = intent.getBooleanExtra("EXTRA_IS_FROM_PLAYER", false);
        this.fromLastView = intent.getBooleanExtra("EXTRA_FROM_LAST_VIEW", false);
        this.playlistName = intent.getStringExtra("EXTRA_PLAYLIST_NAME");
        this.addFavoriteItem = (TextView) findViewById(R.id.menuAddToFavorite);
        this.removeFavoriteItem = (TextView) findViewById(R.id.menuRemoveToFavorite);
        this.editFavoriteItem = (TextView) findViewById(R.id.menuEditFavorite);
        this.openVideoItem = (TextView) findViewById(R.id.menuOpenVideo);
        this.shareLinkItem = (TextView) findViewById(R.id.menuShareLink);
        this.categoryItem = (TextView) findViewById(R.id.menuCategory);
        this.deleteItem = (TextView) findViewById(R.id.menuDelete);
        this.infoItem = (TextView) findViewById(R.id.menuInfo);
        this.moveFavoriteItem = (TextView) findViewById(R.id.moveFavorite);


        // Fails with a NullPointerException here when the intent carried no track.
        this.track.getStream();
        this.shareLinkItem.setText(R.string.share);
        // The add entry shows only when the track is neither flagged as a favorite nor found among
        // the application's playback items; for example, isFavorite false but a track present in
        // the playback items takes the else branch with move and remove shown. Edit is visible in
        // both branches.
        if (!this.isFavorite.booleanValue() && !UIApplication.getInstance().containsPlaybackItem(this.track)) {
            this.moveFavoriteItem.setVisibility(View.GONE);
            this.addFavoriteItem.setVisibility(View.VISIBLE);
            this.removeFavoriteItem.setVisibility(View.GONE);
            this.editFavoriteItem.setVisibility(View.VISIBLE);
        } else {
            this.moveFavoriteItem.setVisibility(View.VISIBLE);
            this.addFavoriteItem.setVisibility(View.GONE);
            this.removeFavoriteItem.setVisibility(View.VISIBLE);
            this.editFavoriteItem.setVisibility(View.VISIBLE);
            // The move entry gets its click listener only in this branch; in the other branch it
            // is hidden.
            moveFavoriteItem.setOnClickListener(this);
        }


        this.categoryItem.setOnClickListener(this);
        this.deleteItem.setOnClickListener(this);
        this.infoItem.setOnClickListener(this);
        this.addFavoriteItem.setOnClickListener(this);
        this.removeFavoriteItem.setOnClickListener(this);
        this.editFavoriteItem.setOnClickListener(this);
        this.shareLinkItem.setOnClickListener(this);
        this.openVideoItem.setOnClickListener(this);
        String trackChannelTitle = this.track.getChannelTitle();
        // A null or empty channel title hides the category entry; otherwise the entry shows the
        // title itself.
        if (TextUtils.isEmpty(trackChannelTitle)) {
            this.categoryItem.setVisibility(View.GONE);
        } else {
            this.categoryItem.setVisibility(View.VISIBLE);
            this.categoryItem.setText(trackChannelTitle);
        }
        // Launched with EXTRA_IS_FROM_PLAYER true, the open entry is hidden; otherwise it keeps
        // the visibility the layout gives it.
        if (this.isFromPlayer.booleanValue()) {
            this.openVideoItem.setVisibility(View.GONE);
        }
    }

    /**
     * The message is the stored body text followed by the track label and " ?"; OK hands the track
     * to DeleteFavoriteListener, Cancel only dismisses.
     */
    private void showDeleteFavoriteDialog(TrackItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_delete_from_favorite_title);
        builder.setMessage(this.favoriteDeleteMessage + item.getTrackLabel() + " ?");
        builder.setPositiveButton(R.string.ok, new DeleteFavoriteListener(item));
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Pre-fills the field with the current track name; if reading or setting it throws, for
     * example on a null name, the field is left as inflated and the dialog still opens.
     */
    private void showRenameDialog(TrackItem item) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_edit_video, null);
        final EditText editText = (EditText) dialogView.findViewById(R.id.titleEdit);
        try {
            String name = item.getTrackName();
            editText.setText(name);
            // Puts the cursor after the last character so typing continues the existing name.
            editText.setSelection(name.length());
        } catch (Exception e) {
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.rename);
        builder.setPositiveButton(R.string.ok, new RenameListener(editText, item));
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setView(dialogView);
        builder.show();
    }

    /**
     * Builds an HTML summary of the file and shows it in a dialog; with a null or empty path
     * nothing is shown at all. Success keeps the menu open on close, while the metadata-failure
     * fallback also finishes the menu when closed.
     */
    protected void showFileInfoDialog(String title, String path) {
        // Declared outside the try so the finally block can release it whether metadata reading
        // succeeds or fails.
        MediaMetadataRetriever retriever = null;
        if (!TextUtils.isEmpty(path)) {
            StringBuilder sb = new StringBuilder();
            File file = new File(path);
            String absolutePath = file.getAbsolutePath();
            try {
                retriever = new MediaMetadataRetriever();
                FileInputStream fileInputStream = new FileInputStream(file);
                // The retriever reads from the file descriptor, so the stream is closed once
                // setDataSource returns or throws.
                try {
                    retriever.setDataSource(fileInputStream.getFD());
                } finally {
                    fileInputStream.close();
                }
                // Either size is skipped when the file carries no value, as with audio-only files.
                String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                if (!TextUtils.isEmpty(width)) {
                    sb.append(PlayerUtils.wrapBold(this, R.string.video_width)).append(": ").append(width).append("<br>");
                }
                String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                if (!TextUtils.isEmpty(height)) {
                    sb.append(PlayerUtils.wrapBold(this, R.string.video_height)).append(": ").append(height).append("<br>");
                }
                // The duration is in milliseconds; dividing by 1000 gives seconds, so 125400
                // ms becomes 125. A missing duration makes Integer.parseInt throw, which sends
                // control to the reduced dialog in the catch block.
                sb.append(PlayerUtils.wrapBold(this, R.string.duration)).append(": ").append(PlayerUtils.formatDuration(Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000)).append("<br>");
                sb.append(PlayerUtils.wrapBold(this, R.string.size)).append(": ").append(PlayerUtils.formatSize(file.length())).append("<br>");
                // Each permission line shows the localized yes or no for the current app's access
                // to the file.
                String canRead = file.canRead() ? getString(R.string.yes) : getString(R.string.no);
                sb.append(PlayerUtils.wrapBold(this, R.string.can_read)).append(": ").append(canRead).append("<br>");
                String canWrite = file.canWrite() ? getString(R.string.yes) : getString(R.string.no);
                sb.append(PlayerUtils.wrapBold(this, R.string.can_write)).append(": ").append(canWrite).append("<br>");
                String canExecute = file.canExecute() ? getString(R.string.yes) : getString(R.string.no);
                sb.append(PlayerUtils.wrapBold(this, R.string.can_execute)).append(": ").append(canExecute).append("<br>");
                // The pattern gives day, short month name, year and 24-hour time in the device
                // locale.
                String modified = new SimpleDateFormat("d MMM yyyy (HH:mm)", Locale.getDefault()).format(new Date(file.lastModified()));
                sb.append(PlayerUtils.wrapBold(this, R.string.modified)).append(": ").append(modified).append("<br>");
                if (!TextUtils.isEmpty(absolutePath)) {
                    sb.append(PlayerUtils.wrapBold(this, R.string.fullPath)).append(": ").append(absolutePath).append("<br>");
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Concatenating with "" turns a null title into the text "null" instead of passing
                // null to the builder.
                builder.setTitle(title + "");
                // Html.fromHtml turns the <br> separators into line breaks in the dialog message.
                builder.setMessage(Html.fromHtml(sb.toString()));
                builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            } catch (Exception e2) {
                // Metadata could not be read: show the plain file details instead
                e2.printStackTrace();
                // The size is guarded separately so a failure there still lets the remaining lines
                // and the dialog appear.
                try {
                    sb.append(PlayerUtils.wrapBold(this, R.string.size)).append(": ").append(PlayerUtils.formatSize(file.length())).append("<br>");
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
                String canRead = file.canRead() ? getString(R.string.yes) : getString(R.string.no);
                sb.append(PlayerUtils.wrapBold(this, R.string.can_read)).append(": ").append(canRead).append("<br>");
                String canWrite = file.canWrite() ? getString(R.string.yes) : getString(R.string.no);
                sb.append(PlayerUtils.wrapBold(this, R.string.can_write)).append(": ").append(canWrite).append("<br>");
                String canExecute = file.canExecute() ? getString(R.string.yes) : getString(R.string.no);
                sb.append(PlayerUtils.wrapBold(this, R.string.can_execute)).append(": ").append(canExecute).append("<br>");
                String modified = new SimpleDateFormat("d MMM yyyy (HH:mm)", Locale.getDefault()).format(new Date(file.lastModified()));
                sb.append(PlayerUtils.wrapBold(this, R.string.modified)).append(": ").append(modified).append("<br>");
                if (!TextUtils.isEmpty(absolutePath)) {
                    sb.append(PlayerUtils.wrapBold(this, R.string.fullPath)).append(": ").append(absolutePath).append("<br>");
                }
                AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                builder2.setTitle(title + "");
                builder2.setMessage(Html.fromHtml(sb.toString()));
                // Unlike the full dialog, closing this reduced one also finishes the menu.
                builder2.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        MenuActivitymain.this.finish();
                    }
                });
                builder2.create().show();
            } finally {
                // Runs after either dialog has been shown; release frees the retriever whichever
                // branch ran, and a null retriever is only logged.
                if (retriever != null) {
                    try {
                        retriever.release();
                        Log.i("mRetriever", "mRetriever release()");
                    } catch (Exception e5) {
                        e5.printStackTrace();
                    }
                } else {
                    Log.i("mRetriever", "mRetriever is null");
                }
            }
        }
    }

    /**
     * The title text gets a trailing space and is reused as the message prefix, so title "Clip"
     * and path "/a/b.mp4" give the message of the title text, "Clip ?", a newline and "/a/b.mp4".
     */
    protected void showDeleteFromMediaDialog(String title, String path, String trackId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String deleteTitle = getString(R.string.dialog_delete_from_media_title) + " ";
        builder.setTitle(deleteTitle);
        builder.setMessage(deleteTitle + title + " ?\n" + path);
        // OK passes the activity, track id and path to DeleteFileListener, which performs the
        // delete and decides whether to finish.
        builder.setPositiveButton(R.string.ok, new DeleteFileListener(this, trackId, path));
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 20 matches the startActivityForResult call for the move-to-playlist screen.
        // Only a completed move tells the main favorites list to refresh and closes this menu.
        if (requestCode == 20 && resultCode == RESULT_OK) {
            // The broadcast is sent before finish, while this activity is still alive.
            sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // Entries that open a dialog return without finishing, so the menu stays behind the
        // dialog; entries that hand off to another screen finish, except the move entry, which
        // waits for its result.
        switch (view.getId()) {
            case R.id.menuAddToFavorite:
                // The menu finishes right after, so the playlist picker never returns here.
                startActivity(new Intent(this, MoveToPlaylistActivity.class).putExtra("EXTRA_TRACK", (Parcelable) this.track).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                return;
            case R.id.menuRemoveToFavorite:
                showDeleteFavoriteDialog(this.track);
                return;
            case R.id.menuEditFavorite:
                showRenameDialog(this.track);
                return;
            case R.id.menuOpenVideo:
                // fromLastView is forwarded so the player utility knows which list the track was
                // opened from.
                PlayerUtils.openVideo(this, this.track, this.fromLastView.booleanValue());
                finish();
                return;
            case R.id.menuShareLink:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("video/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + this.track.getStream()));
                // The chooser opens only if some app can handle the send intent; either way the
                // menu finishes afterwards.
                if (PlayerUtils.canHandleIntent(this, intent)) {
                    startActivity(Intent.createChooser(intent, getResources().getString(R.string.share)));
                } else {
                    Toast.makeText(this, R.string.cannot_share, Toast.LENGTH_SHORT).show();
                }
                finish();
                return;
            case R.id.menuCategory:
                // A placeholder track whose id and name are both the channel title, in the "media"
                // playlist, is what CategoryActivity receives as its subject.
                TrackItem categoryTrack = new TrackItem();
                categoryTrack.setTrackId(this.track.getChannelTitle());
                categoryTrack.setTrackName(this.track.getChannelTitle());
                categoryTrack.setPlaylistName("media");
                startActivity(new Intent(this, CategoryActivity.class).putExtra("EXTRA_TRACK", (Parcelable) categoryTrack));
                finish();
                return;
            case R.id.menuInfo:
                // The menu stays open under the info dialog; only the fallback dialog's close
                // finishes it.
                showFileInfoDialog(this.track.getTrackLabel(), this.track.getStream());
                return;
            case R.id.moveFavorite:
                // The result comes back to onActivityResult under request code 20.
                startActivityForResult(new Intent(this, MoveToOtherPlaylistActivity.class).putExtra("EXTRA_TRACK", (Parcelable) this.track), 20);
                return;
            case R.id.menuDelete:
                // Passes label, stream path and id to the confirmation dialog; nothing is deleted
                // until OK is pressed.
                showDeleteFromMediaDialog(this.track.getTrackLabel(), this.track.getStream(), this.track.getTrackId());
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Show the menu at the bottom of the screen
        getWindow().setGravity(Gravity.BOTTOM);
        setContentView(R.layout.activity_menu_main);
        // The app initializer runs before setupViews so application-level state is set up before
        // the intent and menu entries are read.
        AppInitializer.initialize(getApplicationContext());
        setupViews();
    }
}
