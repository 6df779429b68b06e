/*
 * Loads the artist list through the fragment's loader: onActivityCreated starts loader 1,
 * onCreateLoader returns an AlbumCursorLoader on the artists table sorted by name, and
 * onLoadFinished refills two parallel lists and sets the adapter. A row tap then queries that
 * artist's songs by artist id, reads them with AlbumDetailActivity.readSongs and starts NowPlaying
 * at the first song.
 */
package app.music;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.skylarapps.music.player.R;

import java.util.ArrayList;

/**
 * Lists the media store's artists by name; a tap plays that artist's songs in NowPlaying.
 */
public final class ArtistsFragment extends BaseListFragment implements LoaderHost.LoaderCallbacks {

	/**
	 * Only the id and the name are read: the id to look up songs, the name to display.
	 */
	static final String[] ARTIST_PROJECTION = new String[] {
		MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST
	};

	/** Parallel lists: index i in each refers to the same artist row. */
	ArrayList<String> artistNames = new ArrayList<String>();
	ArrayList<String> artistIds = new ArrayList<String>();

	SongListAdapter artistAdapter;

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.artists, container, false);
	}

	@Override
	public final void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter wraps artistNames itself, so clearing and refilling that list in
		// onLoadFinished changes what it shows.
		artistAdapter = new SongListAdapter(getActivity(), artistNames);
		// The fragment itself receives the loader's callbacks.
		getLoaderManager().initLoader(1, this);
	}

	@Override
	public final void onListItemClick(final ListView l, final View v, final int position, final long id) {
		super.onListItemClick(l, v, position, id);

		ArrayList<String> songTitles = new ArrayList<String>();
		ArrayList<String> songPaths = new ArrayList<String>();
		ArrayList<String> songArtists = new ArrayList<String>();
		ArrayList<String> songAlbums = new ArrayList<String>();

		Cursor track = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, SongsFragment.SONG_PROJECTION,
				MediaStore.Audio.Media.ARTIST_ID + " = ?", new String[]{artistIds.get(position)}, MediaStore.Audio.Media.TITLE);
		AlbumDetailActivity.readSongs(track, songTitles, songPaths, songArtists, songAlbums);

		// When the artist has no songs, or only WAV files, the lists are empty and the tap does
		// nothing.
		if (songTitles.isEmpty())
			return;

		Intent intent = new Intent(getActivity(), NowPlaying.class);
		intent.putStringArrayListExtra("songsPath", songPaths);
		intent.putStringArrayListExtra("songsNames", songTitles);
		intent.putStringArrayListExtra("songArtist", songArtists);
		intent.putStringArrayListExtra("songAlbum", songAlbums);
		// Playback starts at index 0, the first song in title order.
		intent.putExtra("position", 0);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
	}

	@Override
	public final AlbumCursorLoader onCreateLoader(int id, Bundle args) {
		return new AlbumCursorLoader(getActivity(), MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, ARTIST_PROJECTION, null, MediaStore.Audio.Artists.ARTIST);
	}

	@Override
	public final void onLoadFinished(Loader loader, Object data) {
		Cursor artist = (Cursor) data;
		// Both lists are cleared before refilling, so a repeated load does not append duplicate
		// rows.
		artistNames.clear();
		artistIds.clear();
		if (artist.moveToFirst()) {
			do {
				artistNames.add(artist.getString(artist.getColumnIndex(MediaStore.Audio.Artists.ARTIST)));
				artistIds.add(artist.getString(artist.getColumnIndex(MediaStore.Audio.Artists._ID)));
			} while (artist.moveToNext());
		}
		// Set after the lists are filled, so the list shows the new rows.
		setListAdapter(artistAdapter);
	}

	@Override
	public final void onLoaderReset(Loader loader) {
	}
}
