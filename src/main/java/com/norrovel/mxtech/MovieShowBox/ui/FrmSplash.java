/*
 * Fetches the remote configuration once, then moves to MainActivity. onCreate goes fullscreen,
 * shows the layout and requests the version URL. On a reply containing "data", the listener parses
 * it into the shared UIApplication.movieConfig and saves it. startHome then runs whether or not
 * the reply was usable, and finishes the splash so Back does not return to it.
 */
package com.norrovel.mxtech.MovieShowBox.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.norrovel.mxtech.MovieShowBox.data.ApiUrls;
import com.norrovel.mxtech.MovieShowBox.data.DataListener;
import com.norrovel.mxtech.MovieShowBox.data.DataLoader;
import com.norrovel.mxtech.MovieShowBox.data.JsonParser;
import com.norrovel.mxtech.MovieShowBox.model.MovieConfig;
import com.norrovel.mxtech.MovieShowBox.util.Logger;
import com.norrovel.mxtech.MovieShowBox.util.TextConverter;
import com.norrovel.mxtech.R;
import com.norrovel.mxtech.helpers.AppInitializer;
import com.norrovel.mxtech.player.MainActivity;

public class FrmSplash extends Activity {

	protected UIApplication app;
	protected DataLoader loader;
	private DataListener loaderListener = new DataListener() {

		@Override
		public void onResult(String result) {
			Logger.log("FrmSplash","loaderVersionToUIListener result "+result);
			// Null replies and replies without "data" skip parsing and keep the config
			// UIApplication loaded from storage at startup.
			if (result != null && result.contains("data") ) {
				UIApplication.movieConfig = JsonParser.parseConfig(TextConverter
					.convert(result));
				MovieConfig.save(UIApplication.movieConfig, app);
				// An adType of 2 only produces a log line here.
				if (UIApplication.movieConfig != null && UIApplication.movieConfig.adType == 2) {
					Logger.log("FrmSplash", "loaderVersionToUIListener StartAPP Init");
				}
			}
			startHome();
		}
	};

	public void startHome() {
		AppInitializer.initialize(getApplicationContext());
		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		Logger.log("FrmSplash", "onBackPressed");
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.log("FrmSplash", "onCreate");

		app = (UIApplication) getApplication();
		loader = DataLoader.getInstance(this);
		// Set before setContentView so the layout is drawn fullscreen from the start.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 

		setContentView(R.layout.frm_splash007);
		loader.load(ApiUrls.getVersionUrl(), loaderListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
