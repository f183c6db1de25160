/*
 * Shows one movie's details. onCreate reads the id, name, image, server and status extras from the
 * launching intent, shows the poster through Universal Image Loader and requests the detail by id.
 * loaderListener takes the reply, fills the list through MovieListAdapter, and sets the
 * description and info texts from HTML. Control runs onCreate, then loadData, then
 * loaderListener.onResult; an empty reply is only logged and nothing retries.
 */
package com.norrovel.mxtech.MovieShowBox.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norrovel.mxtech.MovieShowBox.data.ApiUrls;
import com.norrovel.mxtech.MovieShowBox.data.DataListener;
import com.norrovel.mxtech.MovieShowBox.data.DataLoader;
import com.norrovel.mxtech.MovieShowBox.data.JsonParser;
import com.norrovel.mxtech.MovieShowBox.model.MovieDetailResult;
import com.norrovel.mxtech.MovieShowBox.model.MovieEntry;
import com.norrovel.mxtech.MovieShowBox.model.MovieItem;
import com.norrovel.mxtech.MovieShowBox.ui.adapter.MovieListAdapter;
import com.norrovel.mxtech.MovieShowBox.ui.view.ExpandableListView;
import com.norrovel.mxtech.MovieShowBox.util.Logger;
import com.norrovel.mxtech.MovieShowBox.util.TextConverter;
import com.norrovel.mxtech.R;

import java.util.ArrayList;

public class FrmMovieDetail_New extends AppCompatActivity {

	protected String logTag;

	protected ArrayList<MovieItem> movieList;

	protected MovieListAdapter adapter;

	protected DataLoader loader;
	private MovieEntry movieParams;

	public ExpandableListView listView;
	private TextView infoView;
	private TextView descriptionView;
	private String category;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * One placeholder drawable serves while loading, for an empty URI and on failure. Images are
	 * cached in memory and on disk, and decoded as RGB_565, which uses two bytes per pixel instead
	 * of four.
	 */
	DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.thumboo).showImageForEmptyUri(R.drawable.thumboo).showImageOnFail(R.drawable.thumboo).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * Needs movieParams from onCreate; its id is null when the intent had no "ID" extra.
	 */
	public void loadData() {
		Logger.log(this.logTag, "threadLoadData");
		this.loader.load(ApiUrls.getMovieDetailUrl(this.movieParams.id), this.loaderListener);
	}

	private DataListener loaderListener = new DataListener() {

		@Override
		public void onResult(String result) {
			if (TextUtils.isEmpty(result)) {
				Logger.log(FrmMovieDetail_New.this.logTag, "The data is empty");
			} else {
				MovieDetailResult detail = JsonParser.parseMovieDetail(TextConverter
					.convert(result));
				// Only a parsed detail fills the screen; a null parse result leaves it as it was.
				if (detail != null)
					FrmMovieDetail_New.this.movieList = detail.items;
				// The texts are set only when the detail also carries an item list; description
				// and info are trimmed, then rendered as HTML.
				if (detail != null && FrmMovieDetail_New.this.movieList != null) {
					Logger.log(FrmMovieDetail_New.this.logTag, "data ok .. "
						+ FrmMovieDetail_New.this.movieList.size());
					FrmMovieDetail_New.this.adapter.setItems(FrmMovieDetail_New.this.movieList);
					FrmMovieDetail_New.this.descriptionView.setText(Html
						.fromHtml(detail.description.trim()));
					FrmMovieDetail_New.this.infoView.setText(Html
						.fromHtml(detail.info.trim()));

				}
			}
		}
	};

	/**
	 * Clicks on list items only log their position.
	 */
	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			Logger.log(logTag, "onItemClick " + position);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.frm_movie_detail_new007);
		Bundle extras = getIntent().getExtras();
		// Built even without extras, so its fields stay null then. CategoryBaseFragment sends no
		// "Status" extra, so status is null when opened from there.
		movieParams = new MovieEntry();
		if (extras != null) {
			movieParams.id = extras.getString("ID");
			movieParams.name = extras.getString("Name");
			movieParams.image = extras.getString("Image");
			movieParams.server = extras.getString("Server");
			movieParams.status = extras.getString("Status");
		}

		listView = (ExpandableListView) findViewById(R.id.listView);
		infoView = (TextView) findViewById(R.id.txt_info);
		descriptionView = (TextView) findViewById(R.id.txt_des);
		ImageView image = (ImageView) findViewById(R.id.image);
		imageLoader.displayImage(movieParams.image, image, displayOptions);

		listView.setExpanded(true);
		listView.setOnItemClickListener(itemClickListener);

		// movieList is null in a fresh activity, so a new list and adapter are built. category is
		// never assigned in this class, so the adapter receives null.
		if (this.movieList == null) {
			this.movieList = new ArrayList<MovieItem>();
			this.adapter = new MovieListAdapter(this, this.movieList, category);

		}
		listView.setAdapter(adapter);
		// A new loader of its own rather than the instance from DataLoader.getInstance.
		this.loader = new DataLoader(this);
		loadData();
	}

	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		return super.onCreateView(parent, name, context, attrs);
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}
}
