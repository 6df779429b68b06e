package app.music;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.skylarapps.music.player.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Browses external storage by folder, listing only folders that directly hold an .mp3 file, then
 * the .mp3 files inside a chosen folder.
 */
public final class FolderBrowserFragment extends BaseListFragment implements LoaderHost.LoaderCallbacks{

	ArrayList<String> songTitles = new ArrayList<String>();
	ArrayList<String> songPaths = new ArrayList<String>();
	ArrayList<String> songArtists = new ArrayList<String>();
	ArrayList<String> songAlbums = new ArrayList<String>();
	ArrayList<String> songIds = new ArrayList<String>();
	/**
	 * folderNames holds folder names at the folder level and file names once a folder is opened.
	 * At the file level, songPaths is parallel to it.
	 */
	ArrayList<String> pendingSongs = new ArrayList<String>();
	private ArrayList<String> folderNames;
	String rootPath;
	private File currentDir;
	SongListAdapter songAdapter;
	FolderAdapter folderAdapter;
	View rootView;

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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		rootView = inflater.inflate(R.layout.folders, container, false);
		// The root view must be focusable in touch mode and hold focus, otherwise its key listener
		// never receives the back key.
		rootView.setFocusableInTouchMode(true);
		rootView.requestFocus();
		/*Set up a key listener so that when the user clicks back, it goes up one path and still has the proper back function*/
		rootView.setOnKeyListener(new View.OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event){
				// Only ACTION_DOWN is handled, so one press moves up exactly one level instead of
				// two.
				if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
					/*Method that causes the back button to go up and only exit out when the root has been reached*/
					songTitles.clear(); //Empty out the songTitles array
					String newPath = currentDir.getParent(); //Get the file path up one from the current directory
					/*If the current directory path becomes root then the activity is closed; however
					 * if it does not equal root, then goes up one directory and reassigns the folder adapter*/
					if(currentDir.getPath().equals(rootPath)){
						getActivity().finish();
					}
					else{
						currentDir = new File(newPath);
						File[] files = currentDir.listFiles();
						/*Ensure that the adapter is cleared*/	
						folderNames.clear();
                        // A child is kept only if it lists at least one .mp3. Plain files list as
                        // null and are skipped. The break adds each folder once.
                        for (int i = 0; files != null && i < files.length; i++)
                        {
                                File file = new File(currentDir,files[i].getName());
                                File[] mp3File = file.listFiles();
                                if(mp3File != null){
	                                for(int z = 0; z < mp3File.length; z++){
	                                	String examined = mp3File[z].getName();
	                            		// Lowercasing lets ".MP3" and similar spellings match as
	                            		// well.
	                            		examined = examined.toLowerCase(Locale.getDefault());
	                            		if(examined.endsWith(".mp3")){
	                            			folderNames.add(files[i].getName());
	                            			break;
	                            		}
	                                }
                                }
                        }
                        /*Initialize the folder adapter and setListAdapter*/ 
                        folderAdapter = new FolderAdapter(getActivity(), folderNames);
                		setListAdapter(folderAdapter);
					}
				}
				// Only the back key is consumed; volume and other keys go on to the activity.
				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		});
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		folderNames = new ArrayList<String>();
        rootPath = Environment.getExternalStorageDirectory().toString(); //Get the SD card path
        currentDir = new File(rootPath);
        File[] files = currentDir.listFiles();
        /*Loop through the folders and keep only those that contain an mp3 file, then store the names in an arraylist*/
        // An unreadable root lists as null and leaves the list empty.
        for (int i = 0; files != null && i < files.length; i++)
        {
                File file = new File(currentDir,files[i].getName());
                File[] mp3File = file.listFiles();
                if(mp3File != null){
	                for(int z = 0; z < mp3File.length; z++){
	                	String examined = mp3File[z].getName();
	            		examined = examined.toLowerCase(Locale.getDefault());
	            		if(examined.endsWith(".mp3")){
	            			folderNames.add(files[i].getName());
	            			break;
	            		}
	                }
                }
        }
        folderAdapter = new FolderAdapter(getActivity(), folderNames);
		setListAdapter(folderAdapter);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id){
		super.onListItemClick(l, v, position, id);
		/*If a folder is selected, list the mp3 files inside it; if a song is selected, play it*/
		try{
			File mp3File = new File(currentDir, folderNames.get(position));
			// A file entry means a folder has already been opened. In that case the whole folder's
			// song list is handed to the service, starting at the tapped position.
			if(mp3File.isFile()){
				//Create a playlist by placing all items from the adapter into a playlist
				ArrayList<String> listNames = new ArrayList<String>();
				ArrayList<String> listPaths = new ArrayList<String>();
				for(int i = 0; i < folderNames.size(); i++){
					listNames.add(i, folderNames.get(i));
				}
				for(int i = 0; i < songPaths.size(); i++){
					listPaths.add(i, songPaths.get(i));
				}
				//Send all items to be passed to the service
				MusicService.setPlaylist(listNames, listPaths, null, null, position, null, null);
				/*Broadcast the intent to show the media bar*/
	            Intent showControls = new Intent("showBar");
                getActivity().sendBroadcast(showControls);
			}
			else{
				/*The mp3 files found in the child folder are stored in arrays to handle passing to the service and update the view*/
				currentDir = new File(currentDir, folderNames.get(position));
				// Opening a folder replaces both lists with that folder's .mp3 names and absolute
				// paths, kept at matching indexes.
				File[] files = currentDir.listFiles();
				folderNames.clear();
				songPaths.clear();
                for (int i = 0; i < files.length; i++)
                {
                		String examined = files[i].getName();
                		examined = examined.toLowerCase(Locale.getDefault());
                		if(examined.endsWith(".mp3")){
                			folderNames.add(files[i].getName());
                			songPaths.add(files[i].getAbsolutePath());
                		}
                }
                songAdapter = new SongListAdapter(getActivity(), folderNames);
                refreshListView();
                listView.setAdapter(songAdapter);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public final AlbumCursorLoader onCreateLoader(final int id, final Bundle args) {
		switch (id) {
			case 1:
				return new AlbumCursorLoader(getActivity(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
	                		AUDIO_COLUMNS, selection, MediaStore.Audio.Media.DISPLAY_NAME);
		}
		return null;
	}

	/**
	 * Null unless set elsewhere, in which case loader 1 queries all external audio.
	 */
	String selection;
	
	@Override
	public final void onLoadFinished(final Loader loader, final Object d) {
		final Cursor data = (Cursor)d;
		// Rows are appended to the existing lists without clearing them first. Paths ending in
		// "wav" are skipped, as in the playlist screen.
		switch (loader.id) {
			case 1:
				/*This section of code will be used to identify the actual files found within the folder*/
				if(data.moveToFirst()){
					do{
						if(!data.getString(data.getColumnIndex(MediaStore.Audio.AudioColumns.DATA)).endsWith("wav")){
							songTitles.add(data.getString(data.getColumnIndex(MediaStore.Audio.Media.TITLE)));
			            	songPaths.add(data.getString(data.getColumnIndex(MediaStore.Audio.AudioColumns.DATA)));
			            	songArtists.add(data.getString(data.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
			            	songAlbums.add(data.getString(data.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
			            	songIds.add(data.getString(data.getColumnIndex(MediaStore.Audio.AudioColumns._ID)));
						}
					}while(data.moveToNext());
				}
				folderAdapter = new FolderAdapter(getActivity(), songTitles);
				setListAdapter(folderAdapter);
				break;
		}
	}

	@Override
	public final void onLoaderReset(final Loader loader) {}
	
}
