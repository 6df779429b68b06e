/*
 * Runs the full-screen player: it takes a playlist either from its launching intent or from the
 * lists MusicService already holds, shows one pager page per title, and keeps the pager, the
 * labels, the play/pause icon and the seek bar in step with the service. Swipes, the previous/next
 * buttons and the play button can end in MusicService.playAt, and the shuffle button ends in
 * setPlaylist. playbackReceiver handles the fsPlay, fsPause, fsNext, fsPrevious and quitApp
 * broadcasts, and a background thread polls position and duration once a second. The static flags
 * startOnPage and skipNextChange carry state from the page listener to the play button.
 */
package app.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.skylarapps.music.player.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * A basic music player activity.
 *
 */
public class NowPlaying extends BaseActivity {
	/**
	 * Static so the receiver, the adapter's click handlers and onResume all reach one pager; its
	 * currentItem is the index the page listener and buttons pass to playAt.
	 */
	static TransitionPager pager;
	TextView songName;
	/**
	 * Set at the end of onCreate; onShow undoes showLoading and broadcasts "show".
	 */
	public static ShowListener onShowListener;
	ImageView playPauseButton;
	ImageView shuffleButton;
	ImageView repeatButton;
	ImageView previousButton;
	ImageView nextButton;
	ImageView albumArt;
	/**
	 * The one pending delayed-play timer, shared by the page listener and the previous/next
	 * buttons; each cancels the old timer before it makes a new one, so only the newest request
	 * plays.
	 */
	CountDownTimer timer;
	TextView artistName;
	LinearLayout buttonContainer;
	TextView albumName;
	TextView songTotals;
	TextView songNumber;
	TextView currentDuration;
	TextView totalDuration;
	/**
	 * These four start as the intent's lists, but onCreate then points them at MusicService's own
	 * lists, so from then on they share the service's order.
	 */
	ArrayList<String> songPaths;
	ArrayList<String> songNames;
	ArrayList<String> songArtists;
	ArrayList<String> songAlbums;
	ArrayList<String> savedPaths;
	ArrayList<String> savedNames;
	ArrayList<String> savedArtists;
	ArrayList<String> savedAlbums;
	DisplayOptions displayOptions;
	int duration;
	int progress;
	/**
	 * Start index from the intent's "position" extra (0 if absent); it is only read when the
	 * screen was not opened with fromOutside.
	 */
	int position;
	SeekBar seekBar;
	RelativeLayout loadingView;
	/**
	 * Becomes true on the first page selection and is never reset in this class.
	 */
	Boolean pageChanged = false;
	Thread progressThread;
	/**
	 * True means pressing play resumes the service's current track; false means play must start
	 * the pager's current page. A page selected while nothing plays clears it, and pausing sets it
	 * again.
	 */
	static Boolean startOnPage = true;
	/**
	 * Lets the next page selection schedule playback even when the service is not playing; the
	 * delayed play clears it once it runs.
	 */
	public static Boolean skipNextChange = false;

	// The receiver
	public BroadcastReceiver playbackReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// If play happens in the background change the button to pause
			if (intent.getAction().equals("fsPlay")) {
				playPauseButton.setImageDrawable(getResources().getDrawable(
						R.drawable.pause));
			}

			// if pause happens in the background change the button to play
			if (intent.getAction().equals("fsPause")) {
				playPauseButton.setImageDrawable(getResources().getDrawable(
						R.drawable.play));
			}
			// For next and previous, the pager follows MusicService.currentIndex so the page shown
			// matches the service's track, and the icon shows pause.
			if (intent.getAction().equals("fsNext")) {
				// send the current index of the item to the next page when next
				// button is pressed
				pager.setCurrentItem(MusicService.currentIndex);
				playPauseButton.setImageResource(R.drawable.pause);
			}

			if (intent.getAction().equals("fsPrevious")) {
				// send the current index of the item to the next page when
				// previous button is pressed
				pager.setCurrentItem(MusicService.currentIndex);
				playPauseButton.setImageResource(R.drawable.pause);
			}

			if (intent.getAction().equals("quitApp")) {

				// Finishes this screen and then opens the home screen, so the app leaves the
				// foreground.
				finish();
				Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				startActivity(startMain);

			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// All setup sits in one try: if any step throws, the trace is printed and the remaining
		// steps are skipped, so later fields such as onShowListener may stay unset.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_audio_player);

			pager = (TransitionPager) findViewById(R.id.pager);

			songName = (TextView) findViewById(R.id.song_pager_item_name);

			// Filter the various actions that will happen in the background
			IntentFilter filter = new IntentFilter();
			filter.addAction("fsPlay");
			filter.addAction("fsPause");
			filter.addAction("fsPrevious");
			filter.addAction("fsNext");
			filter.addAction("quitApp");
			// Registered here and unregistered in onDestroy; the five actions match the checks in
			// playbackReceiver.
			registerReceiver(playbackReceiver, filter);

			// Bind the respective fields to their xml resources
			totalDuration = (TextView) findViewById(R.id.totalDuration);
			currentDuration = (TextView) findViewById(R.id.currentDuration);
			artistName = (TextView) findViewById(R.id.song_pager_item_artist);
			albumName = (TextView) findViewById(R.id.song_pager_item_album);
			songTotals = (TextView) findViewById(R.id.song_totals);
			songNumber = (TextView) findViewById(R.id.songNum);
			repeatButton = (ImageView) findViewById(R.id.repeat);
			shuffleButton = (ImageView) findViewById(R.id.shuffle);

			// Repeat *************************************************************************

			repeatButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Only flips the static flag on MusicService; this screen changes no icon for
					// it.
					if (MusicService.repeat) {
						MusicService.repeat = false;
						Toast.makeText(getApplicationContext(), "Repeat = OFF",
								Toast.LENGTH_SHORT).show();
					} else {
						MusicService.repeat = true;
						Toast.makeText(getApplicationContext(), "Repeat = ON",
								Toast.LENGTH_SHORT).show();
					}

				}
			});

			// SHUFFLE
			//***************************************************************
			
			shuffleButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// MusicService.shuffle set to true
					MusicService.shuffle = true;
					// Shuffle arrays and lists with the same seed
					Toast.makeText(getApplicationContext(),
							"Successfully shuffled", Toast.LENGTH_SHORT)
							.show();
					// One seed gives each Random the same sequence, so lists of equal size get the
					// same permutation and titles, paths, artists, albums and songs stay aligned
					// by index.
					long seed = System.nanoTime();
						Collections.shuffle(MusicService.titles, new Random(seed));
						Collections.shuffle(MusicService.paths, new Random(seed));
						
						if (MusicService.artists != null) {
						Collections.shuffle(MusicService.artists, new Random(seed));
					}
					// albums is skipped when it is the very same list object as artists, because
					// shuffling one list twice with one seed would apply the permutation twice and
					// break the index alignment.
					if (MusicService.albums != null && MusicService.albums != MusicService.artists) {
						Collections.shuffle(MusicService.albums, new Random(seed));
					}
					if (MusicService.songs != null) {
						Collections.shuffle(MusicService.songs, new Random(seed));
					}

					// songNames, songPaths, songArtists and songAlbums were pointed at the
					// service's lists in onCreate, so they already hold the shuffled order; the
					// start index is where the displayed title now sits, found by indexOf.
					MusicService.setPlaylist(songNames, songPaths, songArtists,
							songAlbums,
							MusicService.titles.indexOf(songName.getText()),
							MusicService.songs,
							MusicService.playbackListener);
					
					// set the adapter to match the song name
					pager.setCurrentItem(MusicService.titles.indexOf(songName
							.getText()));

				}
			});

			// Song Seekbar ************************************************************
			
			seekBar = (SeekBar) findViewById(R.id.SeekBar1);
			buttonContainer = (LinearLayout) findViewById(R.id.buttonContainer);
			loadingView = (RelativeLayout) findViewById(R.id.loading);
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {

					// Seeks only when the finger lifts, so a drag updates the time label without
					// seeking at every step; progress uses the same unit as getDuration, since the
					// poller sets the max from it.
					MusicService.seekTo(seekBar.getProgress());
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// Runs for user drags and for the poller's setProgress alike, so the label
					// follows both.
					currentDuration.setText(formatTime(seekBar.getProgress()));
				}
			});

			// **********************************************************************
			
			
			// UPDATE THE SEEK BAR PROGRESS
			// **************************************************************

			progressThread = new Thread() {
				@Override
				public void run() {
					// Duration is read once when the thread starts, and progress is never written
					// in this class, so the loop condition stays true and the thread polls every
					// second until onDestroy interrupts it.
					duration = MusicService.getDuration();
					seekBar.setMax(duration);
					while (progress < duration) {
						try {

							sleep(1000);

							// Views may only be changed on the UI thread, so each tick posts
							// there; the max is read again every tick because the track can change
							// after the thread starts.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									seekBar.setMax(MusicService.getDuration());
									seekBar.setProgress(MusicService
											.getPosition());
									currentDuration.setText(formatTime(MusicService
											.getPosition()));
									totalDuration.setText(formatTime(MusicService
											.getDuration()));
								}

							});

						} catch (InterruptedException e) {

							// The interrupt from onDestroy lands in sleep and ends the thread
							// here.
							return;
						}
					}

				}

			};

			// *******************************************************************************

			// Check to see if we start NowPlaying with all the items or if it
			// was fired from other activities (such as mainactivity)
			boolean fromOutside = getIntent().getBooleanExtra("fromOutside", false);

			if (!fromOutside) {
				// Get the ArrayLists(s), position and store in local array when
				// nowPlaying is launched
				songPaths = getIntent().getStringArrayListExtra("songsPath");
				songNames = getIntent().getStringArrayListExtra("songsNames");
				songArtists = getIntent().getStringArrayListExtra("songArtist");
				songAlbums = getIntent().getStringArrayListExtra("songAlbum");
				savedPaths = getIntent().getStringArrayListExtra("songsPath");
				savedNames = getIntent().getStringArrayListExtra("songsNames");
				savedArtists = getIntent()
						.getStringArrayListExtra("songArtist");
				savedAlbums = getIntent().getStringArrayListExtra("songAlbum");
				// set position from intent
				position = getIntent().getIntExtra("position", 0);

				// Set the playlist
				MusicService.setPlaylist(songNames, songPaths, songArtists,
						songAlbums, position, null, null);

			}

			// From here both launch paths read the service's lists, so a fromOutside launch shows
			// whatever playlist the service already holds.
			songPaths = MusicService.paths;
			songNames = MusicService.titles;
			songArtists = MusicService.artists;
			songAlbums = MusicService.albums;

			// Set the transitionPager adapter
			pager.setAdapter(new PlayerPagerAdapter(getApplicationContext()));
			// Must follow setAdapter so the index falls within the adapter's count.
			pager.setCurrentItem(MusicService.currentIndex); // Set to current

			// Cube Out transition
			pager.setTransitionEffect(TransitionPager.TransitionEffect.CubeOut);
			songName.setText(MusicService.titles.get(MusicService.currentIndex));
			// Artists and albums may be null lists, so their labels are only set when present;
			// titles is read without such a check.
			if (MusicService.artists != null) {
				artistName.setText(MusicService.artists
						.get(MusicService.currentIndex));
			}

			if (MusicService.albums != null) {
				albumName.setText(MusicService.albums
						.get(MusicService.currentIndex));
			}

			if (!fromOutside) {
				// Only a fresh launch starts playback, at the intent's position; a fromOutside
				// launch leaves the service's current playback as it is.
				sendBroadcast(new Intent("show"));
				// play the music
				MusicService.playAt(getApplicationContext(), songPaths, position);
				MusicService.setTitles(songNames);

			}

			seekBar.setMax(MusicService.savedIndex);

			// Started once for each activity; it runs until onDestroy interrupts it.
			progressThread.start();

			pager.setOnPageChangeListener(new PagerContainer.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					// Reset the duration and total duration text views
					// every time page changes
					currentDuration.setText("0:00");
					totalDuration.setText("0:00");

					showLoading(NowPlaying.this);
					// Set progress to 0
					seekBar.setProgress(0);
					pageChanged = true;

					// if the player wasn't started
					// tell the program not to automatically start
					// any music
					if (!MusicService.isPlaying() && !skipNextChange) {
						startOnPage = false;
					}
					// otherwise start the music on the page that it's on
					else {

						if (timer != null) {
							timer.cancel();
						}
						timer = new CountDownTimer(700, 300) {
							@Override
							public void onTick(long millisUntilFinished) {
							}

							@Override
							public void onFinish() {

								// A non-null playback listener gets "loading", otherwise "show";
								// either is sent before playAt.
								if (MusicService.playbackListener != null) {
									Intent loadingIntent = new Intent(
											"loading");
									sendBroadcast(loadingIntent);
								} else {
									Intent showIntent = new Intent(
											"show");
									sendBroadcast(showIntent);
								}
								// play the music
								MusicService.playAt(getApplicationContext(),
										MusicService.paths, pager.currentItem);
								seekBar.setMax(MusicService.getDuration());
								// The forced-play flag is cleared only once the delayed play has
								// run.
								skipNextChange = false;
							}

						};
						timer.start();

					}
					// Update the screen with the song info
					songName.setText(MusicService.titles.get(pager.currentItem));
					if (MusicService.artists != null) {
						artistName.setText(MusicService.artists.get(pager.currentItem));
					}

					if (MusicService.albums != null) {
						albumName.setText(MusicService.albums
								.get(pager.currentItem));
					}

					// currentItem is zero-based, so page 0 shows as song 1 of songTotals.
					songNumber.setText(String.valueOf(pager.currentItem + 1));

				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});

			// The total is the title count at setup; shuffling keeps the size, so it stays
			// correct.
			songTotals.setText(String.valueOf(MusicService.titles.size()));
			songNumber.setText(String.valueOf(pager.currentItem + 1));

			onShowListener = new ShowListener() {

				@Override
				public void onShow() {
					showControls(NowPlaying.this);
					Intent showIntent = new Intent("show");
					sendBroadcast(showIntent);
					
				}
			};

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.audio_player, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds one page per title, each with its own album art view. The play/pause, previous and
	 * next buttons live outside the pages, so every page that is built wires the same shared
	 * buttons again, to listeners that act on pager.currentItem.
	 */
	public final class PlayerPagerAdapter extends PagerAdapterBase {
		Bitmap bitmap;
		Context context;
		LayoutInflater inflater;
		MediaMetadataRetriever retriever;
		BitmapFactory.Options options;

		public PlayerPagerAdapter(Context context) {
			this.context = context;
			this.inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Reads the live title list, so the count follows MusicService.titles whenever
			// notifyDataSetChanged runs.
			return MusicService.titles.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition() {

			// Every page is rebuilt on notifyDataSetChanged, as done in onResume after the
			// playlist may have changed.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {

			View itemView = inflater.inflate(R.layout.pager_item, container,
					false);

			container.addView(itemView);

			// Unlike albumArt, these are looked up without itemView, so they resolve to the single
			// controls outside the pager.
			previousButton = (ImageView) findViewById(R.id.previousImage);
			playPauseButton = (ImageView) findViewById(R.id.imageViewPlayandPause);

			albumArt = (ImageView) itemView.findViewById(R.id.photoArt);

			retriever = new MediaMetadataRetriever();
			options = new BitmapFactory.Options();

				// Art source: song.artwork, or song.avatar when artwork is empty or the text
				// "null". An http value is loaded with "large" replaced by "crop", so a-large.jpg
				// becomes a-crop.jpg. A local song with a non-empty value loads the decoded URI,
				// and anything else shows the music note.
				if (MusicService.songs != null) {

					// Indexes songs by page position, so songs must stay aligned with titles,
					// which the shuffle's shared seed keeps.
					Song song = MusicService.songs.get(position);
					
					final ImageView imageView = albumArt;
					// Memory cache only, with the note as placeholder and the view reset before
					// each load, so a reused view does not briefly show another track's art.
					displayOptions = new DisplayOptions.DisplayOptionsBuilder()
							.placeholder(R.drawable.music_note)
							.cacheOnDisk(false).cacheInMemory(true)
							.resetBeforeLoading(true).considerExif(true).build();
					String artworkUrl = song.artwork;
					if(StringUtils.isEmpty(artworkUrl) || artworkUrl.equals("null")){
						artworkUrl = song.avatar;
					}
					if(!StringUtils.isEmpty(artworkUrl) && artworkUrl.startsWith("http")){
						artworkUrl = artworkUrl.replace("large", "crop");
						ImageCache.getInstance().display(artworkUrl, new ImageViewAware(imageView), displayOptions, null);
					}else if(song.local){
						if(artworkUrl != null && !"".equals(artworkUrl)){
							artworkUrl = Uri.decode(artworkUrl);
							ImageCache.getInstance().display(artworkUrl, new ImageViewAware(imageView), displayOptions, null);
						}else{
							imageView.setImageResource(R.drawable.music_note);
						}
					}else{
						imageView.setImageResource(R.drawable.music_note);
					}
					
				} else {
					albumArt.setImageResource(R.drawable.ic_launcher);
				}

			nextButton = (ImageView) findViewById(R.id.nextImage);

			// Set play pause button according to state
			if (MusicService.isPlaying()) {
				playPauseButton.setImageDrawable(getResources().getDrawable(
						R.drawable.pause));
			} else {
				playPauseButton.setImageDrawable(getResources().getDrawable(
						R.drawable.play));
			}

			playPauseButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// If the music is playing when the playpause button is
					// pressed
					if (MusicService.isPlaying()) {
						// pause playback
						ViewAnimator.Builder builder = new ViewAnimator.Builder(
								AnimationEffect.ZoomIn);
						builder.duration = 400L;
						builder.target = playPauseButton;
						new ViewAnimator.Handle(ViewAnimator.play(new ViewAnimator(
								builder)), builder.target);

						MusicService.pausePlayback();

						startOnPage = true;

						playPauseButton.setImageDrawable(getResources()
								.getDrawable(R.drawable.play));
						Intent pauseIntent = new Intent("pause");
						sendBroadcast(pauseIntent);

					} else {

						ViewAnimator.Builder builder = new ViewAnimator.Builder(
								AnimationEffect.ZoomIn);
						builder.duration = 400L;
						builder.target = playPauseButton;
						new ViewAnimator.Handle(ViewAnimator.play(new ViewAnimator(
								builder)), builder.target);
						playPauseButton.setImageDrawable(getResources()
								.getDrawable(R.drawable.pause));

						if (startOnPage) {
							if (!pageChanged) {
								MusicService.resumePlayback();
								Intent showIntent = new Intent("show");
								sendBroadcast(showIntent);
							} else {
								MusicService.resumePlayback();
								Intent showIntent = new Intent("show");
								sendBroadcast(showIntent);
							}
						} else if (!startOnPage) {
							// play the music
							MusicService.playAt(getApplicationContext(),
									songPaths, pager.currentItem);
							seekBar.setMax(MusicService.getDuration());

							Intent showIntent = new Intent("show");
							sendBroadcast(showIntent);
						}
					}

				}
			});

			previousButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hide the seekbar, current duration, and total duration
					showLoading(NowPlaying.this);
					// Animate the previous button with zoom in
					ViewAnimator.Builder builder = new ViewAnimator.Builder(
							AnimationEffect.ZoomIn);
					builder.duration = 400L;
					builder.target = previousButton;
					new ViewAnimator.Handle(ViewAnimator.play(new ViewAnimator(
							builder)), builder.target);
					// On the first page this asks for index -1.
					pager.setCurrentItem(pager.currentItem - 1);

					// While playing, the new page's playback is deferred 700 ms through the shared
					// timer, as with a swipe; while stopped, only "stoplocally" is broadcast and
					// nothing starts.
					if (MusicService.isPlaying()) {
						if (timer != null) {
							timer.cancel();
						}

						timer = new CountDownTimer(700, 300) {
							@Override
							public void onTick(long millisUntilFinished) {
							}

							@Override
							public void onFinish() {

								// play the music
								MusicService.playAt(getApplicationContext(),
										songPaths, pager.currentItem);
								if (MusicService.playbackListener != null) {
									Intent showIntent = new Intent("loading");
									sendBroadcast(showIntent);
								} else {
									Intent showIntent = new Intent("show");
									sendBroadcast(showIntent);
								}

							}

						};

						timer.start();
					} else {
						Intent stoplocally = new Intent("stoplocally");
						sendBroadcast(stoplocally);
					}
				}
			});

			nextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Animate the next button with zoom in when clicked
					ViewAnimator.Builder builder = new ViewAnimator.Builder(
							AnimationEffect.ZoomIn);
					builder.duration = 400L;
					builder.target = nextButton;
					new ViewAnimator.Handle(ViewAnimator.play(new ViewAnimator(
							builder)), builder.target);

					pager.setCurrentItem(pager.currentItem + 1);

					if (MusicService.isPlaying()) {
						if (timer != null) {
							timer.cancel();
						}

						timer = new CountDownTimer(700, 300) {
							@Override
							public void onTick(long millisUntilFinished) {
							}

							@Override
							public void onFinish() {

								// playAt runs before the "loading" or "show" broadcast here, the
								// reverse of the page listener's order.
								MusicService.playAt(getApplicationContext(),
										songPaths, pager.currentItem);
								if (MusicService.playbackListener != null) {
									Intent showIntent = new Intent("loading");
									sendBroadcast(showIntent);
								} else {
									Intent showIntent = new Intent("show");
									sendBroadcast(showIntent);
								}

							}

						};

						timer.start();

					} else {
						Intent stoplocally = new Intent("stoplocally");
						sendBroadcast(stoplocally);
					}
				}
			});

			pager.setObjectForPosition(itemView, position);

			return itemView;
		}

		@Override
		public void destroyItem(PagerContainer container, int position,
				Object object) {
			// Removes the object instantiateItem returned, the same view that isViewFromObject
			// compares by identity.
			container.removeView((RelativeLayout) object);
			if (bitmap != null) {
				bitmap.recycle();
			}
		}

	}

	/*
	 * convert from milliseconds to minutes and seconds
	 */
	static String formatTime(long millis) {
		// Splits milliseconds into hours, minutes and seconds: for example 185000 gives 03:05, and
		// 3725000 gives 01:02:05 (1 h, 2 min, 5 s).
		StringBuffer buf = new StringBuffer();

		int hours = (int) (millis / (1000 * 60 * 60));

		int minutes = (int) ((millis % (1000 * 60 * 60)) / (1000 * 60));

		int seconds = (int) (((millis % (1000 * 60 * 60)) % (1000 * 60)) / 1000);

		if (hours > 0) {
			buf.append(String.format("%02d", hours)).append(":")
					.append(String.format("%02d", minutes)).append(":")
					.append(String.format("%02d", seconds));
		} else if (minutes > 0) {
			buf.append(String.format("%02d", minutes)).append(":")
					.append(String.format("%02d", seconds));
		} else {
			// Below one minute the minutes field is a bare 0, so 42000 shows as 0:42, in the same
			// form as the "0:00" reset text.
			buf.append("0:").append(String.format("%02d", seconds));
		}

		return buf.toString();

	}

	// Hide the playback controls and show the loading view
	static void showLoading(NowPlaying player) {
		// Static and given the activity so listeners can call it with NowPlaying.this;
		// showControls is its exact inverse.
		player.seekBar.setVisibility(View.GONE);
		player.buttonContainer.setVisibility(View.GONE);
		player.totalDuration.setVisibility(View.GONE);
		player.currentDuration.setVisibility(View.GONE);
		player.loadingView.setVisibility(View.VISIBLE);
	}

	// Show the playback controls and hide the loading view
	static void showControls(NowPlaying player) {
		player.seekBar.setVisibility(View.VISIBLE);
		player.buttonContainer.setVisibility(View.VISIBLE);
		player.totalDuration.setVisibility(View.VISIBLE);
		player.currentDuration.setVisibility(View.VISIBLE);
		player.loadingView.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; the interrupt stops the poller so it no longer
		// posts view updates.
		unregisterReceiver(playbackReceiver);
		progressThread.interrupt();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// Called right after finish so the back animation replaces the default exit transition.
		overridePendingTransition(R.anim.activity_back_in,
				R.anim.activity_back_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes every page each time the screen returns to the foreground.
		pager.adapter.notifyDataSetChanged();
	}

}
