/*
 * Shows each row of a playlists cursor as a playlist_row view, with the row's "name" column as the
 * playlist_name text. The list stays empty until a caller swaps a cursor in.
 */
package app.music;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.skylarapps.music.player.R;

/** Rows of playlist names from a playlists cursor (column "name"); callers swap the cursor in. */
public final class PlaylistAdapter extends CursorAdapter {

    public PlaylistAdapter(Context context) {
        // There is no cursor yet and the flags are 0, so no auto-requery or content observer is
        // set up; the owner supplies and replaces every cursor.
        super(context, null, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.playlist_row, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.playlist_name)).setText(cursor.getString(cursor.getColumnIndexOrThrow("name")));
    }
}
