/*
 * Lists the songs of one media-store playlist, chosen by the "PLAYLIST_ID" intent extra, and acts
 * on them. onCreate reads the members once, synchronously, into parallel lists where index i
 * always describes the same row, and gives the titles to the list view. A tap hands all the lists
 * and the row to NowPlaying. A long tap stores the row in selectedPosition and opens an options
 * dialog whose handlers read that index later. "Add to playlist" starts loader 2, whose results
 * fill both the dialog's adapter and playlistIds, and the static helpers edit a playlist's member
 * table directly.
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
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.skylarapps.music.player.R;

import java.io.File;
import java.util.ArrayList;

import rezettucpi00.gz4l1fwstzggs9ecvv.p471f02z03n8c1qk2.lut2pqipwrj6gmga0n.AppGlobals;

public class PlaylistSongsActivity extends BaseActivity implements LoaderHost.LoaderCallbacks{
	/*Each file has a variety of values. These will need to be known in order to read the various media files located within the device file memory*/
	
	/*Projections give access to application from media items on the phone. These projection will allow access to album id, artist, album name, song name, etc*/
	ListView songList;
	
	/**
	 * Created anew for each "Add to playlist" choice; loader 2 swaps its cursor in and out, so it
	 * must exist before that loader reports.
	 */
	PlaylistAdapter playlistAdapter;
	
	SongListAdapter songAdapter;		
	
	/**
	 * The playlist id as a decimal string from the intent; it selects the member table read in
	 * onCreate and edited by "Remove from playlist".
	 */
	String playlistId;
	
	IconListAdapter optionsAdapter;
	
	AppToolbar toolbar;
		
    /**
     * Parallel lists filled in one pass: entry i of each belongs to the same song, so any removal
     * must take the same index from all of them.
     */
    ArrayList<String> songTitles = new ArrayList<String>();
    ArrayList<String> songPaths = new ArrayList<String>();
    ArrayList<String> songArtists = new ArrayList<String>();
    ArrayList<String> songAlbums = new ArrayList<String>();
    ArrayList<String> songIds = new ArrayList<String>();
    /** The members' audio ids (songIds holds member row ids), kept in step with the lists above. */
    ArrayList<String> songAudioIds = new ArrayList<String>();
    /**
     * Ids of every playlist, in the same order as the rows of playlistAdapter, so a dialog
     * position maps straight to a playlist id.
     */
    ArrayList<String> playlistIds = new ArrayList<String>();
	
	/**
	 * Row of the last long click; the dialog handlers run after the listener returns and read it
	 * then, and a new long click overwrites it.
	 */
	int selectedPosition;
	
	/**
	 * Projection for loader 2, which lists all playlists for the "Add to playlist" dialog.
	 */
	final static String[] PLAYLIST_COLUMNS = {
        MediaStore.Audio.Playlists._ID,
        MediaStore.Audio.Playlists.NAME,
        MediaStore.Audio.Playlists.DATE_ADDED,
        MediaStore.Audio.Playlists.DATA,
        MediaStore.Audio.Playlists.DATE_MODIFIED,
};
	
	static final String[] AUDIO_COLUMNS = {
        MediaStore.Audio.Media._ID,
        MediaStore.Audio.Media.ARTIST,
        MediaStore.Audio.Media.TITLE,
        MediaStore.Audio.Media.DATA,
        MediaStore.Audio.Media.DISPLAY_NAME,
        MediaStore.Audio.Media.DURATION,
        MediaStore.Audio.Media.ALBUM_ID,
        MediaStore.Audio.Media.MIME_TYPE,
        MediaStore.Audio.Media.ALBUM,
        MediaStore.Audio.Media.BOOKMARK
};

	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listed_playlist_songs);
		
		toolbar = (AppToolbar)findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.left);
		setToolbar(toolbar);
		
		songList = (ListView)findViewById(R.id.listed_playlist_songs_LV);
		
		playlistId = getIntent().getStringExtra("PLAYLIST_ID");
		final String[] playlistColumns = new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME};
		getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, playlistColumns, MediaStore.Audio.Playlists._ID + " = ?", new String[]{playlistId}, MediaStore.Audio.Playlists.NAME).close();
		
		/*Set up the adapter to be used here*/
		final String [] playlistMembercolumns = { MediaStore.Audio.Playlists.Members.AUDIO_ID, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DATA};
		
        // The extra must hold a decimal number; a missing or non-numeric value makes parseLong
        // throw and onCreate stop here.
        long playlistNumber = Long.parseLong(playlistId);
        
        // Reads this playlist's member rows and keeps only rows the media store flags as music;
        // the member table's _ID is the member row id, not the song's audio id.
        Cursor songCur = getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistNumber), playlistMembercolumns, MediaStore.Audio.Media.IS_MUSIC + " != 0 ", null, null);
        
        // An empty playlist skips the loop and leaves all the lists empty, which gives an empty
        // song list.
        if(songCur.moveToFirst()){
        	do{
        		// A row whose path ends in lowercase "wav" is left out of every list at once; the
        		// test is case-sensitive, so a path ending in ".WAV" is kept.
        		if(!songCur.getString(songCur.getColumnIndex(MediaStore.Audio.AudioColumns.DATA)).endsWith("wav")){
        			songTitles.add(songCur.getString(songCur.getColumnIndex(MediaStore.Audio.Media.TITLE)));
		        	songPaths.add(songCur.getString(songCur.getColumnIndex(MediaStore.Audio.AudioColumns.DATA)));
		        	songArtists.add(songCur.getString(songCur.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
		        	songAlbums.add(songCur.getString(songCur.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
		        	songIds.add(songCur.getString(songCur.getColumnIndex(MediaStore.Audio.AudioColumns._ID)));
		        	songAudioIds.add(songCur.getString(songCur.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID)));
        		}
        	}while(songCur.moveToNext());
        }
        songCur.close();
        
        // Rows are shown from songTitles, so list position i matches index i of the other lists.
        songAdapter = new SongListAdapter(PlaylistSongsActivity.this, songTitles);
		songList.setAdapter(songAdapter);
		
		// The tapped position is sent with the full lists, so NowPlaying gets the whole playlist
		// and starts at that song.
		AdapterView.OnItemClickListener songListener = new AdapterView.OnItemClickListener(){
			
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id){
				/*Pass the selected item, create an intent that will pass information to other activities and start the activity*/
				Intent nowPlayingIntent = new Intent(PlaylistSongsActivity.this.getApplicationContext(), NowPlaying.class);
                nowPlayingIntent.putStringArrayListExtra("songsPath", songPaths);
                nowPlayingIntent.putStringArrayListExtra("songsNames", songTitles);
                nowPlayingIntent.putStringArrayListExtra("songArtist", songArtists);
                nowPlayingIntent.putStringArrayListExtra("songAlbum", songAlbums);
                nowPlayingIntent.putExtra("position",  pos);
                startActivity(nowPlayingIntent);
                /*Override the standard transition for activities*/
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
			}
			
		};	
		
		songList.setOnItemClickListener(songListener);
		
		AdapterView.OnItemLongClickListener songLongClickListener = new AdapterView.OnItemLongClickListener(){
			
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, final View view,
					final int position, final long id){
				selectedPosition = position;
				
				/*When the long click listener is implemented it will show a list of items that the user can perform specified actions on
				 * Thes actions will be set up to allow for the user to delete mp3 files, set as ringtone and add into playlist*/
				String[] playbackOptions = new String[]{"Play", "Add to playlist", 
						"Set as ringtone", "Delete", "Send", "Remove from playlist"};
	        	// Icons pair with the labels by index, so both arrays must keep the same length
	        	// and order.
	        	final int[] optionIcons = new int[]{R.drawable.play_small_lighter, R.drawable.musicfolder_small,
	        		R.drawable.setasringtone_small, R.drawable.delete_small, R.drawable.share_small, R.drawable.remove_playlist};
				optionsAdapter = new IconListAdapter(PlaylistSongsActivity.this, playbackOptions, optionIcons);
				/*Create the dialog*/
				ListDialog.ListDialogBuilder builder = new ListDialog.ListDialogBuilder(PlaylistSongsActivity.this, "Select", playbackOptions);
        		builder.typeface = Typeface.DEFAULT;
        		builder.theme = Theme.ThemeStyle.DEFAULT_STYLE;
        		builder.color = R.color.red_light;
        		builder.textSize = 20;

        		final ListDialog d = new ListDialog(builder);
        		d.getListView().setAdapter(optionsAdapter);
        		d.getListView().setSelector(R.drawable.selector);
        		d.show();
        		
        		// The listener is attached after show(). The labels tested below must stay
        		// identical to the entries of playbackOptions, and because the labels differ, at
        		// most one branch runs.
        		d.itemClickListener = new ListDialog.ItemClickListener() {
		            
		            @Override
		            public void onItemClick(int which, String item) {
		                if(item == "Play"){
		                	Intent nowPlayingIntent = new Intent(PlaylistSongsActivity.this.getApplicationContext(), NowPlaying.class);
			                nowPlayingIntent.putStringArrayListExtra("songsPath", songPaths);
			                nowPlayingIntent.putStringArrayListExtra("songsNames", songTitles);
			                nowPlayingIntent.putStringArrayListExtra("songArtist", songArtists);
			                nowPlayingIntent.putStringArrayListExtra("songAlbum", songAlbums);
			                nowPlayingIntent.putExtra("position",  selectedPosition);
			                startActivity(nowPlayingIntent);
			                /*Override the standard transition for activities*/
			                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
		                }
		                if(item == "Add to playlist"){
		                	/*Handle the adding of playlist names:*/
		                	playlistAdapter = new PlaylistAdapter(PlaylistSongsActivity.this);
		        			// The adapter is made first because onLoadFinished and onLoaderReset
		        			// for id 2 call swapCursor on it; this id routes to the playlist query
		        			// in onCreateLoader.
		        			getSupportLoaderManager().initLoader(2, PlaylistSongsActivity.this);
		        			
		                	final String[] menuOptions = new String[]{ "", "", "", "", "", ""};
		        			
		        			ListDialog.ListDialogBuilder builder = new ListDialog.ListDialogBuilder(PlaylistSongsActivity.this, "Playlists", menuOptions);
		        			builder.typeface = Typeface.DEFAULT;
		        			builder.color = R.color.red_light;
		        			builder.textSize = 20;

		        			final ListDialog d = new ListDialog(builder);
		        			d.getListView().setAdapter(playlistAdapter);
		        			d.getListView().setSelector(R.drawable.selector);
		        			d.show();
		        			
		        			d.itemClickListener = new ListDialog.ItemClickListener() {
		        	            
		        	            // The chosen position indexes playlistIds, and the song goes in by
		        	            // its audio id. For example, after a long click on row 2 and a
		        	            // choice of the first playlist, songAudioIds[2] is added to
		        	            // playlist playlistIds[0].
		        	            @Override
		        	            public void onItemClick(int position, String item) {
		        	            	/*Add the selected song to the chosen playlist and notify the user*/
		        	            	addToPlaylist(getApplicationContext().getContentResolver(), songAudioIds.get(selectedPosition), playlistIds.get(position));
		        	            	Toast.makeText(PlaylistSongsActivity.this.getApplicationContext(), "Successfully added!", Toast.LENGTH_LONG).show();
		        	            }
		                };
		                }
		                if(item == "Set as ringtone"){
		                	// The ringtone is the song's media store row, as a content Uri.
		                	Uri ringtoneUri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songAudioIds.get(selectedPosition));
		                	// Changing the default ringtone writes a system setting, so the app
		                	// needs permission to write system settings.
		                	RingtoneManager.setActualDefaultRingtoneUri( PlaylistSongsActivity.this.getApplicationContext(), RingtoneManager.TYPE_RINGTONE, ringtoneUri);
		                	Toast.makeText(PlaylistSongsActivity.this.getApplicationContext(), "Successfully updated ringtone!", Toast.LENGTH_LONG).show();
		                }
		                if(item == "Delete"){
		                	// Passing the stored path through File normalizes doubled and trailing
		                	// separators before the path is used for the match.
		                	final String songPath = new File(songPaths.get(selectedPosition)).getPath();
                    		
                    		/*Delete the song from the device memory here*/
                    		Context appContext = AppGlobals.getAppContext();
                    		// The table, internal or external audio, is picked from where the path
                    		// lies, and the row is then matched by its DATA path.
                    		Uri uri = MediaStore.Audio.Media.getContentUriForPath(songPath);
                    		appContext.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{songPath});
                    		// The row leaves all the parallel lists, as "Remove from playlist" does.
                    		songPaths.remove(selectedPosition);
                    		songTitles.remove(selectedPosition);
                    		songIds.remove(selectedPosition);
                    		songAudioIds.remove(selectedPosition);
                    		songArtists.remove(selectedPosition);
                    		songAlbums.remove(selectedPosition);
                    		songAdapter.notifyDataSetChanged();
                    		Toast.makeText(PlaylistSongsActivity.this.getApplicationContext(), "File was successfully deleted", Toast.LENGTH_LONG).show();
		                }
		                if(item == "Send"){
		                	// The song goes out as a file Uri built on the stored path, with a
		                	// generic audio type; the chooser lets the user pick the receiving
		                	// app.
		                	final String songPath = songPaths.get(selectedPosition);
		                	Intent share = new Intent(Intent.ACTION_SEND);
		    		        share.setType("audio/*");
		    		        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///"+songPath));
		    		        startActivity(Intent.createChooser(share, "Share Sound File"));
		                }
		                if(item == "Remove from playlist"){
		                	/*This function removes item from the playlist*/
		                	String songId = songIds.get(selectedPosition);
		                	String playlistId = PlaylistSongsActivity.this.playlistId;
		                	// songIds holds member row ids, so the delete removes only this one
		                	// entry of the playlist, even when the same song appears in it more
		                	// than once.
		                	removeFromPlaylist(getApplicationContext().getContentResolver(), songId, playlistId);
		                	
		                    Uri uri = Uri.fromFile(new File(songPaths.get(selectedPosition)));
		                    // Asks the media scanner to scan the song's file again after the
		                    // playlist edit.
		                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
		                    // Removes the same index from all the parallel lists, so the
		                    // remaining rows stay aligned.
		                    songPaths.remove(selectedPosition);
		                    songTitles.remove(selectedPosition);
		                    songIds.remove(selectedPosition);
		                    songAudioIds.remove(selectedPosition);
		                    songArtists.remove(selectedPosition);
		                    songAlbums.remove(selectedPosition);
		                	// Redraws the visible rows from the shortened lists.
		                	songList.invalidateViews();
		                    Toast.makeText(PlaylistSongsActivity.this.getApplicationContext(), "Successfully removed!", Toast.LENGTH_LONG).show();
		                }
		            }
		            
                };
				// Returning true consumes the long click, so no ordinary click follows it.
				return true;
			}
		};
		songList.setOnItemLongClickListener(songLongClickListener);
	}
	
	@Override
	public final AlbumCursorLoader onCreateLoader(final int id, final Bundle args) {
		// Only id 2 is known and any other id gets null; id 2 lists every playlist, with no
		// selection, sorted by name.
		switch (id) {
			case 2:
				return new AlbumCursorLoader(PlaylistSongsActivity.this.getApplicationContext(), MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, PLAYLIST_COLUMNS, null,
                        MediaStore.Audio.Playlists.NAME);
		}
		return null;
	}

	@Override
	public final void onLoadFinished(final Loader loader, final Object d) {
		final Cursor data = (Cursor)d;
		// playlistIds is refilled from the cursor rows in name order, and the same cursor is
		// swapped into playlistAdapter. This keeps dialog positions and ids in step.
		switch (loader.id) {
		/*This case handles the initialization of the adapter*/
			case 2:
				playlistAdapter.swapCursor(data);
				playlistIds.clear();
				// With no playlists the cursor is empty and playlistIds stays empty; results for
				// any other loader id are ignored.
				if (data.moveToFirst()) {
                    do {
                    	playlistIds.add(data.getString(data.getColumnIndex(MediaStore.Audio.Playlists._ID)));
                    } while (data.moveToNext());
                }
                break;
		}
	}

	@Override
	public final void onLoaderReset(final Loader loader) {
		switch (loader.id) {
			case 2:
				// Detaches the cursor the loader is releasing; playlistIds is left as it was until
				// the next load refills it.
				playlistAdapter.swapCursor(null);
				break;
		}
	}
	
	/*THIS METHOD WILL ADD A NEW SONG TO THE PLAYLIST*/
	public static void addToPlaylist(final ContentResolver resolver, final String songId, final String playlistId){
        // A count(*) projection turns the member query into one row whose column 0 is the number
        // of members.
        String[] cols = new String[] {
                "count(*)"
        };
        // Both ids must be decimal strings; otherwise Integer.valueOf throws NumberFormatException
        // before anything is written.
        int playlistResolverId = Integer.valueOf(playlistId);
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external",playlistResolverId);
        Cursor cur = resolver.query(uri, cols, null, null, null);
        // An aggregate count yields exactly one row, even for an empty playlist, where it reads 0.
        cur.moveToFirst();
        final int base = cur.getInt(0);
        cur.close();
        ContentValues values = new ContentValues();
        // PLAY_ORDER is the current member count. For example, a song added to a playlist of 5
        // members gets 5, after them.
        values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, Integer.valueOf(base));
        values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, Integer.valueOf(songId));
        // Inserts the member row into the same playlist member Uri that was counted.
        resolver.insert(uri, values);
	}
	
	/*THIS METHOD WILL REMOVE A SONG FROM THE SPECIFIED PLAYLIST*/
	public static void removeFromPlaylist(final ContentResolver resolver, final String songId, final String playlistId){
		Log.v("made it to add", songId);
        String[] cols = new String[] {
                "count(*)"
        };
        
        int playlistResolverId = Integer.valueOf(playlistId);
        
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external",playlistResolverId);
        Cursor cur = resolver.query(uri, cols, null, null, null);
        cur.moveToFirst();
        cur.close();
        // Deletes the member row whose _ID equals songId within this playlist's member table; the
        // audio file and its other memberships are not touched.
        resolver.delete(uri, MediaStore.Audio.Playlists.Members._ID + " = " + songId, null);
	}
	
	@Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // The back animation must be set right after finish() to replace the default closing
        // transition.
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }
	
	@Override
    public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			// The toolbar's navigation icon reports as the home item. It closes the screen with
			// the same back animation as the back key, and any other item goes to the superclass.
			case android.R.id.home:
	            finish();
	            overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
	            return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
