/*
 * The main screen holds a tabbed pager of library fragments and a mini player bar. The bar drives
 * MusicService through that class's static fields. The screen also owns the play, download, delete
 * and song-menu actions that the fragments call into. Playing first resolves the song's URL by its
 * source, using prepareSong, RedirectUrlTask or YoutubeUrlTask. startPlayback then passes parallel
 * name, path and artist lists to MusicService.setPlaylist, and updatePlayerBar starts playAt. A
 * download queues the file with DownloadManager into musicDir, saves cover images beside it,
 * records the song in TrackRepository and notifies every AppFragment in observers. Player
 * broadcasts keep the bar's title and play/pause icon in step with the service.
 */
package app.launch;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.skylarapps.music.player.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

import app.music.ActionCallback;
import app.music.AlbumCursorLoader;
import app.music.AlbumsFragment;
import app.music.AnimationEffect;
import app.music.AppFragment;
import app.music.AppToolbar;
import app.music.ArtistsFragment;
import app.music.BaseActivity;
import app.music.CacheFactory;
import app.music.ConfirmDialog;
import app.music.Defaults;
import app.music.DefaultNameGenerator;
import app.music.DisplayOptions;
import app.music.DownloadFragment;
import app.music.FolderBrowserFragment;
import app.music.FragmentBase;
import app.music.FragmentManagerCompat;
import app.music.HashNameGenerator;
import app.music.HttpUtils;
import app.music.IconListAdapter;
import app.music.ImageCache;
import app.music.ImageDecoder;
import app.music.ImageDownloader;
import app.music.ImageLoaderConfig;
import app.music.KeyComparator;
import app.music.KeyedMemoryCache;
import app.music.ListDialog;
import app.music.Loader;
import app.music.LoaderHost;
import app.music.LoadTask;
import app.music.LruMemoryCache;
import app.music.Logger;
import app.music.MusicService;
import app.music.NetworkChecks;
import app.music.NowPlaying;
import app.music.PagerAdapterBase;
import app.music.PlaybackListener;
import app.music.PlaylistAdapter;
import app.music.PlaylistsFragment;
import app.music.RegionHelper;
import app.music.SearchFragment;
import app.music.SearchInput;
import app.music.SongsFragment;
import app.music.Song;
import app.music.StringUtils;
import app.music.TabStrip;
import app.music.TaskCallback;
import app.music.Theme;
import app.music.TrackRepository;
import app.music.TransitionPager;
import app.music.ViewAnimator;
import app.music.Warnings;

import rezettucpi00.gz4l1fwstzggs9ecvv.p471f02z03n8c1qk2.lut2pqipwrj6gmga0n.AppGlobals;

public class MainActivity extends BaseActivity implements LoaderHost.LoaderCallbacks
{
	/**
	 * Set by playSong before the URL is resolved. The resolver callbacks receive this same object
	 * and write its url.
	 */
	public static Song currentSong;
	public static ProgressBar progressBar;
	static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * Overwritten in onCreate from RegionHelper.getEndpoint. prepareSong and fetchStreamUrl format
	 * it into every SoundCloud stream URL, and it is static so the static fetchStreamUrl can read
	 * it.
	 */
	public static String clientId = "";
	public static int STATE_STOPPED = 0, STATE_PLAYING = 1, STATE_PAUSED = 2;
	
	/**
	 * Holds the last list passed to playSong.
	 */
	private static ArrayList<Song> songQueue;
	/**
	 * Passed to MusicService.setPlaylist when startPlayback runs with runInApp false. When
	 * runInApp is true, null is passed instead.
	 */
	private static PlaybackListener playbackCallback;
	public static LinearLayout imageButtons;
	
	/**
	 * Fragments that get onDataChanged after each download or delete. The list is static, so
	 * entries outlive any one activity instance.
	 */
	public static ArrayList<AppFragment> observers = new ArrayList<AppFragment>();
	/**
	 * Set in onCreate to the "Soundmusic" folder on external storage. downloadSong, saveBitmap,
	 * deleteSong and playSong build file paths from it, so they depend on onCreate having run
	 * first.
	 */
	public static File musicDir;
	/**
	 * Parallel lists rebuilt by startPlayback. Index i in each list describes the same song.
	 */
	public ArrayList<String> songNames, songPaths,songArtists;
	public IconListAdapter menuAdapter;

	AppToolbar toolbar;
	TransitionPager pager;
	TabStrip tabs;
	ImageView playPauseButton,nextButton,previousButton,artImage;
	/**
	 * Point at the same list objects as MusicService.paths and MusicService.titles. They are
	 * reassigned in onCreate, onResume and updatePlayerBar, and the next and previous buttons read
	 * them.
	 */
	ArrayList<String> queuePaths, queueNames;
	RelativeLayout playerBar;
	SearchInput searchInput;
	TextView songNameText,artistText;
	Boolean autoPlay=true;
	Boolean userSkipped=false;
	private Handler handler = new Handler();

	/**
	 * Shared with the URL tasks, which dismiss it when they finish. onDestroy sets it to null, and
	 * every user checks for null first.
	 */
	public ProgressDialog progressDialog;
	public DownloadManager downloadManager;
	/**
	 * Each new enqueue overwrites this id, so it always refers to the most recent download.
	 */
	public long downloadId;
	
	/**
	 * Builds the screen, the player bar controls and the image cache, and opens the track
	 * database. It ends with the startup checks. Every step before the try block runs on each
	 * creation.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main);
		
		// Must run before any SoundCloud URL is formatted, because those URLs embed clientId.
		clientId = RegionHelper.getEndpoint(this);
		
		toolbar = (AppToolbar) findViewById(R.id.toolbar);
		setToolbar(toolbar);

		tabs = (TabStrip) findViewById(R.id.tabs);
		pager = (TransitionPager) findViewById(R.id.pager);
		pager.setTransitionEffect(TransitionPager.TransitionEffect.Tablet);
		pager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));
		// Seven is the length of the longer tab list (fullTabTitles), so every page stays alive
		// once it has been created.
		pager.setOffscreenPageLimit(7);
		tabs.setTextColor(Color.WHITE);
		tabs.setUnderlineColor(Color.WHITE);
		tabs.setIndicatorColor(Color.WHITE);

		tabs.setViewPager(pager);

		// These actions arrive as global broadcasts from the player side. The receiver stays
		// registered until a "quitApp" broadcast arrives or the activity is destroyed.
		IntentFilter filterfs = new IntentFilter();
		filterfs.addAction("fsPlay");
		filterfs.addAction("fsPause");
		filterfs.addAction("fsPrevious");
		filterfs.addAction("fsNext");
		filterfs.addAction("updateSartText");
		filterfs.addAction("quitApp");
		filterfs.addAction("showBar");
		// Unregistered either by a "quitApp" broadcast or in onDestroy, whichever happens first.
		registerReceiver(playbackReceiver, filterfs);

		songNameText =(TextView)findViewById(R.id.songname);
		artImage=(ImageView)findViewById(R.id.art);
		artistText=(TextView)findViewById(R.id.songArtist);

		playerBar = (RelativeLayout) findViewById(R.id.trtere);
		playerBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            	// Appends pending search tracks to the service queue, if append mode is on, before
            	// NowPlaying opens.
            	MainActivity.enqueueSongs(SearchFragment.currentTracks);

            	Intent intent = new Intent(getApplicationContext(), NowPlaying.class);
            	intent.putExtra("fromOutside",true);
            	startActivity(intent);
        		overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
        });
		
		// A null titles list means the service has no playlist yet. In that case the bar is hidden
		// and the service is started. Otherwise the bar is shown and the queue fields adopt the
		// service's lists.
		if(MusicService.titles==null)
		{
			playerBar.setVisibility(View.GONE);
			startService(new Intent(this, MusicService.class));
		}
		else
		{
			playerBar.setVisibility(View.VISIBLE);
			queuePaths = MusicService.paths;
			queueNames = MusicService.titles;
		}
		imageButtons=(LinearLayout)findViewById(R.id.imageButtons);
		progressBar =(ProgressBar)findViewById(R.id.progressBar1);
		playPauseButton=(ImageView)findViewById(R.id.imageViewPlayandPause);
		previousButton=(ImageView)findViewById(R.id.previousImage);
		nextButton=(ImageView)findViewById(R.id.nextImage);
		
		if(MusicService.getCurrentTitle()!=null)
		songNameText.setText(MusicService.getCurrentTitle());
		
		// The icon mirrors the service's current state. A pause icon means music is playing.
		if(MusicService.isPlaying()) {
			playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.pause_small));

		}
		else {
            playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.play_white_small));
		}
		
		playPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Toggles playback. Pausing broadcasts "pause" and resuming broadcasts "show", so
				// the player side learns of the change.
				if (MusicService.isPlaying()) {
					MusicService.pausePlayback();
					autoPlay = true;
					
					// Zoom-in animation on the button
					ViewAnimator.Builder animation = new ViewAnimator.Builder(AnimationEffect.ZoomIn);
					animation.duration = 400L;
					animation.target = playPauseButton;
					new ViewAnimator.Handle(ViewAnimator.play(new ViewAnimator(animation)), animation.target);
					playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.play_white_small));
					Intent p =new Intent("pause");
					sendBroadcast(p);
					
				} else {
					ViewAnimator.Builder animation = new ViewAnimator.Builder(AnimationEffect.ZoomIn);
					animation.duration = 400L;
					animation.target = playPauseButton;
					new ViewAnimator.Handle(ViewAnimator.play(new ViewAnimator(animation)), animation.target);
					playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.pause_small));
					MusicService.resumePlayback();
					Intent p =new Intent("show");
					sendBroadcast(p);
				}
			}
		});
		
        nextButton.setOnClickListener(new View.OnClickListener() {
      			@Override
      			public void onClick(View view) {
      				ViewAnimator.Builder animation = new ViewAnimator.Builder(AnimationEffect.ZoomIn);
      				animation.duration = 400L;
      				animation.target = nextButton;
      				new ViewAnimator.Handle(ViewAnimator.play(new ViewAnimator(animation)), animation.target);
      				MainActivity.enqueueSongs(SearchFragment.currentTracks);
      				userSkipped=true;
      				// Appended tracks are added first so they count toward queueNames.size(). For
      				// example, with 5 queued names, index 4 only shows the toast, while index 2
      				// skips forward.
      				if (MusicService.currentIndex == queueNames.size() - 1) {
      					Toast.makeText(getApplicationContext(), "No more songs to skip to.", Toast.LENGTH_LONG).show();
      				} else {
      					// Both branches skip. The branch taken decides whether MusicService.paused
      					// ends up false (playback was running) or true (it was stopped). The title
      					// is read from currentIndex after skipTrack, so it shows whatever index
      					// skipTrack left.
      					if (MusicService.isPlaying()) {
      						MusicService.paused=false;
      						MusicService.skipTrack(queuePaths, "next");
      						songNameText.setText(queueNames.get(MusicService.currentIndex));
      						
      						// Broadcasts "loading" when the service has a playback listener, and
      						// "show" otherwise.
      						if(MusicService.playbackListener!=null)
      	      				{
      	      					Intent p =new Intent("loading");
      	      					sendBroadcast(p);
      	      				}
      	      				else
      	      				{	
      	      					Intent p =new Intent("show");
      	      					sendBroadcast(p);
      	      				}
      						
      					} else {
      						MusicService.skipTrack(queuePaths, "next");
      						songNameText.setText(queueNames.get(MusicService.currentIndex));
      						autoPlay=true;
      						MusicService.paused=true;
      						
      						if(MusicService.playbackListener!=null)
      	      				{
      	      					Intent p =new Intent("loading");
      	      					sendBroadcast(p);
      	      				}
      	      				else
      	      				{	
      	      					Intent p =new Intent("show");
      	      					sendBroadcast(p);
      	      				}
      					}
      				}
      			}
      		});
      		
          previousButton.setOnClickListener(new View.OnClickListener() {
        			@Override
        			public void onClick(View view) {
        				ViewAnimator.Builder animation = new ViewAnimator.Builder(AnimationEffect.ZoomIn);
        				animation.duration = 400L;
        				animation.target = previousButton;
        				new ViewAnimator.Handle(ViewAnimator.play(new ViewAnimator(animation)), animation.target);
        				MainActivity.enqueueSongs(SearchFragment.currentTracks);
        				userSkipped=true;
        				// Index 0 has nothing before it, so only the toast appears. Otherwise this
        				// mirrors the next button with "previous".
        				if (MusicService.currentIndex == 0) {
        					Toast.makeText(getApplicationContext(),"No more songs to skip to.", Toast.LENGTH_LONG).show();
        				} else {
        					if (MusicService.isPlaying()) {
        						MusicService.paused=false;
        						MusicService.skipTrack(queuePaths, "previous");
        						songNameText.setText(queueNames.get(MusicService.currentIndex));
        						
        						if(MusicService.playbackListener!=null)
          	      				{
        	      					Intent p =new Intent("loading");
        	      					sendBroadcast(p);
          	      				}
          	      				else
          	      				{	
          	      					Intent p =new Intent("show");
          	      					sendBroadcast(p);
          	      				}
        						
        					} else {
        						MusicService.skipTrack(queuePaths, "previous");
        						songNameText.setText(queueNames.get(MusicService.currentIndex));
        						autoPlay=true;
        						MusicService.paused=true;
        						
        						if(MusicService.playbackListener!=null)
          	      				{
        	      					Intent p =new Intent("loading");
        	      					sendBroadcast(p);
          	      				}
          	      				else
          	      				{	
          	      					Intent p =new Intent("show");
          	      					sendBroadcast(p);
          	      				}
        					}
        				}
        			}
        		});
		
		// Image loader configuration, filled in field by field
		ImageLoaderConfig.Builder configBuilder = new ImageLoaderConfig.Builder(this);
		// Caps decoded images at 400 by 400 pixels for both the memory cache and the disk cache.
		configBuilder.maxImageWidthForMemoryCache = 400;
		configBuilder.maxImageHeightForMemoryCache = 400;
		configBuilder.maxImageWidthForDiskCache = 400;
		configBuilder.maxImageHeightForDiskCache = 400;
		configBuilder.processorForDiskCache = null;
		// This warning, and the similar ones below, fire only if an executor or disk cache was
		// already set on the builder before the settings that follow.
		if (configBuilder.taskExecutor != null || configBuilder.taskExecutorForCachedImages != null)
		{
			Warnings.warn("threadPoolSize(), threadPriority() and tasksProcessingOrder() calls can overlap taskExecutor() and taskExecutorForCachedImages() calls.");
		}
		configBuilder.threadPriority = 3;
		// Being true, this makes the memory cache get wrapped in a KeyedMemoryCache further down.
		configBuilder.denyMultipleSizesInMemory = true;
		if (configBuilder.diskCache != null)
		{
			Warnings.warn("diskCache() and diskCacheFileNameGenerator() calls overlap each other");
		}
		// Because a generator is set here, the DefaultNameGenerator fallback further down is
		// skipped.
		configBuilder.diskCacheFileNameGenerator = new HashNameGenerator();
		if (configBuilder.diskCache != null)
		{
			Warnings.warn("diskCache(), diskCacheSize() and diskCacheFileCount calls overlap each other");
		}
		configBuilder.diskCacheSize = 52428800L; // 50 Mb
		if (configBuilder.taskExecutor != null || configBuilder.taskExecutorForCachedImages != null)
		{
			Warnings.warn("threadPoolSize(), threadPriority() and tasksProcessingOrder() calls can overlap taskExecutor() and taskExecutorForCachedImages() calls.");
		}
		configBuilder.tasksProcessingType = Defaults.DEFAULT_TASKS_PROCESSING_TYPE;
		configBuilder.writeLogs = true;
		// Executors are created from the pool size, priority and processing type only when none
		// was supplied. A supplied executor is instead marked as custom.
		if (configBuilder.taskExecutor == null)
		{
			configBuilder.taskExecutor = CacheFactory.createExecutor(configBuilder.threadPoolSize, configBuilder.threadPriority, configBuilder.tasksProcessingType);
		}
		else
		{
			configBuilder.customExecutor = true;
		}
		if (configBuilder.taskExecutorForCachedImages == null)
		{
			configBuilder.taskExecutorForCachedImages = CacheFactory.createExecutor(configBuilder.threadPoolSize, configBuilder.threadPriority, configBuilder.tasksProcessingType);
		}
		else
		{
			configBuilder.customExecutorForCachedImages = true;
		}
		if (configBuilder.diskCache == null)
		{
			if (configBuilder.diskCacheFileNameGenerator == null)
			{
				configBuilder.diskCacheFileNameGenerator = new DefaultNameGenerator();
			}
			configBuilder.diskCache = CacheFactory.createDiskCache(configBuilder.context, configBuilder.diskCacheFileNameGenerator, configBuilder.diskCacheSize, configBuilder.diskCacheFileCount);
		}
		if (configBuilder.memoryCache == null)
		{
			// A size of 0 means one eighth of the maximum heap. For example, a 256 MB heap gives a
			// cache of about 32 MB.
			int memoryCacheSize = configBuilder.memoryCacheSize == 0 ? (int) (Runtime.getRuntime().maxMemory() / 8L) : configBuilder.memoryCacheSize;
			configBuilder.memoryCache = new LruMemoryCache(memoryCacheSize);
		}
		if (configBuilder.denyMultipleSizesInMemory)
		{
			configBuilder.memoryCache = new KeyedMemoryCache(configBuilder.memoryCache, new KeyComparator());
		}
		if (configBuilder.downloader == null)
		{
			configBuilder.downloader = new ImageDownloader(configBuilder.context);
		}
		if (configBuilder.decoder == null)
		{
			configBuilder.decoder = new ImageDecoder(configBuilder.writeLogs);
		}
		if (configBuilder.defaultDisplayOptions == null)
		{
			configBuilder.defaultDisplayOptions = new DisplayOptions(new DisplayOptions.DisplayOptionsBuilder());
		}
		ImageLoaderConfig config = new ImageLoaderConfig(configBuilder);
		
		// Must run before downloadSong calls ImageCache.getInstance().load for cover images.
		ImageCache.getInstance().init(config);
		
		musicDir =new File(Environment.getExternalStorageDirectory(), "Soundmusic");
		if (!musicDir.exists()) 
		{
			musicDir.mkdirs(); // Create the folder if it does not exist.
		}
		
		TrackRepository repository = TrackRepository.get(getApplicationContext());
		// Opens the writable database once, so the later find, add, update and delete calls on the
		// repository can use it.
		repository.database = repository.helper.getWritableDatabase();
		
		//Create ProgressDialog
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		// Returning true for Back consumes the key. Together with setCancelable(false), this means
		// only code can close the dialog.
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
    			return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
		
		// Called by MusicService when a song is to be played. Without a connected or connecting
		// network, it shows a toast, hides the bar and plays nothing. Otherwise it goes through
		// playSong with runInApp false.
		playbackCallback = new PlaybackListener() 
		{
			@Override
			public void onPlaySong(Song song, ArrayList<Song> songs) 
			{	
				ConnectivityManager cm = (ConnectivityManager) MainActivity.this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

				NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

				boolean isConnected = activeNetwork != null && 
				                      activeNetwork.isConnectedOrConnecting();
				
				if(!isConnected)
				{
				   Toast toast=Toast.makeText(MainActivity.this,getString(R.string.info_server_error),Toast.LENGTH_SHORT);
				   toast.setGravity(Gravity.CENTER, 0, 0);
				   toast.show(); 
				   playerBar.setVisibility(View.GONE);
				   return;
				}
				
				playSong(song, songs,false);				
			}
			
			@Override
			public void onShowPlayer()
			{
				Intent p =new Intent("show");
				sendBroadcast(p);
				return;	
			}
		};
		
		// Any exception from the checks is swallowed so that onCreate always completes.
		try {
			
			// When RegionHelper reports an allowed region or a debug build, this runs the keyed
			// startup check and shows the welcome dialog. The return then skips checkStartup,
			// which runs only in the other case.
			if(RegionHelper.isAllowed(this) || RegionHelper.isDebugBuild(this))
			{
				NetworkChecks.checkStartupWithKey(MainActivity.this, RegionHelper.keyPrimary);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(
						"With our app, you can play MP3 files stored on your SD card. Before using this app, make sure your MP3 files have been transferred to your SD card or else you will not see any songs.")
				.setCancelable(false).setTitle("Welcome to MP3 Player");
				builder.setPositiveButton("Start App",new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.cancel();
							}
						});
				builder.create().show();
				
				return;
			}
			NetworkChecks.checkStartup(MainActivity.this);
		}
		catch (Exception e) {
		}
		
	}
	
	/**
	 * When RegionHelper reports neither an allowed region nor a debug build, Back runs checkExit
	 * and never reaches super.onBackPressed, so Back does not close the activity there.
	 */
	@Override
	public void onBackPressed() 
	{
		if(!RegionHelper.isAllowed(this) && !RegionHelper.isDebugBuild(this))
		{
			try {
				NetworkChecks.checkExit(MainActivity.this);
			}
			catch (Exception e) {
			}
			
			return;
		}
		
		super.onBackPressed();
	}
	
	/**
	 * Each action is tested separately, so one intent runs only its own branch. The title branches
	 * read MusicService.titles at currentIndex, so they need the service to already hold a
	 * playlist.
	 */
	public BroadcastReceiver playbackReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			
			if (intent.getAction().equals("fsPlay"))
			{
				playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.pause_small));
			}
			if (intent.getAction().equals("fsPause"))
			{
				playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.play_white_small));
			}
			if (intent.getAction().equals("fsNext"))
			{
				songNameText.setText(MusicService.titles.get(MusicService.currentIndex));
			}
			if (intent.getAction().equals("fsPrevious"))
			{
				songNameText.setText(MusicService.titles.get(MusicService.currentIndex));
			}
			if (intent.getAction().equals("updateSartText"))
			{
				songNameText.setText(MusicService.titles.get(MusicService.currentIndex));
			}
			if (intent.getAction().equals("quitApp"))
			{
				// Unregisters inside its own onReceive, which is allowed. onDestroy then finds it
				// already unregistered.
				finish();
				unregisterReceiver(playbackReceiver);
			}
			
			if (intent.getAction().equals("showBar"))
			{
				// updatePlayerBar also calls MusicService.playAt, so this broadcast restarts
				// playback at the current index as well as refreshing the bar.
				updatePlayerBar();
			}
			
		}
	};

	/**
	 * Refreshes the bar from the service, because playback may have changed while the activity was
	 * hidden. The queue fields are reassigned only while there is a current title.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		if(MusicService.getCurrentTitle()!=null) {
			songNameText.setText(MusicService.getCurrentTitle());
			queuePaths = MusicService.paths;
			queueNames = MusicService.titles;
		}

		if(MusicService.isPlaying()) {
            playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.pause_small));
		}
		else
			{
            playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.play_white_small));
		}
		if(MusicService.titles==null)
		{
			playerBar.setVisibility(View.GONE);
		}
		else
		{
			playerBar.setVisibility(View.VISIBLE);
		}
		
		// Exceptions from checkResume are swallowed, so resuming always completes.
		try 
		{	
		  NetworkChecks.checkResume(MainActivity.this);
		}
		catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		try {
			unregisterReceiver(playbackReceiver);
		} catch (IllegalArgumentException e) {
			// Already unregistered by a "quitApp" broadcast.
		}

		// Tasks that finish after this see null and skip their dismiss.
		progressDialog = null;
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Supplies one of two page layouts. Allowed or debug builds get 5 library tabs; all others get
	 * 7 tabs, starting with Search and Downloads. getItem and getTabTitles branch on the same
	 * RegionHelper test and must stay in step. For example, position 2 is Songs in the short
	 * layout and Artists in the full one.
	 */
	public final class SectionsPagerAdapter extends PagerAdapterBase
	{
		private final String[] fullTabTitles = { "Search", "Downloads","Artists", "Songs", "Playlists", "Albums", "Folders" };
		private final String[] shortTabTitles = { "Albums","Artists", "Songs", "Playlists", "Folders" };
		
		public SectionsPagerAdapter(FragmentManagerCompat fm)
		{
			super(fm);
		}

		@Override
		public FragmentBase getItem(int position)
		{
			// A position outside the branch's range leaves this null.
			FragmentBase fragment = null;
			if(RegionHelper.isAllowed(MainActivity.this.getApplicationContext()) || RegionHelper.isDebugBuild(MainActivity.this.getApplicationContext()))
			{
    			if (position == 0)
    			{
    				fragment = new AlbumsFragment();
    			}
    			
    			if (position == 1)
    			{
    				fragment = new ArtistsFragment();
    			}
    			
    			if (position == 2)
    			{
    				fragment = new SongsFragment();
    			}
    			
    			if (position == 3)
    			{
    				fragment = new PlaylistsFragment();
    			}
    			
    			if (position == 4)
    			{
    				fragment = new FolderBrowserFragment();
    			}
			}
			else
			{
				if (position == 0)
    			{
    				fragment = new SearchFragment();
    			}
				
    			if (position == 1)
    			{
    				fragment = new DownloadFragment();
    			}
    			
    			if (position == 2)
    			{
    				fragment = new ArtistsFragment();
    			}
    			
    			if (position == 3)
    			{
    				fragment = new SongsFragment();
    			}
    			
    			if (position == 4)
    			{
    				fragment = new PlaylistsFragment();
    			}
    			
    			if (position == 5)
    			{
    				fragment = new AlbumsFragment();
    			}
    			
    			if (position == 6)
    			{
    				fragment = new FolderBrowserFragment();
    			}
			}
			
			return fragment;
		}

		/**
		 * Evaluated on every call, so the count and the titles follow RegionHelper's current
		 * answer.
		 */
		private final String[] getTabTitles()
		{
			if(RegionHelper.isAllowed(MainActivity.this.getApplicationContext()) || RegionHelper.isDebugBuild(MainActivity.this.getApplicationContext()))
			{
				return shortTabTitles;	
			}
			
			return fullTabTitles;
		}
		
		@Override
		public int getCount()
		{
				return getTabTitles().length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			Object object = super.instantiateItem(container, position);
			// Records each page object in the pager under its position.
			pager.setObjectForPosition(object, position);
			return object;
		}

		@Override
		public String getPageTitle(int position)
		{
			return getTabTitles()[position];
		}
	}
	
	// ------------ DOWNLOAD SCHEDULE ---------------------------------
	
	static void showErrorDialog(final MainActivity activity,String message) 
    {
		// Static so the URL tasks can call it with their activity. The OK button only cancels the
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message);
		builder.setTitle(activity.getString(R.string.error_title));
		builder.setPositiveButton(activity.getString(R.string.edit_mp3_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show(); 
    }
	
	/**
	 * The replacements run only when the name contains at least one of the listed characters. Then
	 * each of / | \ " ? + * : > < becomes "-", and surrounding spaces are trimmed. For example,
	 * "AC/DC: Live?.mp3" becomes "AC-DC- Live-.mp3". Download, delete and play all derive file
	 * names this way, so they find the same files.
	 */
	public static String sanitizeFileName (String name) 
	{
		if(name.contains("/") ||name.contains("|") ||name.contains("\\") ||
				name.contains("\"") ||name.contains("?") ||
				name.contains("?") ||	name.contains("*") ||
				name.contains(":") ||name.contains(">") ||
				name.contains("<"))
		{		
		name = name.replaceAll("/", "-" );
		name = name.replaceAll("\\|", "-");
		name = name.replaceAll("\\\\", "-");
		name = name.replaceAll("\"", "-");
		name = name.replaceAll("\\?", "-");
		name = name.replaceAll("\\+", "-");
		name = name.replaceAll("\\*", "-");
		name = name.replaceAll("\\:", "-");
		name = name.replaceAll("\\>", "-");
		name = name.replaceAll("\\<", "-");
		}
	    return name.trim();
	}
	
	/**
	 * Does nothing once onDestroy has nulled the dialog. The message is set on every call, but the
	 * dialog is shown only if it is not already showing.
	 */
	public void showProgress()
	{
		if (progressDialog != null)
		{
			progressDialog.setMessage(getString(R.string.message_please_wait));
			if (!progressDialog.isShowing())
			{
			  progressDialog.show();
			}
		}
	}
	
	/**
	 * Appends the list to the service queue only when the service has a listener and a paths list
	 * and SearchFragment.appendMode is true. It then clears appendMode, so a repeated call does
	 * not append the same list twice. Artists are added to both the albums list and the artists
	 * list.
	 */
	public static void enqueueSongs(ArrayList<Song> list)
	{
		 if(MusicService.playbackListener!=null && MusicService.paths!=null && (SearchFragment.appendMode!=null && SearchFragment.appendMode==true))
			{
			  ArrayList<String> pendingNames=MainActivity.getSongNames(list);
			  ArrayList<String> pendingPaths=MainActivity.getSongPaths(list);
			  ArrayList<String> pendingArtists=MainActivity.getSongArtists(list);
			  MusicService.paths.addAll(pendingPaths);
			  MusicService.titles.addAll(pendingNames);
			  if(MusicService.albums!=null)
			  MusicService.albums.addAll(pendingArtists);
			  if(MusicService.artists!=null)
			  MusicService.artists.addAll(pendingArtists);
			  SearchFragment.appendMode=false;
			}
	}
	
	/**
	 * Downloads a song into musicDir and records it. The file named from the sanitized title
	 * decides which case applies. If the file and a stored record both exist, only a toast is
	 * shown. A file without a record is treated as a leftover: it and its images are deleted, and
	 * the method runs again. Otherwise the file is queued, and the stored record is either updated
	 * or added. Every path dismisses the progress dialog shown at the start.
	 */
	public final void downloadSong(Song song)
	{
		try {
			
			showProgress();
			
			File musicDirectory = new File(Environment.getExternalStorageDirectory(), "Soundmusic");
			if (!musicDirectory.exists()) 
			{
				musicDirectory.mkdirs();
			}
			String downloadpath = song.url;
			
			Logger.d(TAG, "=================>download url="+downloadpath);
			
			// An empty URL returns here, and the progress dialog shown above is dismissed.
			if("".equals(downloadpath)) 
			{
				if (progressDialog != null)
				{
					progressDialog.dismiss();
				}
				return;
			}
			
			String fileName = sanitizeFileName(song.title + ".mp3");
			File mp3File = new  File(musicDirectory, fileName);
			// After the mp3 and its images are deleted, the nested call no longer finds the file,
			// so it takes one of the two branches below.
			if (mp3File.exists() && mp3File.isFile())
			{
				TrackRepository dataManager = TrackRepository.get(MainActivity.this);
				Song storedSong = dataManager.find(song);
				if (storedSong != null)
				{
					if (progressDialog != null)
					{
						progressDialog.dismiss();
					}
					
					Toast toast=Toast.makeText(this,getString(R.string.info_download_exits),Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show(); 
					return;
				}
				mp3File.delete();
				
				String avatarPath = sanitizeFileName("avatar_" + song.title + ".png");
				String avatarLocation = musicDir + "/" + avatarPath;
				File avatarFile = new File(avatarLocation);
				if (avatarFile.exists())
				{
					avatarFile.delete();
				}
				else
				{
					Log.v(SearchFragment.class.getName(),"File going to delete not exists !!!!!!!" + avatarLocation);
				}
				
				String artPath = sanitizeFileName("artwork_" + song.title + ".png");
				String artLocation = musicDir + "/" + artPath;
				File artworkFile = new File(artLocation);
				if (artworkFile.exists())
				{
					artworkFile.delete();
				}
				else
				{
					Log.v(SearchFragment.class.getName(),"File going to delete not exists !!!!!!! " + artLocation);
				}
				
				downloadSong(song);
			}
			else if (TrackRepository.get(MainActivity.this).find(song) != null)
			{
				//	Song stored but file not exists
				Song curr_song = song.copy();
				
				// enqueue returns as soon as the request is queued, so the record below is marked
				// downloaded before the file arrives.
				downloadManager=(DownloadManager)getSystemService(DOWNLOAD_SERVICE);
				Uri ur = Uri.parse(downloadpath);  
				DownloadManager.Request request=new DownloadManager.Request(ur);
				// The destination is the file in musicDir, so
				// curr_song.url below points where DownloadManager writes.
				request.setDestinationUri(Uri.fromFile(new File(musicDir, fileName)));
				request.setTitle(song.title);
				downloadId=downloadManager.enqueue(request); 
				
				String avatarPath = sanitizeFileName("avatar_" + song.title + ".png");
				String avatarLocation = musicDir + "/" + avatarPath;
				File avatarFile =new  File(avatarLocation);
				// An avatar is fetched only when no avatar file exists yet and its URL starts with
				// "http". A bitmap returned by ImageCache.load is saved, and the record then gets
				// the saved file's URI.
				if (!avatarFile.exists()) 
				{
					String avatarPathUrl = song.avatar;
					if (StringUtils.isEmpty(avatarPathUrl) || !avatarPathUrl.startsWith("http"))
					{
						avatarPathUrl = "";
					}
					if (avatarPathUrl != null && !"".equals(avatarPathUrl))
					{
						Bitmap bm = ImageCache.getInstance().load(avatarPathUrl);
						if (bm != null)
						{
							curr_song.avatar = saveBitmap(bm, "avatar_" + song.title + ".png");
						}
					}
				}
				
				String artPath = sanitizeFileName("artwork_" + song.title + ".png");
				String artLocation = musicDir + "/" + artPath;
				File artFile =new  File(artLocation);
				if (!artFile.exists())
				{
					String artPathUrl = song.artwork;
					// Artwork falls back to the avatar URL when it is empty or the literal "null".
					// In an http URL, "large" is replaced with "crop". For example,
					// ".../t-large.jpg" becomes ".../t-crop.jpg".
					if (StringUtils.isEmpty(artPathUrl) || artPathUrl.equals("null"))
					{
						artPathUrl = song.avatar;
					}
					if (StringUtils.isEmpty(artPathUrl) || !artPathUrl.startsWith("http"))
					{
						artPathUrl = "";
					}
					else
					{
						artPathUrl = artPathUrl.replace("large", "crop");
					}
					if (artPathUrl != null && !"".equals(artPathUrl))
					{
						Bitmap bm = ImageCache.getInstance().load(artPathUrl);
						if (bm != null)
						{
							curr_song.artwork = saveBitmap(bm, "artwork_" + song.title + ".png");
						}
					}
				}
				// The row is updated whether or not the artwork file was already there.
				curr_song.url = musicDir + "/" + fileName;
				// Marks the song as downloaded so that playSong later loads the local file instead
				// of resolving a URL.
				curr_song.downloaded = true;
				TrackRepository.get(MainActivity.this).update(curr_song);
			}
			else
			{
				//	Song not stored
				downloadManager=(DownloadManager)getSystemService(DOWNLOAD_SERVICE);
				Uri ur = Uri.parse(downloadpath);  
				DownloadManager.Request request=new DownloadManager.Request(ur);
				request.setDestinationUri(Uri.fromFile(new File(musicDir, fileName)));
				request.setTitle(song.title);
				// Lets MediaStore index the file. getAudioIdByName finds songs only through
				// MediaStore, so it depends on this.
				request.allowScanningByMediaScanner();
				downloadId=downloadManager.enqueue(request);

				String artwork = song.artwork;
				String songavatar = song.avatar;
				if (StringUtils.isEmpty(artwork) || artwork.equals("null"))
				{
					artwork = song.avatar;	
				}
				if (StringUtils.isEmpty(artwork) || !artwork.startsWith("http"))
				{
					artwork = "";
				}
				else
				{
					artwork = artwork.replace("large", "crop");
				}
				if (StringUtils.isEmpty(songavatar) || !songavatar.startsWith("http"))
				{
					songavatar = "";
				}
				Song curr_song = song.copy();
				if (artwork != null && !"".equals(artwork))
				{
					Bitmap bm = ImageCache.getInstance().load(artwork);
					if (bm != null)
					{
						curr_song.artwork = saveBitmap(bm, "artwork_" + song.title + ".png");
					}
				}
				if (songavatar != null && !"".equals(songavatar))
				{
					Bitmap bm = ImageCache.getInstance().load(songavatar);
					if (bm != null)
					{
						curr_song.avatar = saveBitmap(bm, "avatar_" + song.title + ".png");
					}
				}
				curr_song.url = musicDir + "/" + fileName;
				curr_song.downloaded = true;
				// Songs from "sound_cloud" are stored with an empty artist.
				if (curr_song.source.equals("sound_cloud"))
				{
					curr_song.artist = "";
				}
				// A new record is added here, whereas the branch above updates an existing one.
				TrackRepository.get(MainActivity.this).add(curr_song);
			}
			for (AppFragment observer : observers)
			{
				observer.onDataChanged();
			}
			if (progressDialog != null)
			{
				progressDialog.dismiss();
			}
			getSupportLoaderManager().initLoader(1, MainActivity.this);
		}
		catch (Exception e) {
			e.printStackTrace();
			if (progressDialog != null)
			{
				progressDialog.dismiss();
			}
		}
		
	}
	
	/**
	 * Writes the bitmap into musicDir as a PNG and returns its file URI as a string. It returns an
	 * empty string for a null bitmap or on any write error. The name is sanitized here, so callers
	 * pass the raw "artwork_" or "avatar_" name, and it matches the sanitized paths that
	 * downloadSong and deleteSong check.
	 */
	private static String saveBitmap(Bitmap bitmap, String filename) 
	{
		if (bitmap == null)
		{
			return "";
		}		
		File mediaFile = new File(musicDir + File.separator + sanitizeFileName(filename));
		try {
			try (FileOutputStream fos = new FileOutputStream(mediaFile)) {
				// PNG is lossless, so the quality value of 100 has no effect on the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
			}
			return Uri.fromFile(mediaFile).toString();
		}catch (Exception error) {
		    Log.d(TAG, "Error accessing file: " + error.getMessage());
		    error.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Receives a song after its URL has been resolved. Within these files, only YoutubeUrlTask
	 * calls onSongError. Because it extends ActionCallback, every implementer must also provide
	 * onAction.
	 */
	public interface SongCallback extends ActionCallback 
	{
		void onSongReady(Song song);
		void onSongError(Song song);
	}
	
	/**
	 * Ensures song.url is set, then calls onSongReady. A null song is ignored. A song that already
	 * has a URL is reported at once, on the calling thread. Otherwise the URL is resolved on a
	 * LoadTask, with the progress dialog showing until onPostExecute.
	 */
	public final void prepareSong(final SongCallback callback, final Song song)
	{
		if (song == null)
		{
			return;
		}
		
		if (!StringUtils.isEmpty(song.url))
		{
			callback.onSongReady(song);
			return;
		}
		else
		{
			TaskCallback task = new TaskCallback()
			{
				private String resolvedUrl;
				private final boolean showProgress = true;

				@Override
				final public void onPreExecute()
				{
					if (showProgress)
					{
						showProgress();
					}
				}
				
				@Override
				final public void doInBackground()
				{
					try {
						// Songs flagged needsStreamUrl try fetchStreamUrl first. If that yields
						// nothing, the stream endpoint is used, built from the id and clientId.
						// For example, id 123 gives ".../tracks/123/stream?client_id=" followed by
						// clientId.
						if (song.needsStreamUrl)
						{
							resolvedUrl = fetchStreamUrl(song.id);
						}
						if (StringUtils.isEmpty(resolvedUrl))
						{
							resolvedUrl = String.format("http://api.soundcloud.com/tracks/%1$s/stream?client_id=%2$s", song.id, clientId);
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				final public void onPostExecute()
				{
					if (showProgress)
					{
						if (MainActivity.this.progressDialog != null)
						{
							MainActivity.this.progressDialog.dismiss();
						}
					}
					
					Logger.d(TAG, "========>final Url=" + resolvedUrl);
					
					// song.url changes only when a URL was resolved. onSongReady still runs even
					// when nothing was resolved.
					if (!StringUtils.isEmpty(resolvedUrl))
					{
						song.url = resolvedUrl;
					}
					
					if (callback != null)
					{
						callback.onSongReady(song);
					}
				}
			};
			
			new LoadTask(task).execute();
		}
	}
	
	/**
	 * Requests the stream endpoint and reads "http_mp3_128_url" from the JSON reply. If the reply
	 * cannot be read that way, it returns the endpoint URL itself. If the reply is empty, it
	 * returns null, and prepareSong then falls back to the endpoint.
	 */
	public static String fetchStreamUrl(String id)
	{
		String result = String.format("http://api.soundcloud.com/tracks/%1$s/stream?client_id=%2$s", id,clientId);
		
		String dataServer = HttpUtils.fetch(result);
		
        Logger.d(TAG, "=========>dataServer=" + dataServer);
        
		if (!StringUtils.isEmpty(dataServer))
		{
			try {
				JSONObject jsonObject = new JSONObject(dataServer);
				String url = jsonObject.getString("http_mp3_128_url");
				return url;     
			}catch (Exception e) {   
                e.printStackTrace(); 
                return result;
			}
		}
		
		return null;
	}
	
	/**
	 * Removes the song's mp3, its MediaStore row, its avatar and artwork files, and its stored
	 * record. It then notifies observers and requests loader 1. A missing mp3 shows a toast, but
	 * the rest still runs.
	 */
	public final void deleteSong(Song song)
	{
		showProgress();
		
		String fileName = sanitizeFileName(song.title + ".mp3");
		String mp3Path = musicDir + "/" + fileName;
		File mp3File = new File(mp3Path);
		if (mp3File.exists())
		{
			mp3File.delete();
            Context context = AppGlobals.getAppContext();
            String path = mp3File.getPath();
            // getContentUriForPath picks the internal or external audio table from the path. The
            // row whose DATA column equals the deleted path is then removed, so media lists drop
            // the song.
            Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(path);
            ContentResolver resolver = context.getContentResolver();
            resolver.delete(contentUri, MediaStore.MediaColumns.DATA + "=?", new String[] {path});
		}
		else
		{
			Toast toast=Toast.makeText(this,"File going to delete not exists !!!!!!! " + mp3Path,Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show(); 
		}
		String avatarPath = sanitizeFileName("avatar_" + song.title + ".png");
		String avatarLocation = musicDir + "/" + avatarPath;
		File avatarFile = new File(avatarLocation);
		if (avatarFile.exists())
		{
			avatarFile.delete();
		}
		String artworkPath = sanitizeFileName("artwork_" + song.title + ".png");
		String artworkLocation = musicDir + "/" + artworkPath;
		File artworkFile = new File(artworkLocation);
		if (artworkFile.exists())
		{
			artworkFile.delete();
		}
		TrackRepository.get(getApplicationContext()).delete(song);
		for(AppFragment observer: observers)
		{
			observer.onDataChanged();
		}
		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}
		getSupportLoaderManager().initLoader(1, MainActivity.this);
	}
	
	/**
	 * Starts a song, resolving its URL first when needed. The play buttons are swapped for the
	 * progress bar. A downloaded song plays from its local file, or stops with a toast if that
	 * file is gone. Otherwise the URL is resolved by source: prepareSong for "sound_cloud",
	 * RedirectUrlTask for "pleer" and YoutubeUrlTask for "youtube". Each of these calls
	 * startPlayback once the URL is ready. Any other source plays song.url as it is.
	 */
	public final void playSong(final Song song, final ArrayList<Song> list,final boolean runInApp)
	{
		imageButtons.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		songQueue = list;
		
		// The file is located by the same sanitized title that downloadSong used.
		if (song.downloaded)
		{
			String fileName = sanitizeFileName(song.title + ".mp3");
			String mp3Path = musicDir + "/" + fileName;
			File mp3File = new  File(mp3Path);
			if (!mp3File.exists())
			{
				Toast toast=Toast.makeText(MainActivity.this,fileName +" not exists, download it again.",Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show(); 
				imageButtons.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
				
				return;
			}
			currentSong = song;
			startPlayback(song, list,runInApp);
			return;
		}
		
		currentSong = song;
		if (song.source.equals("sound_cloud"))
		{
			prepareSong(new SongCallback()
			{
				final public void onSongReady(Song song)
				{
					startPlayback(song, list,runInApp);
				}

				final public void onSongError(Song song)
				{
					
				}

                @Override
                public void onAction() {

                }
            }, currentSong);
			return;
		}
		
		if (currentSong.source.equals("pleer"))
		{
			SongCallback callback = new SongCallback()
			{
				final public void onSongReady(Song song)
				{
					startPlayback(song, list,runInApp);
				}

				final public void onSongError(Song song)
				{
					
				}


                @Override
                public void onAction() {

                }
            };
			if (currentSong != null)
			{
				RedirectUrlTask task = new RedirectUrlTask(this, currentSong, callback);
				new LoadTask(task).execute();
			}
			return;
		}
		if (currentSong.source.equals("youtube"))
		{
			SongCallback callback = new SongCallback()
			{
				final public void onSongReady(Song song)
				{
					startPlayback(song, list,runInApp);
				}

				// A failed resolution clears song.url. If the bar is visible, the buttons are
				// restored and "next" is broadcast, moving playback to the following track.
				final public void onSongError(Song song)
				{
                    song.url=null;
                    if(playerBar.getVisibility()==View.VISIBLE)
                    {
                        imageButtons.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                        sendBroadcast(new Intent("next"));
                        playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.pause_small));
                    }
				}

                @Override
                public void onAction() {

                }
            };
			if (currentSong != null)
			{
				YoutubeUrlTask task = new YoutubeUrlTask(this, currentSong, callback);
				new LoadTask(task).execute();
			}
			return;
		}
		startPlayback(song, list,runInApp);
	}
	
	/**
	 * Builds the parallel lists and hides the keyboard. It then hands the playlist to MusicService
	 * with the index of the song in the list, which is -1 if the song is not in it. The artists
	 * list is passed for both the album and artist parameters. With runInApp true, no playback
	 * callback is set.
	 */
	public final void startPlayback(Song song, ArrayList<Song> list,boolean runInApp)
	{
		songNames = getSongNames(list);
        songPaths = getSongPaths(list);
        songArtists=getSongArtists(list);
		
		if (searchInput != null)
		{
		  searchInput.clearFocus();
		  try
		  {
		    InputMethodManager imm = (InputMethodManager)getSystemService(BaseActivity.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
		  }
		  catch (Exception e) {
			e.printStackTrace();
		  }
		}
		
		if(runInApp)
		{
		 MusicService.setPlaylist(songNames, songPaths,songArtists,songArtists,list.indexOf(song), list,null);
		}
		else
		{
		 MusicService.setPlaylist(songNames, songPaths,songArtists,songArtists,list.indexOf(song), list,playbackCallback);
		}
		// Shows the bar and starts playAt at the service's current index.
		updatePlayerBar();
	}

	/**
	 * Returns titles in list order, so index i matches the paths and artists built from the same
	 * list.
	 */
	public static ArrayList<String> getSongNames(ArrayList<Song> list)
	{
		ArrayList<String> songs = new ArrayList<String>();

		for (int i = 0; i < list.size(); i++)
		{
			songs.add(list.get(i).title);
		}

		return songs;
	}
	
	/**
	 * These paths are what MusicService plays. A downloaded song's url is its local file path.
	 */
	public static ArrayList<String> getSongPaths(ArrayList<Song> list)
	{
		ArrayList<String> paths = new ArrayList<String>();

		for (int i = 0; i < list.size(); i++)
		{
			paths.add(list.get(i).url);
		}

		return paths;
	}
	
	public static ArrayList<String> getSongArtists(ArrayList<Song> list)
	{
		ArrayList<String> artists = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++)
		{
			artists.add(list.get(i).artist);
		}
		return artists;
	}
	
	/**
	 * Shows the per-song menu. labels and the icon array are matched by index, and each click is
	 * dispatched by label text.
	 */
	public final void showSongMenu(final Song song, final ArrayList<Song> list)
	{
		final String[] labels = { "Play", "Add to playlist", "Set as ringtone", "Delete","Send" };
		menuAdapter = new IconListAdapter(MainActivity.this,labels,new int[] { R.drawable.play_small_lighter, R.drawable.musicfolder_small,R.drawable.setasringtone_small,R.drawable.delete_small,R.drawable.share_small });
		ListDialog.ListDialogBuilder builder = new ListDialog.ListDialogBuilder(MainActivity.this,"Select", labels);
		builder.typeface = Typeface.DEFAULT;
		builder.theme = Theme.ThemeStyle.DEFAULT_STYLE;
		builder.textSize = 20;
		ListDialog dialog = new ListDialog(builder);
		dialog.getListView().setAdapter(menuAdapter);
		dialog.getListView().setSelector(R.drawable.selector);
		dialog.show(); 
		
		dialog.itemClickListener = new ListDialog.ItemClickListener()
		{
			@Override
			public void onItemClick(int position, String label)
			{
				// Starts playback with runInApp true, refreshes the parallel lists and opens
				// NowPlaying with them and the song's position. The artists list is sent as both
				// "songArtist" and "songAlbum".
				if(label == "Play")
				{
					startPlayback(song,list,true);

					songNames = getSongNames(list);
					songPaths = getSongPaths(list);
					songArtists=getSongArtists(list);
					
					if (searchInput != null)
					{
					  searchInput.clearFocus();
					  try
					  {
					    InputMethodManager imm = (InputMethodManager)getSystemService(BaseActivity.INPUT_METHOD_SERVICE);
					    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
					  }
					  catch (Exception e) {
						e.printStackTrace();
					  }
					}
					
					enqueueSongs(SearchFragment.currentTracks);
		            Intent i=new Intent(MainActivity.this,NowPlaying.class);
		            i.putStringArrayListExtra("songsPath",MainActivity.this.songPaths);
		            i.putStringArrayListExtra("songsNames",MainActivity.this.songNames);
		            i.putStringArrayListExtra("songArtist", MainActivity.this.songArtists);
		            i.putStringArrayListExtra("songAlbum", MainActivity.this.songArtists);
		            i.putExtra("position",list.indexOf(song));
		            startActivity(i);
                    overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
				}
				
				if(label == "Add to playlist")
				{
					
					final MainActivity activity = MainActivity.this;
					
					// The adapter must exist before loader 2 finishes, because onLoadFinished
					// swaps the playlist cursor into it and refills playlistIds.
					activity.playlistAdapter = new PlaylistAdapter(activity);
			    	activity.getSupportLoaderManager().initLoader(2, activity);

					// Placeholder labels. The visible rows come from playlistAdapter.
					final String[] labels = {"", "","","","" };
					ListDialog.ListDialogBuilder builder = new ListDialog.ListDialogBuilder(activity,"Playlists", labels);
					builder.typeface = Typeface.DEFAULT;
					builder.color = R.color.red_light;
					builder.textSize = 20;
					ListDialog dialog = new ListDialog(builder);
					dialog.getListView().setAdapter(activity.playlistAdapter);
					dialog.getListView().setSelector(R.drawable.selector);
					dialog.show();

					dialog.itemClickListener = new ListDialog.ItemClickListener()
					{
						@Override
						public void onItemClick(int position, String label)
						{
							ContentResolver resolver =  activity.getContentResolver();
							
							String fileName = sanitizeFileName(song.title + ".mp3");
							
					        // The song is looked up in MediaStore by its sanitized file name. A song
					        // that is not there, such as a streamed one, has no id and is not added.
					        String audioId = getAudioIdByName(activity, fileName);
					        if (StringUtils.isEmpty(audioId))
					        	return;
					        // The clicked position indexes playlistIds, which onLoadFinished
					        // filled in the adapter's row order.
					        addSongToPlaylist(resolver, audioId, activity.playlistIds.get(position));
					        Toast.makeText(activity, "Successfully added!", Toast.LENGTH_LONG).show();
						}
					};
				}
				if(label == "Set as ringtone")
				{
				   // The ringtone is the song's media store row, found by its file name as "Add to
				   // playlist" does.
				   Uri _uri=Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, getAudioIdByName(MainActivity.this, sanitizeFileName(song.title + ".mp3")));
				   RingtoneManager.setActualDefaultRingtoneUri(MainActivity.this,RingtoneManager.TYPE_RINGTONE,_uri);
				   Toast.makeText(MainActivity.this, "Successfully updated ringtone!", Toast.LENGTH_LONG).show();
				}
				if(label == "Delete")
				{
					// The title and confirm text reach their views only if those views already
					// exist.
					final ConfirmDialog dialog = new ConfirmDialog(MainActivity.this);
					dialog.titleText = "Are you sure?";
					if (dialog.titleView != null && dialog.titleText != null)
					{
						dialog.titleView.setText(dialog.titleText);
					}
					dialog.setMessage("Delete this song");
					dialog.confirmText = "Yes, delete it!";
					if (dialog.confirmButton != null && dialog.confirmText != null)
					{
						dialog.confirmButton.setText(dialog.confirmText);
					}
					dialog.setNegative("Cancel");
					dialog.confirmCallback = new ConfirmDialog.DialogCallback(){
						@Override
						public void onAction(ConfirmDialog dialog)
						{
							deleteSong(song);
							// Dismiss with the closing animations
							dialog.closedByCancel = false;
							dialog.confirmButton.startAnimation(dialog.buttonOutAnimation);
							dialog.dialogView.startAnimation(dialog.dialogOutAnimation);
						}
					};
					dialog.cancelCallback = new ConfirmDialog.DialogCallback(){
						@Override
						public void onAction(ConfirmDialog dialog)
						{
							dialog.closedByCancel = false;
							dialog.confirmButton.startAnimation(dialog.buttonOutAnimation);
							dialog.dialogView.startAnimation(dialog.dialogOutAnimation);
						}
					};
					dialog.show();
				}

				if (label == "Send")
				{
					Intent share = new Intent(Intent.ACTION_SEND);
					share.setType("audio/*");
					// Builds a file URI from song.url, so sharing points at the local file of a
					// downloaded song.
					Uri uri = Uri.parse("file:///" + song.url);
					share.putExtra(Intent.EXTRA_STREAM, uri);
					startActivity(Intent.createChooser(share, "Share Sound File"));
				}
			}
		};
	}
	
	// ----------- Logic for adding to Playlist ---------------------
	public PlaylistAdapter playlistAdapter;
	ArrayList<String> albumNames = new ArrayList<String>();
	/**
	 * Playlist ids in the order of the playlist dialog's rows.
	 */
	public ArrayList<String> playlistIds = new ArrayList<String>();
	ArrayList<String> pendingNames = new ArrayList<String>();
	ArrayList<String> folderNames = new ArrayList<String>();
	ArrayList<String> artistNames = new ArrayList<String>();
	ArrayList<String> genreNames = new ArrayList<String>();
	ArrayList<String> durationNames = new ArrayList<String>();
	/**
	 * Columns for loader 2, which lists MediaStore playlists sorted by name.
	 */
	static final String[] mediaColumns = new String[] {
	    MediaStore.Audio.Playlists._ID,
	    MediaStore.Audio.Playlists.NAME,
	    MediaStore.Audio.Playlists.DATE_ADDED,
	    MediaStore.Audio.Playlists.DATA,
	    MediaStore.Audio.Playlists.DATE_MODIFIED
	};
	
	/**
	 * Only id 2 gets a loader. Any other id returns null.
	 */
	@Override
	public final AlbumCursorLoader onCreateLoader(int id, Bundle args)
	{
		switch (id) {
		case 2:
			return new AlbumCursorLoader(getApplicationContext(), MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, mediaColumns, null, "name");
		default:
			return null;
		}
	}
	
	@Override
	public void onLoaderReset(Loader loader)
	{}

	@Override
	public void onLoadFinished(Loader loader, Object obj)
	{
		// The cursor is both given to the adapter and read here. Its position is left at the end
		// after the loop.
		final Cursor cursor = (Cursor) obj;
		switch (loader.id) {
		// playlistIds is refilled on each load, so its entries follow the adapter's rows.
		case 2:
			playlistAdapter.swapCursor(cursor);
			playlistIds.clear();
			if (cursor.moveToFirst()) {
				do {
					String a_id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists._ID));
					playlistIds.add(a_id);
				}while (cursor.moveToNext());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the MediaStore _ID of the first audio row whose DISPLAY_NAME equals fileName
	 * exactly. It returns an empty string when no row matches. managedQuery ties the cursor to the
	 * activity's lifecycle.
	 */
	static String getAudioIdByName(MainActivity activity, String fileName)
	{
		String audio_id = "";
		String title = "";
		String[] projectionPlay = {
	                MediaStore.Audio.Media.DATA,
	                MediaStore.Audio.Media._ID,
	                MediaStore.Audio.Media.TITLE,
	                MediaStore.Audio.Media.DISPLAY_NAME,
	                MediaStore.Audio.Media.MIME_TYPE,
	                MediaStore.Audio.Media.DURATION,
	                MediaStore.Audio.Media.ARTIST
	        };
		String[] selectionArg = new String[] {fileName};
		Cursor cursorPlay = activity.managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projectionPlay, MediaStore.Audio.Media.DISPLAY_NAME + "=?", selectionArg, null);
		if (cursorPlay != null && cursorPlay.moveToFirst())
		{
			audio_id = cursorPlay.getString(cursorPlay.getColumnIndex(MediaStore.Audio.Media._ID));
			title = cursorPlay.getString(cursorPlay.getColumnIndex(MediaStore.Audio.Media.TITLE));
		}
		System.out.println(title);
		return audio_id;
	}

	/**
	 * The play order is the current member count, so the song goes after them. audioId and
	 * playlistId must parse as integers.
	 */
	public static void addSongToPlaylist(ContentResolver resolver, String audioId, String playlistId) {
		String[] cols = 
			new String[] {
	      "count(*)"
	    };
	   
		Uri uri = 
			MediaStore.Audio.Playlists.Members.getContentUri("external", Integer.valueOf(playlistId)
	    );
	   
		// count(*) on the members table gives the playlist's current number of members. For
		// example, 3 members give a play order of 3.
		Cursor cur = resolver.query(uri, cols, null, null, null
	    );
	    cur.moveToFirst();
	    final int base = cur.getInt(0);
	    cur.close();
	    
	    ContentValues values = new ContentValues();
	    values.put(
	      
	      MediaStore.Audio.Playlists.Members.PLAY_ORDER, 
	      Integer.valueOf(base)
	    );
	    values.put(
	      
	      MediaStore.Audio.Playlists.Members.AUDIO_ID, 
	      Integer.valueOf(audioId)
	    );
	    
	    resolver.insert(uri, values
	    );
	}
	
	/**
	 * Shows the bar and restarts playback at MusicService.currentIndex. It then fills the title,
	 * artist and embedded cover art from the service lists and broadcasts "loading" or "show". It
	 * requires MusicService.titles and paths to be non-null.
	 */
	private void updatePlayerBar()
	{
		playerBar.setVisibility(View.VISIBLE);
		MusicService.setTitles(MusicService.titles);
		MusicService.playAt(getApplicationContext(), MusicService.paths, MusicService.currentIndex);
		songNameText.setText(MusicService.titles.get(MusicService.currentIndex));
		
		if(MusicService.artists!=null)
		{
		  artistText.setText(MusicService.artists.get(MusicService.currentIndex));
		}
		queueNames = MusicService.titles;
		queuePaths = MusicService.paths;
		playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.pause_small));					

		byte[] art = null;
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		BitmapFactory.Options bfo=new BitmapFactory.Options();
		try
		{
			// Any failure to read the source, local or remote, leaves art null, so the default
			// icon is shown.
			mmr.setDataSource(MusicService.paths.get(MusicService.currentIndex));
			art = mmr.getEmbeddedPicture();
			mmr.release();
		}
		catch (Exception e)
		{
			art=null;
		}
		
		if(art!=null)
		{
			Bitmap bitmap = BitmapFactory.decodeByteArray(art, 0, art.length, bfo);
			// The cover is stretched to 50 by 50 pixels without keeping its aspect ratio.
			Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap, 50, 50, false);
			artImage.setImageBitmap(thumbnail);
		}
		else
		{
			artImage.setImageResource(R.drawable.music_white);
		}
		
		if(MusicService.playbackListener!=null)
		{
			Intent p =new Intent("loading");
			sendBroadcast(p);
		}
		else
			{ 
				Intent p =new Intent("show");
				sendBroadcast(p);
		    }
	}

}
