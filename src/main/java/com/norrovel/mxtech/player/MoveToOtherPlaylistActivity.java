/*
 * Dialog-style activity that moves the track passed in the launching intent to another playlist
 * picked from a list. Playlist names come from MyProvider.PLAYLIST_URI through CursorLoader 12345
 * into a SimpleCursorAdapter. Tapping a row starts AddTrackTask on a new thread, which calls
 * FavoriteStore.setFavoritePlaylist and posts the outcome back through the main-thread handler.
 * The new button launches MakePlaylistActivity with request code 3340. The returned name is
 * created by CreatePlaylistTask on another thread, and on success the loader restarts so the new
 * playlist shows up.
 */
package com.norrovel.mxtech.player;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.norrovel.mxtech.R;
import com.norrovel.mxtech.helpers.AppInitializer;
import com.norrovel.mxtech.player.db.FavoriteStore;
import com.norrovel.mxtech.player.db.MyProvider;
import com.norrovel.mxtech.player.model.TrackItem;

public class MoveToOtherPlaylistActivity extends Activity
		implements LoaderManager.LoaderCallbacks, View.OnClickListener {
	private String currentPlaylistName;
	/**
	 * Read from the EXTRA_TRACK extra. onCreate finishes and returns before any view setup when it
	 * is missing, so every later path can assume it is non-null.
	 */
	private TrackItem track;

	private ListView listView;
	protected PlaylistCursorAdapter adapter;
	private LinearLayout promptSection;

	private ImageView newButton;
	
	/**
	 * Built while the activity is constructed on the main thread, so it binds to the main Looper.
	 * Runnables posted here can safely show Toasts, set the result and finish.
	 */
	private Handler handler = new Handler();
	/**
	 * Runs on a worker thread started by moveTrackToPlaylist so the store call stays off the UI
	 * thread. Only the boolean outcome crosses back through handler.
	 */
	class AddTrackTask implements Runnable {
		final String playlistName;

		AddTrackTask(String playlistName) {
			this.playlistName = playlistName;
		}

		@Override
		public void run() {
			boolean success =
					FavoriteStore.setFavoritePlaylist(getApplicationContext(), track, playlistName);
			handler.post(new AddTrackResult(success));
		}

		class AddTrackResult implements Runnable {
			final boolean success;

			AddTrackResult(boolean result) {
				success = result;
			}

			/**
			 * For a track labelled Clip moved to Road, the toast shows Clip, the moved_to_playlist
			 * text, then Road, joined by single spaces. The activity finishes on both paths, so
			 * the caller learns the outcome only from the result code.
			 */
			@Override
			public void run() {
				if (success) {
					Toast.makeText(MoveToOtherPlaylistActivity.this,
							track.getTrackLabel() + " " + getResources().getString(R.string.moved_to_playlist)+ " " + playlistName,
							Toast.LENGTH_SHORT).show();
					setResult(Activity.RESULT_OK);
				}
				else {
					setResult(Activity.RESULT_CANCELED);
				}
				finish();
			}
		}
	}

	class CreatePlaylistTask implements Runnable {
		final Context context;
		final String playlistName;

		CreatePlaylistTask(Context context, String playlistName) {
			this.context = context;
			this.playlistName = playlistName;
		}

		@Override
		public void run() {
			boolean success = FavoriteStore.createPlaylist(context.getApplicationContext(),
					playlistName);
			handler.post(new CreatePlaylistResult(success));
		}

		class CreatePlaylistResult implements Runnable {
			final boolean success;

			CreatePlaylistResult(boolean result) {
				success = result;
			}

			@Override
			public void run() {
				// Restarting loader 12345 re-queries the provider so the new playlist appears. The
				// activity stays open so the user can then tap it.
				if (success) {
					getLoaderManager().restartLoader(12345, null,
							MoveToOtherPlaylistActivity.this);
				}
				else {
					Toast toast = Toast.makeText(context, R.string.playlist_created_fail,
							Toast.LENGTH_LONG);
					toast.show();
				}
			}
		}
	}

	/**
	 * The adapter starts with no cursor and maps the playlist_name column to R.id.title. Rows
	 * arrive later, when initLoader's result reaches onLoadFinished. listView must already be
	 * found before this runs.
	 */
	private void initPlaylistList() {
		adapter = new PlaylistCursorAdapter(this, R.layout.row_add_to_playlist,
				null, new String[] { "playlist_name" },
				new int[] { R.id.title }, 0);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A cursor adapter returns its cursor already moved to the tapped row, so
				// playlist_name is read from that row.
				Cursor cursor = (Cursor) parent.getItemAtPosition(position);
				if (cursor == null) {
					return;
				}
				String playlistName = cursor.getString(cursor
						.getColumnIndex("playlist_name"));
				moveTrackToPlaylist(playlistName);
			}
		});

		getLoaderManager().initLoader(12345, null, this);
	}

	private void moveTrackToPlaylist(String playlistName) {
		new Thread(new AddTrackTask(playlistName)).start();
	}

	/**
	 * A null cursor is ignored, so the list keeps its previous rows. swapCursor does not close the
	 * old cursor, because the loader owns it.
	 */
	public void updateCursor(Loader<Cursor> loader, Cursor cursor) {
		if (adapter == null || cursor == null) {
			return;
		}
		adapter.swapCursor(cursor);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results for request code 3340, the code used by the new button, are handled. The
		// playlist name travels in EXTRA_ALBUM_TITLE.
		if (resultCode == Activity.RESULT_OK && requestCode == 3340) {
			String playlistName = data.getStringExtra("EXTRA_ALBUM_TITLE");
			new Thread(new CreatePlaylistTask(this, playlistName)).start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
		case R.id.ok:
			moveTrackToPlaylist("");
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		// Window features must be requested before any content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(bundle);

		track = getIntent().getParcelableExtra("EXTRA_TRACK");
		if (track == null) {
			finish();
			return;
		}
		currentPlaylistName = track.getPlaylistName();

		setContentView(R.layout.activity_move_to_other_playlist);
		
		AppInitializer.initialize(getApplicationContext());

		listView = (ListView) findViewById(R.id.grid);
		promptSection = (LinearLayout) findViewById(R.id.promptSec);

		((Button)findViewById(R.id.cancel)).setOnClickListener(this);

		newButton = (ImageView) findViewById(R.id.newButton);
		newButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent newPlaylistIntent = new Intent();
				newPlaylistIntent.setClass(MoveToOtherPlaylistActivity.this,
						MakePlaylistActivity.class);
				startActivityForResult(newPlaylistIntent, 3340);
			}
		});
		initPlaylistList();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The id and args are ignored. Every loader here queries all playlist rows, with a null
		// projection (all columns), no selection and no sort order.
		return new CursorLoader(this, MyProvider.PLAYLIST_URI, null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader loader, Object obj) {
		updateCursor(loader, (Cursor) obj);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// Drops the adapter's reference before the loader closes its cursor.
		if (adapter != null) {
			adapter.swapCursor(null);
		}
	}

	/**
	 * bindView only defers to SimpleCursorAdapter, which copies playlist_name into R.id.title for
	 * each row.
	 */
	protected class PlaylistCursorAdapter extends SimpleCursorAdapter {

		public PlaylistCursorAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to, int flags) {
			super(context, layout, c, from, to, flags);
			LayoutInflater inflater = LayoutInflater.from(context);

			inflater.inflate(layout, null);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			super.bindView(view, context, cursor);
		}
	}
}
