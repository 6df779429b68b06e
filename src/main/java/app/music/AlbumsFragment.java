/*
 * Shows the device's albums from the MediaStore in a grid and opens a detail screen for a tapped
 * album. onCreateView inflates and keeps the layout, onActivityCreated finds the grid, starts
 * loader 0 and installs the click handler. onLoadFinished refills three parallel lists from the
 * cursor and sets a new adapter built over names and art paths. The click handler then reads art
 * path and artist from those lists at the tapped position.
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
import android.widget.GridView;

import com.skylarapps.music.player.R;

import java.util.ArrayList;

public final class AlbumsFragment extends FragmentBase implements LoaderHost.LoaderCallbacks
{
    /**
     * Replaced with a new instance on every finished load rather than updated in place.
     */
    AlbumAdapter adapter;
    /**
     * Index-aligned with albumNames and artistNames, since each cursor row adds one entry to all
     * three.
     */
    ArrayList<String> albumArtPaths = new ArrayList<String>();
    ArrayList<String> albumNames = new ArrayList<String>();
    ArrayList<String> artistNames = new ArrayList<String>();
    GridView gridView;
    View rootView;

    /**
     * The load reads album, album_art and artist by name, so removing one here makes
     * getColumnIndex return -1.
     */
    static final String[] albumProjection = {
        "_id", "album", "album_art", "artist"
    };

    @Override
    public final void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // rootView is assigned in onCreateView, which runs before this method.
        gridView = (GridView)rootView.findViewById(R.id.mgridview);
        getLoaderManager().initLoader(0, this);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent(getActivity(), AlbumDetailActivity.class);
                // The position indexes the adapter and the parallel lists alike, which holds
                // only while they come from the same load.
                intent.putExtra("ALBUM_NAME", (String)gridView.getAdapter().getItem(position));
                intent.putExtra("albumPhoto", albumArtPaths.get(position));
                intent.putExtra("artistName", artistNames.get(position));
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
        });
    }

    @Override
    public final void onLoadFinished(Loader loader, Object obj)
    {
        Cursor cursor = (Cursor)obj;
        // Clearing first keeps a reload from appending onto old results; an empty cursor leaves
        // the grid with no items.
        albumNames.clear();
        albumArtPaths.clear();
        artistNames.clear();
        if(cursor.moveToFirst())
        {
            do
            {
                albumNames.add(cursor.getString(cursor.getColumnIndex("album")));
                albumArtPaths.add(cursor.getString(cursor.getColumnIndex("album_art")));
                artistNames.add(cursor.getString(cursor.getColumnIndex("artist")));
            } while(cursor.moveToNext());
        }
        adapter = new AlbumAdapter(getActivity(), albumNames, albumArtPaths);
        gridView.setAdapter(adapter);
    }

    @Override
    public final void onLoaderReset(Loader loader)
    {
    }

    @Override
    public final AlbumCursorLoader onCreateLoader(int id, Bundle args)
    {
        // A null selection returns every album, ordered by the album column.
        return new AlbumCursorLoader(getActivity(), MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, albumProjection, null, "album");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.albums, container, false);
        return rootView;
    }
}
