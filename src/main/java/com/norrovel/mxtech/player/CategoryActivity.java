/*
 * Shows the videos of one track or category passed in by the starting activity. onCreate reads the
 * TrackItem extra, puts its label in the title bar, and places a FolderVideosFragment built from
 * its id into the main container. Tapping the title image closes the screen.
 */
package com.norrovel.mxtech.player;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrovel.mxtech.R;
import com.norrovel.mxtech.helpers.AppInitializer;
import com.norrovel.mxtech.player.model.TrackItem;
import com.norrovel.mxtech.player.video.FolderVideosFragment;

/**
 * Media Category
 */


public class CategoryActivity extends BaseActivity implements View.OnClickListener {
	private Intent intent;
	private TrackItem track;
	
	private ImageView titleImageView;
	private TextView titleView;

	@Override
	protected void showFragment(Fragment fr) {
		// A null fragment is ignored; otherwise replace swaps out whatever fragment R.id.main
		// currently holds.
		if (fr != null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.main, fr)
					.commit();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		
			// Only the title image is handled here; clicks from any other view fall through and do
			// nothing.
			case R.id.titleImage:
				finish();
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_window);
		// Initializers
		intent = getIntent();
		AppInitializer.initialize(getApplicationContext());
		// Getting previous activity values
		track = intent.getParcelableExtra("EXTRA_TRACK");
		
		titleView = (TextView) findViewById(R.id.title);
		titleImageView = (ImageView) findViewById(R.id.titleImage);
		titleImageView.setOnClickListener(this);
		
		// The starting intent must carry an "EXTRA_TRACK" parcelable, because track is
		// dereferenced here and again for its id below.
		titleView.setText(this.track.getTrackLabel());
		
		showFragment(FolderVideosFragment.newInstance(track.getTrackId()));
	}
	
}
