package app.music;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.skylarapps.music.player.R;

import java.util.ArrayList;

/** Rows of song titles over the caller's own list, so changes to that list show on refresh. */
public final class SongListAdapter extends ArrayAdapter<String> {

    public SongListAdapter(Context context, ArrayList<String> titles) {
        super(context, R.layout.song_row, R.id.song_title, titles);
    }
}
