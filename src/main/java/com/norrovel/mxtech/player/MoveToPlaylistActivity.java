/*
 * Dialog-style activity that adds the track from the launching intent to a playlist picked from a
 * list. Playlists are loaded from MyProvider.PLAYLIST_URI by CursorLoader 12345 into a
 * SimpleCursorAdapter. A row tap starts AddToFavoriteTask on a new thread, which calls
 * FavoriteStore.addFavorite and posts the outcome back to the main-thread handler. The new button
 * opens MakePlaylistActivity with request code 3340. The returned name is created off the main
 * thread by CreatePlaylistTask, and the loader restarts so the list refreshes.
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
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.norrovel.mxtech.R;
import com.norrovel.mxtech.helpers.AppInitializer;
import com.norrovel.mxtech.player.db.FavoriteStore;
import com.norrovel.mxtech.player.db.MyProvider;
import com.norrovel.mxtech.player.model.TrackItem;

public class MoveToPlaylistActivity extends Activity
		implements LoaderManager.LoaderCallbacks, View.OnClickListener {
	private TrackItem track;

	private ListView listView;
	protected PlaylistCursorAdapter adapter;

	private ImageView newButton;
	
	/**
	 * Created during construction on the main thread, so posted results run where Toasts,
	 * setResult and finish are allowed.
	 */
	private Handler handler = new Handler();

	/**
	 * Started by addTrackToPlaylist on its own thread. It reads the activity's track field and
	 * hands only a boolean back through handler.
	 */
	class AddToFavoriteTask implements Runnable {
		final String playlistName;

		AddToFavoriteTask(String playlistName) {
			this.playlistName = playlistName;
		}

		@Override
		public void run() {
			boolean success = FavoriteStore.addFavorite(getApplicationContext(),
					track, playlistName);
			handler.post(new AddToFavoriteResult(success));
		}

		class AddToFavoriteResult implements Runnable {
			final boolean success;

			AddToFavoriteResult(boolean result) {
				success = result;
			}

			@Override
			public void run() {
				// Both branches toast the track label followed by a status string, then finish.
				// The failure branch sets no result, so the caller receives the default
				// RESULT_CANCELED.
				if (success) {
					Toast.makeText(MoveToPlaylistActivity.this,
							track.getTrackLabel() + " " + getResources().getString(R.string.added_in_favorite),
							Toast.LENGTH_SHORT).show();
					setResult(Activity.RESULT_OK);
				}
				else {
					Toast.makeText(MoveToPlaylistActivity.this,
							track.getTrackLabel() + " " + getResources().getString(R.string.cannot_add_into_favorite),
							Toast.LENGTH_SHORT).show();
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
				// A successful create re-runs the playlist query so the new name appears and can
				// then be tapped. A failure leaves the list as it was.
				if (success) {
					getLoaderManager().restartLoader(12345, null,
							MoveToPlaylistActivity.this);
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
	 * The adapter starts with no cursor and maps playlist_name to R.id.title. initLoader delivers
	 * the first cursor through onLoadFinished. This needs listView to be set first.
	 */
	private void initPlaylistList() {
		adapter = new PlaylistCursorAdapter(this, R.layout.row_add_to_playlist,
				null, new String[] { "playlist_name" },
				new int[] { R.id.title }, 0);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item returned by a cursor adapter is its cursor positioned on the tapped
				// row.
				Cursor cursor = (Cursor) parent.getItemAtPosition(position);
				if (cursor == null) {
					return;
				}
				String playlistName = cursor.getString(cursor
						.getColumnIndex("playlist_name"));
				addTrackToPlaylist(playlistName);
			}
		});

		getLoaderManager().initLoader(12345, null, this);
	}

	private void addTrackToPlaylist(String playlistName) {
		new Thread(new AddToFavoriteTask(playlistName)).start();
	}

	/**
	 * A null cursor leaves the current rows in place. swapCursor hands back the old cursor without
	 * closing it, because the loader manages cursor lifetime.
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
		// Only request code 3340 from the new button is handled. The playlist name is read from
		// EXTRA_ALBUM_TITLE.
		if (resultCode == Activity.RESULT_OK && requestCode == 3340) {
			String playlistName = data.getStringExtra("EXTRA_ALBUM_TITLE");
			new Thread(new CreatePlaylistTask(this, playlistName)).start();
		}
	}

	@Override
	public void onClick(View v) {
		// Cancel closes with no result set. OK starts the add task with an empty playlist name
		// instead of a tapped one.
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
		case R.id.ok:
			addTrackToPlaylist("");
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		// Must come before setContentView, since window features cannot be requested once content
		// exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(bundle);

		track = getIntent().getParcelableExtra("EXTRA_TRACK");
		if (track == null) {
			finish();
		}

		setContentView(R.layout.activity_move_to_playlist);
		
		AppInitializer.initialize(getApplicationContext());

		listView = (ListView) findViewById(R.id.grid);

		newButton = (ImageView) findViewById(R.id.newButton);
		newButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent newPlaylistIntent = new Intent();
				newPlaylistIntent.setClass(MoveToPlaylistActivity.this,
						MakePlaylistActivity.class);
				startActivityForResult(newPlaylistIntent, 3340);
			}
		});

		// Unlike cancel, the OK button is wired only in this activity and is routed to onClick.
		Button okButton = (Button) findViewById(R.id.ok);
		((Button)findViewById(R.id.cancel)).setOnClickListener(this);
		okButton.setOnClickListener(this);
		initPlaylistList();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The id and args are ignored. The query returns every column and row of PLAYLIST_URI in
		// provider order.
		return new CursorLoader(this, MyProvider.PLAYLIST_URI, null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader loader, Object obj) {
		updateCursor(loader, (Cursor) obj);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// Clears the adapter's cursor before the loader releases it.
		if (adapter != null) {
			adapter.swapCursor(null);
		}
	}

	/**
	 * bindView adds nothing over SimpleCursorAdapter, which fills R.id.title from playlist_name.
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
