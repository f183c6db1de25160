/*
 * Holds state for the whole process, shared by the movie, music and player parts. onCreate
 * resolves a device id, fills AppConfig, and loads the saved movie config, the stored stream
 * settings and the fixed genre list. It then starts Universal Image Loader and builds a second
 * image-loader configuration. It ends with loadPreferences, which publishes the instance and
 * copies user settings into static player fields. The playlist, the back and forward index stacks,
 * the current track and source, and a map from track id to playlist name are only stored and
 * returned here.
 */
package com.norrovel.mxtech.MovieShowBox.ui;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.support.v7.view.ActionMode;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.norrovel.mxtech.MovieShowBox.model.Genre;
import com.norrovel.mxtech.MovieShowBox.model.MovieConfig;
import com.norrovel.mxtech.MovieShowBox.util.AppConfig;
import com.norrovel.mxtech.MovieShowBox.util.DeviceUtils;
import com.norrovel.mxtech.MovieShowBox.util.Logger;
import com.norrovel.mxtech.R;
import com.norrovel.mxtech.TinyMusic.core.MusicManager;
import com.norrovel.mxtech.TinyMusic.core.MusicService;
import com.norrovel.mxtech.TinyMusic.model.MusicTrack;
import com.norrovel.mxtech.chat.data.ChatManager;
import com.norrovel.mxtech.helpers.Constants;
import com.norrovel.mxtech.player.BaseActivity;
import com.norrovel.mxtech.player.MainActivity;
import com.norrovel.mxtech.player.PlayerSettings;
import com.norrovel.mxtech.player.model.PrefKeys;
import com.norrovel.mxtech.player.model.TrackItem;
import com.norrovel.mxtech.player.util.CoverCache;
import com.norrovel.mxtech.player.util.PlayerUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class UIApplication extends Application {
	private MusicTrack currentTrack;
	/**
	 * Set only in loadPreferences, the last step of onCreate, so getInstance returns null before
	 * then.
	 */
	private static UIApplication instance;
	/**
	 * Loaded from storage in onCreate; FrmSplash may replace it with a freshly fetched config.
	 */
	public static MovieConfig movieConfig;
	public boolean appLabel16;
	/**
	 * 0 from the static initializer until onCreate sets it from DeviceUtils.getMode.
	 */
	public static int appMode;

	private ImageLoaderConfiguration imageLoaderConfig;
	public static Context appContext;
	public static ChatManager chatManager;
	public int randomIndex = 0;
	public static final Integer valueOne;
	public static final Integer valueTwo;

	private ActionMode actionMode;

	/**
	 * Read by loadConfig and written by saveConfig under the key currentStreamType.
	 */
	public int streamType = -1;
	public int configCode = 89;

	public ArrayList<Genre> genres = new ArrayList<Genre>();

	HashMap<Object, Tracker> trackers = new HashMap<Object, Tracker>();
	private String currentSource;

	private CoverCache coverCache;

	static {
		// Runs when the class is first loaded, before any instance exists; a missing library
		// throws UnsatisfiedLinkError there.
		System.loadLibrary("hello-jni");
		appMode = 0;
		valueOne = 1;
		valueTwo = 2;

	}

	/**
	 * The getters return these live stacks, so callers push and pop on them directly; clearStacks
	 * empties both.
	 */
	private Stack<Integer> backStack = new Stack<Integer>();

	private Stack<Integer> forwardStack = new Stack<Integer>();
	private int currentIndex = 0;


	private MusicManager musicManager;
	private Vector<MusicTrack> playlist = new Vector<MusicTrack>();
	private MusicService musicService = new MusicService(this);
	/**
	 * Maps a track id to a playlist name; putIfAbsent keeps the first name stored for an id.
	 */
	private ConcurrentHashMap<String, String> playbackItems = new ConcurrentHashMap<String, String>();

	public UIApplication() {
		org.a.a.f_2.a(org.a.a.f_2.a);
	}

	/**
	 * Three loader threads at minimum priority, a 5 MB memory cache (5×1024×1024), a 50 MB disk
	 * cache capped at 500 files named by MD5, and tasks taken in FIFO order.
	 */
	public static void initImageLoader(Context ctx) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ctx).threadPoolSize(3).threadPriority(Thread.MIN_PRIORITY).memoryCacheSize(5242880).diskCacheSize(52428800).denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheFileCount(500)
				.tasksProcessingOrder(QueueProcessingType.FIFO).build();
		ImageLoader.getInstance().init(config);
	}

	public static UIApplication getInstance() {
		return instance;
	}

	/**
	 * Missing keys fall back to the defaults given. layout is stored as a string and parsed with
	 * Integer.valueOf, so a non-numeric value throws NumberFormatException.
	 */
	public void loadPreferences() {
		instance = this;

		coverCache = new CoverCache(this);

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

		BaseActivity.useBuiltInPlayer = sp.getBoolean("main_video_viewer", true);
		BaseActivity.switchToNextVideo = sp.getBoolean("switch_to_next_video", true);
		BaseActivity.forcePortrait = sp.getBoolean("portrait_mode_off", false);
		// One preference sets keepScreenOn on both BaseActivity and MainActivity.
		BaseActivity.keepScreenOn = MainActivity.keepScreenOn = sp.getBoolean("sleep_mode_off", false);
		PlayerSettings.searchOrder = PlayerUtils.getPreferenceInt(this, PrefKeys.searchOrdersKey, 0);
		BaseActivity.layoutMode = Integer.valueOf(sp.getString("layout", "0"));
	}

	/**
	 * Creates and initialises the manager on the first call only; later calls return the same
	 * object.
	 */
	public MusicManager getMusicManager() {
		if (musicManager == null) {
			musicManager = new MusicManager(this);
			musicManager.init();
			return musicManager;
		}
		return musicManager;
	}

	// Returns the first id that is set, longer than five characters and not a known dummy value;
	// falls back to the list of dummy values.
	public String resolveDeviceId(String id1, String id2, String id3) {
		StringBuffer dummyIds = new StringBuffer(
			"012345678912345 358809074784002 000000000000000 352005048247251 136511313331331 144155152051115 197640451148124 131101115107912");
		String imei = null;
		// contains tests for a substring of the whole space-separated list, so an id equal to any
		// part of it counts as a dummy. isEmpty runs before length, so a null id never reaches
		// length(). Example: id1 null and id2 "a1b2c3d4e5f6" returns id2; if all three fail, the
		// list string itself is returned.
		if (TextUtils.isEmpty(id1) || dummyIds.toString().contains(id1)
			|| id1.length() <= 5) {
			if (TextUtils.isEmpty(id2) || dummyIds.toString().contains(id2)
				|| id2.length() <= 5) {
				if (TextUtils.isEmpty(id3) || dummyIds.toString().contains(id3)
					|| id3.length() <= 5) {
					imei = dummyIds.toString();
				} else {
					imei = id3;

				}
			} else {
				imei = id2;
			}
		} else {
			imei = id1;
		}
		return imei;
	}

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	public void setActionMode(ActionMode actionMode) {
		this.actionMode = actionMode;
	}

	public void setCurrentTrack(MusicTrack currentTrack) {
		this.currentTrack = currentTrack;
	}

	public void addPlaybackItem(TrackItem item) {
		playbackItems.putIfAbsent(item.getTrackId(), item.getPlaylistName());
	}

	public void setCurrentSource(String currentSource) {
		this.currentSource = currentSource;
	}

	public void putPlaybackEntry(String id, String name) {
		playbackItems.putIfAbsent(id, name);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installed in attachBaseContext so that classes in secondary dex files can load before
		// onCreate runs.
		MultiDex.install(this);
	}

	public void loadConfig() {
		// A stream type of -1 means none has been saved.
		SharedPreferences savedSession = getSharedPreferences("CONFIG", MODE_PRIVATE);
		streamType = savedSession.getInt("currentStreamType", -1);
		appLabel16 = savedSession.getBoolean("CONFIG_APP_16LABEL", false);
	}

	public void removePlaybackItem(TrackItem item) {
		playbackItems.remove(item.getTrackId());
	}

	public void removePlaybackEntry(String id) {
		// Concatenation turns a null id into the key "null" instead of passing null, which
		// ConcurrentHashMap rejects.
		playbackItems.remove(id + "");
	}

	/**
	 * Appends 21 entries, with ids passed as strings and "0" for All Genres. Each call adds
	 * another full set, and onCreate makes the only call here.
	 */
	public void loadGenres() {
		genres.add(new Genre("All Genres", "0"));
		genres.add(new Genre("Comedy", "10"));
		genres.add(new Genre("Action", "17"));
		genres.add(new Genre("Adventure", "19"));
		genres.add(new Genre("Sci-Fi", "15"));
		genres.add(new Genre("Fantasy", "20"));
		genres.add(new Genre("Music", "30"));
		genres.add(new Genre("Drama", "33"));
		genres.add(new Genre("Romance", "34"));
		genres.add(new Genre("Horror", "44"));
		genres.add(new Genre("Mystery", "46"));
		genres.add(new Genre("Thriller", "53"));
		genres.add(new Genre("Animation", "62"));
		genres.add(new Genre("Family", "63"));
		genres.add(new Genre("Sport", "153"));
		genres.add(new Genre("Crime", "164"));
		genres.add(new Genre("Documentary", "165"));
		genres.add(new Genre("Biography", "166"));
		genres.add(new Genre("Western", "167"));
		genres.add(new Genre("Musical", "168"));
		genres.add(new Genre("History", "170"));
	}

	public boolean containsPlaybackItem(TrackItem item) {
		return playbackItems.containsKey(item.getTrackId());
	}

	public void saveConfig() {
		SharedPreferences savedSession = getSharedPreferences("CONFIG", MODE_PRIVATE);
		SharedPreferences.Editor editor = savedSession.edit();

		editor.putBoolean("CONFIG_APP_16LABEL", appLabel16);
		editor.putInt("currentStreamType", streamType);
		// commit writes synchronously; its boolean result is ignored.
		editor.commit();
	}

	public void clearStacks() {
		this.backStack.clear();
		this.forwardStack.clear();
	}

	public Vector<MusicTrack> getPlaylist() {
		return playlist;
	}

	public MusicTrack getCurrentTrack() {
		return currentTrack;
	}

	public Stack<Integer> getBackStack() {
		return backStack;
	}

	public Stack<Integer> getForwardStack() {
		return forwardStack;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public ActionMode getActionMode() {
		return actionMode;
	}

	public ImageLoaderConfiguration getImageLoaderConfig() {
		return imageLoaderConfig;
	}

	public String getCurrentSource() {
		return currentSource;
	}

	public CoverCache getCoverCache() {
		return coverCache;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.log("UIApplication", "onCreate");

		appContext = getApplicationContext();
		chatManager = new ChatManager(appContext);

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String imei = null;
		String androidId = Settings.Secure.getString(getContentResolver(),
			Settings.Secure.ANDROID_ID);
		String simNumber = null;
		try {
			imei = telephonyManager.getDeviceId();
			simNumber = telephonyManager.getSubscriberId();
		} catch (SecurityException e) {
			// Current platforms refuse both ids to ordinary apps; they stay null and are passed over.
		}
		// Preference order is the IMEI, then the Android ID, then the subscriber id.
		imei = resolveDeviceId(imei, androidId, simNumber);

		Logger.log("UIApplication", "imei ==" + imei);
		appMode = DeviceUtils.getMode(this);
		// A value from 0 to 5 inclusive.
		randomIndex = new Random().nextInt(6);
		AppConfig.deviceId = imei;
		AppConfig.appVersion = getString(R.string.app_version);
		AppConfig.secretKey = "SECRET_KEY_PLACEHOLDER";
		AppConfig.secretPhrase = "SECRET_PHRASE_PLACEHOLDER";
		movieConfig = MovieConfig.load(this);

		loadConfig();
		loadGenres();

		initImageLoader(getApplicationContext());

		new com.b.a.a_2.a_3().a(false).a(this, Constants.trackingKey);

		// Assigns the field declared below; these options feed only the second configuration built
		// next.
		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.missing_arta)
				.showImageForEmptyUri(R.drawable.missing_arta).cacheInMemory(true).cacheOnDisk(true).build();
		// A 2 MB LRU memory cache, a 50 MB disk cache and 500 files. It is kept for
		// getImageLoaderConfig, while the loader started above uses the configuration from
		// initImageLoader.
		this.imageLoaderConfig = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.defaultDisplayImageOptions(displayOptions).denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024)).memoryCacheSize(2097152)
				.diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(500).build();

		loadPreferences();

	}

	private DisplayImageOptions displayOptions;

	public void clearPlaybackItems() {
		playbackItems.clear();
	}

}
