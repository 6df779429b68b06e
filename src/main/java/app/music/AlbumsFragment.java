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

/**
 * Grid of albums from the media store; the three lists are parallel, so index i in each refers to
 * the same album row.
 */
public final class AlbumsFragment extends FragmentBase implements LoaderHost.LoaderCallbacks
{
    AlbumAdapter adapter;
    ArrayList<String> albumArtPaths = new ArrayList<String>();
    ArrayList<String> albumNames = new ArrayList<String>();
    ArrayList<String> artistNames = new ArrayList<String>();
    GridView gridView;
    View rootView;

    static final String albumProjection[] = {
        "_id", "album", "album_art", "artist"
    };

    public AlbumsFragment()
    {
    }

    @Override
    public final void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
        // rootView is set in onCreateView, which runs before this method.
        gridView = (GridView)rootView.findViewById(R.id.mgridview);
        getLoaderManager().initLoader(0, this);
        gridView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public final void onItemClick(AdapterView adapterview, View view, int i, long l)
            {
                Intent intent = new Intent(host != null ? (HostActivity)host.activity : null, AlbumDetailActivity.class);
                // The position i indexes the adapter and the parallel lists alike, which holds
                // only while they come from the same load.
                intent.putExtra("ALBUM_NAME", (String)gridView.getAdapter().getItem(i));
                intent.putExtra("albumPhoto", (String)albumArtPaths.get(i));
                intent.putExtra("artistName", (String)artistNames.get(i));
                startActivity(intent);
                (host != null ? (HostActivity)host.activity : null).overridePendingTransition(com.skylarapps.music.player.R.anim.activity_in, com.skylarapps.music.player.R.anim.activity_out);
            }
        });
    }

    @Override
    public final void onLoadFinished(Loader loader, Object obj)
    {
        Cursor cursor = (Cursor)obj;
        // All three lists are cleared together so they stay the same length and aligned by index
        // after each reload.
        albumNames.clear();
        albumArtPaths.clear();
        artistNames.clear();
        // An empty cursor leaves the lists empty and the grid gets an adapter with no items.
        if(cursor.moveToFirst())
        {
            do
            {
                albumNames.add(cursor.getString(cursor.getColumnIndex("album")));
                albumArtPaths.add(cursor.getString(cursor.getColumnIndex("album_art")));
                artistNames.add(cursor.getString(cursor.getColumnIndex("artist")));
            } while(cursor.moveToNext());
        }
        // A new adapter is built on every load; the artist list is not passed, it is read only on
        // click.
        adapter = new AlbumAdapter(host != null ? (HostActivity)host.activity : null, albumNames, albumArtPaths);
        gridView.setAdapter(adapter);
    }

    @Override
    public final void onLoaderReset(Loader loader)
    {
    }

    @Override
    public final AlbumCursorLoader onCreateLoader(int i, Bundle bundle)
    {
        // Rows are ordered by album name, so grid positions follow that order.
        return new AlbumCursorLoader(host != null ? (HostActivity)host.activity : null, android.provider.MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, albumProjection, null, "album");
    }

    @Override
    public final android.view.View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        rootView = layoutinflater.inflate(com.skylarapps.music.player.R.layout.albums, viewgroup, false);
        return rootView;
    }
}
