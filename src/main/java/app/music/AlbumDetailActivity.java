/*
 * Builds the album screen in onCreate: the toolbar shows the album and artist from the intent, the
 * art file is decoded if one is given, and a media store query filtered by album name fills four
 * parallel lists through readSongs. The titles feed the list adapter, and a row tap sends all four
 * lists plus the row position to NowPlaying, so the lists must stay index-aligned. readSongs is
 * static and is also used by ArtistsFragment for an artist's songs.
 */
package app.music;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.skylarapps.music.player.R;

import java.util.ArrayList;

/**
 * Shows the songs of the album named by the ALBUM_NAME extra, under its artist (artistName) and
 * art (albumPhoto); a tap plays the album in NowPlaying from that song.
 */
public class AlbumDetailActivity extends BaseActivity {

	AppToolbar toolbar;
	ListView songList;
	SongListAdapter songAdapter;

	/** Parallel lists: index i in each is the song at row i. */
	ArrayList<String> songTitles = new ArrayList<String>();
	ArrayList<String> songPaths = new ArrayList<String>();
	ArrayList<String> songArtists = new ArrayList<String>();
	ArrayList<String> songAlbums = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_detail);

		String albumName = getIntent().getStringExtra("ALBUM_NAME");
		String albumPhoto = getIntent().getStringExtra("albumPhoto");

		toolbar = (AppToolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.left);
		toolbar.setTitle(albumName);
		toolbar.setSubtitle(getIntent().getStringExtra("artistName"));
		setToolbar(toolbar);

		// Without album art the layout's music note stays.
		if (albumPhoto != null)
			((ImageView) findViewById(R.id.albumArt)).setImageBitmap(BitmapFactory.decodeFile(albumPhoto));

		// The album is matched by name through a bound ? argument, so albums that share a name are
		// listed together; rows come back sorted by title.
		Cursor track = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, SongsFragment.SONG_PROJECTION,
				MediaStore.Audio.Media.ALBUM + " = ?", new String[]{albumName}, MediaStore.Audio.Media.TITLE);
		// The query and the read run in onCreate before the list is built; readSongs also closes
		// the cursor.
		readSongs(track, songTitles, songPaths, songArtists, songAlbums);

		songList = (ListView) findViewById(R.id.albumSongs);
		songAdapter = new SongListAdapter(this, songTitles);
		songList.setAdapter(songAdapter);
		songList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
				Intent intent = new Intent(AlbumDetailActivity.this, NowPlaying.class);
				intent.putStringArrayListExtra("songsPath", songPaths);
				intent.putStringArrayListExtra("songsNames", songTitles);
				intent.putStringArrayListExtra("songArtist", songArtists);
				intent.putStringArrayListExtra("songAlbum", songAlbums);
				// pos indexes all four lists alike, since readSongs adds to them together for each
				// kept row.
				intent.putExtra("position", pos);
				startActivity(intent);
				// Called right after startActivity so this transition replaces the default one.
				overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// The toolbar's navigation icon arrives here as android.R.id.home.
		if (item.getItemId() == android.R.id.home) {
			finish();
			overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Fills the parallel lists from the cursor's songs, leaving out WAV files as the Songs tab does. */
	static void readSongs(Cursor track, ArrayList<String> songTitles, ArrayList<String> songPaths,
			ArrayList<String> songArtists, ArrayList<String> songAlbums) {
		// moveToFirst is false for an empty cursor, so nothing is added and the lists stay empty.
		if (track.moveToFirst()) {
			do {
				// For example, a path /music/a.wav is skipped, while /music/a.mp3 adds one entry
				// to each of the four lists.
				if (!track.getString(track.getColumnIndex(MediaStore.Audio.Media.DATA)).endsWith("wav")) {
					songTitles.add(track.getString(track.getColumnIndex(MediaStore.Audio.Media.TITLE)));
					songPaths.add(track.getString(track.getColumnIndex(MediaStore.Audio.Media.DATA)));
					songArtists.add(track.getString(track.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
					songAlbums.add(track.getString(track.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
				}
			} while (track.moveToNext());
		}
		// Closed here whatever the cursor held, so callers must not use it after this call.
		track.close();
	}
}
