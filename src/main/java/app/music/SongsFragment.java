/*
 * Shows the device's audio tracks from the media store as a searchable list and runs the actions
 * on them. Loader 1 queries the songs, and onLoadFinished copies five columns into parallel lists,
 * skipping WAV paths; loader 2 queries playlists for the add-to-playlist dialog. The search box
 * rebuilds filteredTitles from songTitles, and songIndex maps each shown row back to the full
 * lists. Tap, play, ringtone, delete, share and playlist actions all go through songIndex. A tap
 * hands the whole library to MusicService, while a long press opens a menu whose choices are
 * matched by their label text, and the sort dialog restarts the song query with a new ordering.
 */
package app.music;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.skylarapps.music.player.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import rezettucpi00.gz4l1fwstzggs9ecvv.p471f02z03n8c1qk2.lut2pqipwrj6gmga0n.AppGlobals;

public final class SongsFragment extends BaseListFragment implements LoaderHost.LoaderCallbacks {

	/**
	 * Columns requested from the media store's audio table; onLoadFinished reads only TITLE, DATA,
	 * ARTIST, ALBUM and _ID out of these.
	 */
	final static String[] SONG_PROJECTION = new String[] {
        MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.BOOKMARK
	};
	
	/**
	 * Columns for the playlist query of loader 2; the fragment itself reads only _ID, and
	 * playlistAdapter receives the whole cursor.
	 */
	final static String[] PLAYLIST_PROJECTION = new String[] {
        MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME, MediaStore.Audio.Playlists.DATE_ADDED, MediaStore.Audio.Playlists.DATA, MediaStore.Audio.Playlists.DATE_MODIFIED
	};
	
	/**
	 * Row position of the last long-pressed item as shown in the list, which is a position in
	 * filteredTitles.
	 */
	int selectedIndex;
	
	View rootView;
	
	SongListAdapter songAdapter;
	PlaylistAdapter playlistAdapter;
	
	ArrayAdapter<String> sortAdapter;
	IconListAdapter optionsAdapter;
	
	/**
	 * songTitles, songPaths, songArtists, songAlbums and songIds are parallel: one index names one
	 * song in all five, so every add or remove must touch all five together.
	 */
	ArrayList<String> songTitles = new ArrayList<String>();
    ArrayList<String> songPaths = new ArrayList<String>();
    ArrayList<String> songArtists = new ArrayList<String>();
    ArrayList<String> songAlbums = new ArrayList<String>();
    ArrayList<String> songIds = new ArrayList<String>();
    /**
     * Playlist ids in the order of the cursor handed to playlistAdapter, so a playlist dialog row
     * index picks its id.
     */
    ArrayList<String> playlistIds = new ArrayList<String>();
    /**
     * Titles the list currently shows: a full copy of songTitles after a load, or the search
     * matches. Rows index this list, and songIndex maps them back to the full lists.
     */
    ArrayList<String> filteredTitles = new ArrayList<String>();
    
    Boolean isFiltering = false;
    Boolean isSearchVisible = false;
    
    RelativeLayout searchLayout;
    LinearLayout showAllLayout;
    LinearLayout searchContainer;
    ImageView goBackView;
    EditText searchEditText;
    TextView sortTextView;
    
	@Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Loader 1 is the song query; with no args it is ordered by title, as set in
        // onCreateLoader.
        getLoaderManager().initLoader(1, this);
        
        ensureListView();
		
		listView.setTextFilterEnabled(true);
        
        // Built before the first load; onLoadFinished sets it as the list adapter.
        songAdapter = new SongListAdapter(getActivity(), songTitles);

        ensureListView();
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
					
				selectedIndex = position;
					
					// The click handler below matches these entries by their text, so a label
					// renamed here must be renamed in its branch too.
					String [] options = {"Play", "Add to playlist", "Set as ringtone", "Delete", "Send"};
					// One icon per entry, in the same order as options.
					int[] icons = {R.drawable.play_small_lighter, R.drawable.musicfolder_small, R.drawable.setasringtone_small, R.drawable.delete_small, R.drawable.share_small};

					optionsAdapter = new IconListAdapter(getActivity(), options, icons);

					final ListDialog dialog = new ListDialog.ListDialogBuilder(getActivity(), "Select", options).setTypeface(Typeface.DEFAULT).setTheme(Theme.ThemeStyle.LIGHT).setTextSize(20).build();
					dialog.getListView().setAdapter(optionsAdapter);
					dialog.getListView().setSelector(R.drawable.selector);
					dialog.show();
							
					dialog.setOnItemClickListener(new ListDialog.ItemClickListener() {

						@Override
						public void onItemClick(int which, String string) {
								
							if (string == "Play") {
								Intent intent = new Intent(getActivity(), NowPlaying.class);
								intent.putStringArrayListExtra("songsPath", songPaths);
								intent.putStringArrayListExtra("songsNames", songTitles);
								intent.putStringArrayListExtra("songArtist", songArtists);
								intent.putStringArrayListExtra("songAlbum", songAlbums);
								// The list may be showing only search results, so the tapped
								// position indexes filteredTitles. songIndex finds the matching
								// entry in the parallel full lists.
								intent.putExtra("position", songIndex(position));
								startActivity(intent);
							    getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
							}
								
							if (string == "Add to playlist") {
									
								playlistAdapter = new PlaylistAdapter(getActivity());
								// Loader 2 fills playlistAdapter and playlistIds when its query
								// finishes.
								getLoaderManager().initLoader(2, SongsFragment.this);
									
								// The builder takes strings, but the dialog's list is given
								// playlistAdapter right after, so these blanks are not what it
								// shows.
								String [] playlist = {"", "", "", "", ""};

								final ListDialog playlistDialog = new ListDialog.ListDialogBuilder(getActivity(), "Playlists", playlist).setTypeface(Typeface.DEFAULT).setTitleColor(R.color.red_light).setTextSize(20).build();
									
								playlistDialog.getListView().setAdapter(playlistAdapter);
								playlistDialog.getListView().setSelector(R.drawable.selector);
								playlistDialog.show();
									
								playlistDialog.setOnItemClickListener(new ListDialog.ItemClickListener() {
									
									@Override
									public void onItemClick(int playlistIndex, String string) {
											
										// The dialog row index is also the index into playlistIds,
										// and the song's media store id is taken at the full-list
										// index mapped from the shown row.
										addToPlaylist(getActivity().getContentResolver(), songIds.get(songIndex(position)), playlistIds.get(playlistIndex));
										Toast.makeText(getActivity(), "Successfully added!", Toast.LENGTH_LONG).show();
										}
									});
								}
							
							if (string == "Set as ringtone") {
									
								// The ringtone is the song's media store row, as a content Uri.
								Uri path = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songIds.get(songIndex(position)));
								RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_RINGTONE, path);
								Toast.makeText(getActivity(), "Successfully updated ringtone!", Toast.LENGTH_LONG).show();
								}
							if (string == "Delete") {
									
								new ConfirmDialog(getActivity()).setMessage("Are you sure?").setTitle("Delete this song").setPositive("Yes, delete it!").setNegative("Cancel").setCallback(new ConfirmDialog.DialogCallback() {

									@Override
									public void onAction(ConfirmDialog dialog) {
										
										dialog.dismissWithAnimation();
											
										// The path is read from the full lists through the mapped
										// index, not from the shown row.
										File file = new File(songPaths.get(songIndex(position)));
										String mediaPath = file.getPath();
										
										if (file.exists())
											file.delete();
										
										// Also drop the song from the media store
										AppGlobals.getAppContext().getContentResolver().delete(MediaStore.Audio.Media.getContentUriForPath(mediaPath), MediaStore.MediaColumns.DATA + "=?", new String[]{mediaPath});
											
										// The song leaves the parallel full lists and the shown
										// list together, so later rows still map to their songs.
										int index = songIndex(position);
										songTitles.remove(index);
										songPaths.remove(index);
										songArtists.remove(index);
										songAlbums.remove(index);
										songIds.remove(index);
										filteredTitles.remove(position);
										songAdapter.notifyDataSetChanged();
										Toast.makeText(getActivity(), "File was successfully deleted", Toast.LENGTH_LONG).show();

										// The "next" broadcast is sent only while MusicService
										// reports that it is playing.
										if (MusicService.isPlaying()) {
											Intent intent = new Intent("next");
											getActivity().sendBroadcast(intent);
											}
										}
									}).setCancelCallback(new ConfirmDialog.DialogCallback() {

									@Override
									public void onAction(ConfirmDialog dialog) {
										
										dialog.dismissWithAnimation();
										}
									}).show();
								}
							if (string == "Send") {
								
								Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
								shareIntent.setType("audio/*");
								shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + songPaths.get(songIndex(position))));
								startActivity(Intent.createChooser(shareIntent, "Share Sound File"));
								}
							}
						});
						
					// Returning true consumes the long press, so no normal item click follows it.
					return true;
				}
			});
		}
	
	@Override
    public final void onListItemClick(final ListView l, final View v, final int position, final long id) {
		
		super.onListItemClick(l, v, position, id);
		
		// Closes the search keyboard before playback starts.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEditText.getWindowToken() , 0);
		
		// Playback gets the whole library, not the filtered titles, with the start index mapped
		// from the shown row; for instance row 0 of a search result that shows songTitles' third
		// song starts at index 2.
		MusicService.setPlaylist(songTitles, songPaths, songArtists, songAlbums, songIndex(position), null, null);
		
		// The "showBar" broadcast is sent after the service has been given its playlist.
		Intent intent = new Intent("showBar");
		getActivity().sendBroadcast(intent);

	}

	// The full-list index of a shown row. Equal titles all pass the filter or all fail it, so the
	// row's place among the shown copies of its title is its place among songTitles' copies.
	final int songIndex(final int position) {
		String title = filteredTitles.get(position);
		int index = songTitles.indexOf(title);
		// Each earlier shown copy of the same title moves index on to the next copy in songTitles.
		// E.g. songTitles [A, B, A, C, A] filtered to [A, A, A], position 2: index starts at 0,
		// i=0 jumps it to 2, i=1 jumps it to 4, so 4 is returned.
		for (int i = 0; i < position; i++) {
			if (title.equals(filteredTitles.get(i)))
				index += songTitles.subList(index + 1, songTitles.size()).indexOf(title) + 1;
		}
		return index;
	}
	
	@Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.songs, container, false);
        
        initViews();
        
        showAllLayout = rootView.findViewById(R.id.showAllTime);
        searchContainer = rootView.findViewById(R.id.searchcontainer);
        goBackView = rootView.findViewById(R.id.goback);
        sortTextView = rootView.findViewById(R.id.sortTV);
        
        searchLayout = rootView.findViewById(R.id.search);
        // The search bar starts hidden; the options menu item toggles it.
        searchLayout.setVisibility(View.GONE);
        searchEditText = rootView.findViewById(R.id.searchView);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	
                // Each change rebuilds the matches from the whole of songTitles rather than
                // narrowing the previous result, so deleting characters widens the result again.
                isFiltering = true;
                filteredTitles = new ArrayList<String>();
                
                int textLength = searchEditText.getText().length();
                filteredTitles.clear();
                
                for (int i = 0; i < songTitles.size(); i++) {
                    // A title shorter than the query cannot contain it, so it is skipped before
                    // the lowercase comparison.
                    if (textLength <= songTitles.get(i).length()) {
                        // Case-insensitive substring match in the default locale, e.g. the query
                        // "lo" matches "Hello World".
                        if (songTitles.get(i).toLowerCase(Locale.getDefault()).contains(searchEditText.getText().toString().toLowerCase(Locale.getDefault()))) {
                    		filteredTitles.add(songTitles.get(i));
                    		}
                    	}
                	}
                
                // A fresh adapter over the matches replaces the list's adapter; songAdapter now
                // wraps filteredTitles, not songTitles.
                songAdapter = new SongListAdapter(getActivity(), filteredTitles);
                
                ensureListView();
                
                listView.setAdapter(songAdapter);
            	}
	
	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	        	}

	        @Override
	        public void afterTextChanged(Editable s) {
	        	}
        	});
        
        sortTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The click handler matches these labels by text, so both places must agree.
				String [] sort = {"Song title", "Artist", "Album", "Duration", "Data Added"};
					
				sortAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, sort);
					
				final ListDialog listDialog = new ListDialog.ListDialogBuilder(getActivity(), "Sort", sort).setTypeface(Typeface.DEFAULT).setTheme(Theme.ThemeStyle.LIGHT).setTextSize(20).setCentered(true).build();
				listDialog.getListView().setAdapter(sortAdapter);
				listDialog.getListView().setSelector(R.drawable.selector);
				listDialog.show();
				
				listDialog.setOnItemClickListener(new ListDialog.ItemClickListener() {

					@Override
					public void onItemClick(int position, String string) {
							
						if (string == "Song title") {
								
							Bundle args = new Bundle();
							// KEY holds the ordering string that loader 1 uses in place of its
							// default "title"; only the title choice sorts ascending, the other
							// four append DESC.
							args.putString("KEY", MediaStore.Audio.Media.DISPLAY_NAME);
							// Restarts the song query with this ordering; onLoadFinished then
							// refills all lists in the new order.
							getLoaderManager().restartLoader(args, SongsFragment.this);
							// songAdapter goes back to wrapping songTitles, and onLoadFinished
							// sets it on the list, so a sort leaves any search result view.
							songAdapter = new SongListAdapter(getActivity(), songTitles);
							}
							
						if (string == "Artist") {
								
							Bundle args = new Bundle();
				            args.putString("KEY", MediaStore.Audio.Media.ARTIST + " DESC");
							getLoaderManager().restartLoader(args, SongsFragment.this);
							songAdapter = new SongListAdapter(getActivity(), songTitles);
							}
								
						if (string == "Album") {
								
							Bundle args = new Bundle();
				            args.putString("KEY", MediaStore.Audio.Media.ALBUM + " DESC");
							getLoaderManager().restartLoader(args, SongsFragment.this);
							songAdapter = new SongListAdapter(getActivity(), songTitles);
							}
							
						if (string == "Duration") {
							
							Bundle args = new Bundle();
				            args.putString("KEY", MediaStore.Audio.Media.DURATION + " DESC");
							getLoaderManager().restartLoader(args, SongsFragment.this);
							songAdapter = new SongListAdapter(getActivity(), songTitles);
							}
							
						if (string == "Data Added") {
							
							Bundle args = new Bundle();
				            args.putString("KEY", MediaStore.Audio.Media.DATE_ADDED + " DESC");
							getLoaderManager().restartLoader(args, SongsFragment.this);
							songAdapter = new SongListAdapter(getActivity(), songTitles);
							}
						}
					});
				}
			});
        
        goBackView.setOnClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				
				// Swaps the search row back for the show-all row; the list itself is not reset
				// here.
				searchContainer.setVisibility(View.GONE);
				showAllLayout.setVisibility(View.VISIBLE);
				
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
				}
        	});
        
        showAllLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Swaps the show-all row for the search row; only one of the two is shown at a
				// time.
				showAllLayout.setVisibility(View.GONE);
				searchContainer.setVisibility(View.VISIBLE);
				}
			});
        
        return rootView;
		}
	
	@Override
    public final AlbumCursorLoader onCreateLoader(int id, Bundle args) {
        // Id 1 is the song query and id 2 the playlist query; any other id yields null.
        switch (id) {
	        
	        case 1: {
	            // args come from the sort dialog, and its KEY string takes the place of the
	            // default "title" ordering.
	            if (args != null)
	                return new AlbumCursorLoader(getActivity(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, SONG_PROJECTION, null, args.getString("KEY"));
	        	else
	        		return new AlbumCursorLoader(getActivity(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, SONG_PROJECTION, null, "title");
	        	}
	        	
	        case 2: {
	            // Playlists are listed by name.
	            return new AlbumCursorLoader(getActivity(), MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, PLAYLIST_PROJECTION, null, MediaStore.Audio.Playlists.NAME);
	        	}
	        }
        return null;
    	}

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
    	
        Cursor track;
        Cursor playlist;
       
        // loader.id tells which query finished; the two cases write separate state.
        switch (loader.id) {
        	
            case 1:
            	track = (Cursor) data;
            	// All six title lists are cleared first, so a reload such as one after a sort
            	// replaces the lists rather than appending to them.
            	songTitles.clear();
            	songPaths.clear();
            	songArtists.clear();
            	songAlbums.clear();
            	songIds.clear();
			    filteredTitles.clear();
	            if (track.moveToFirst()) {
	                do {
	                	// WAV files are left out of the list
	                	if (!track.getString(track.getColumnIndex(MediaStore.Audio.Media.DATA)).endsWith("wav")) {
		                    songTitles.add(track.getString(track.getColumnIndex(MediaStore.Audio.Media.TITLE)));
		                    songPaths.add(track.getString(track.getColumnIndex(MediaStore.Audio.Media.DATA)));
		                    songArtists.add(track.getString(track.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
		                    songAlbums.add(track.getString(track.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
		                    songIds.add(track.getString(track.getColumnIndex(MediaStore.Audio.Media._ID)));
		                    // filteredTitles restarts as a full copy, so songIndex maps each row
		                    // to itself until a search runs.
		                    filteredTitles.add(track.getString(track.getColumnIndex(MediaStore.Audio.Media.TITLE)));
	                		}
	                	} while (track.moveToNext());
	            	}
	        	
	            // The adapter wrapping songTitles becomes the list adapter after each song load,
	            // which also replaces a search adapter.
	            setListAdapter(songAdapter);
	            break;
	            
            case 2:
            	playlist = (Cursor) data;
				// The adapter holds this cursor itself; playlistIds is rebuilt from it below.
				playlistAdapter.swapCursor(playlist);
				playlistIds.clear();
				if (playlist.moveToFirst()) {
	                do {
	                	// Ids are taken afresh in cursor order, the same cursor the adapter was
	                	// given, so a row's index in the playlist dialog lines up with its index
	                	// in playlistIds.
	                	playlistIds.add(playlist.getString(playlist.getColumnIndex(MediaStore.Audio.Playlists._ID)));
	                	} while (playlist.moveToNext());
	            	}
	            break;
        	}
    	}

    @Override
    public final void onLoaderReset(Loader loader) {
        // Only the playlist loader leaves a cursor in an adapter; the song loader's values were
        // copied into lists, so nothing is released for id 1.
        switch (loader.id) {
        	case 2: {
        		playlistAdapter.swapCursor(null);
        		break;
        	}
 		}
	}
	
	// Appends the song to the playlist, using the current member count in the play order
	public static void addToPlaylist(ContentResolver resolver, String songId, String playlistId) {
		
		String[] cols = new String[]  {
				"count(*)"
				};
		// Integer.valueOf throws NumberFormatException for a non-numeric id; ids here come from
		// the playlists' _ID column.
		Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", Integer.valueOf(playlistId));
		// A count(*) projection makes the query return a single row holding the member count.
		Cursor cur = resolver.query(uri, cols, null, null, null);
		cur.moveToFirst();
		final int base = cur.getInt(0);
		cur.close();
		ContentValues values = new ContentValues();
		// Play order is the member count, e.g. a song added to a playlist with 3 members gets play
		// order 3, after them.
		values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, Integer.valueOf(base));
		values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, Integer.valueOf(songId));

		// The insert goes to the same members Uri that was counted.
		resolver.insert(uri, values);
		}
	
	@Override
    public final void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        // Adds the songs menu, whose options item toggles the search bar.
        menuInflater.inflate(R.menu.songs, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    	}
	
	@Override
    public final boolean onOptionsItemSelected(MenuItem item) {
		
        switch (item.getItemId()) {
	        
	        case R.id.options: {
	        	
	        	// isSearchVisible mirrors the search layout's visibility and is flipped together
	        	// with it.
	        	if (isSearchVisible) {
	        		ViewAnimator.with(AnimationEffect.FadeInUp).setDuration(400).playOn(rootView.findViewById(R.id.search));
		        	searchLayout.setVisibility(View.GONE);
		        	isSearchVisible = false;
		        	}
	        	else {
	        		searchLayout.setVisibility(View.VISIBLE);
		        	ViewAnimator.with(AnimationEffect.FadeInDown).setDuration(400).playOn(rootView.findViewById(R.id.search));
		        	isSearchVisible = true;	
		        	}
		        }
		}
        // false is returned for every item, including the handled options item.
        return false;
	}
}
