/*
 * Loads the media store's playlists, sorted by name, through loader 1 and feeds the cursor to a
 * PlaylistAdapter. On each load the playlist ids are copied into playlistIds in cursor order
 * before the cursor is swapped in. That lets a list position be turned into an id when a row is
 * tapped or long-pressed. Both gestures start a screen with that id in the PLAYLIST_ID extra.
 */
package app.music;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.skylarapps.music.player.R;

import java.util.ArrayList;

/**
 * Lists the media store's playlists by name; a tap opens the playlist's songs, a long press its
 * edit screen.
 */
public final class PlaylistsFragment extends BaseListFragment implements LoaderHost.LoaderCallbacks {

	PlaylistAdapter playlistAdapter;

	/** Ids in the cursor's order, so a row's position indexes its id. */
	ArrayList<String> playlistIds = new ArrayList<String>();

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.playlists, container, false);
	}

	@Override
	public final void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		playlistAdapter = new PlaylistAdapter(getActivity());
		setListAdapter(playlistAdapter);
		// Starts or reconnects loader 1 with this fragment as its callbacks, which leads to
		// onCreateLoader and later onLoadFinished.
		getLoaderManager().initLoader(1, this);

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				open(EditPlaylistActivity.class, position);
				// Returning true consumes the long press, so no ordinary tap follows it.
				return true;
			}
		});
	}

	@Override
	public final void onListItemClick(final ListView l, final View v, final int position, final long id) {
		super.onListItemClick(l, v, position, id);
		open(PlaylistSongsActivity.class, position);
	}

	private void open(Class<?> screen, int position) {
		Intent intent = new Intent(getActivity(), screen);
		// position must fall within playlistIds, which holds while that list matches the adapter's
		// cursor.
		intent.putExtra("PLAYLIST_ID", playlistIds.get(position));
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
	}

	@Override
	public final AlbumCursorLoader onCreateLoader(int id, Bundle args) {
		// The projection must include _ID and "name", since onLoadFinished and PlaylistAdapter
		// both read them.
		return new AlbumCursorLoader(getActivity(), MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, SongsFragment.PLAYLIST_PROJECTION, null, MediaStore.Audio.Playlists.NAME);
	}

	@Override
	public final void onLoadFinished(Loader loader, Object data) {
		Cursor playlist = (Cursor) data;
		// The ids are cleared first, so a reload or an empty cursor leaves no stale ids. They are
		// filled before swapCursor, so positions and ids agree when the list redraws.
		playlistIds.clear();
		if (playlist.moveToFirst()) {
			do {
				playlistIds.add(playlist.getString(playlist.getColumnIndex(MediaStore.Audio.Playlists._ID)));
			} while (playlist.moveToNext());
		}
		playlistAdapter.swapCursor(playlist);
	}

	@Override
	public final void onLoaderReset(Loader loader) {
		playlistAdapter.swapCursor(null);
	}
}
