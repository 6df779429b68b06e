/*
 * Shows each name in the list as one row of the folder_row layout.
 */
package app.music;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.skylarapps.music.player.R;

import java.util.ArrayList;

/** Rows of folder (or file) names. */
public final class FolderAdapter extends ArrayAdapter<String> {

    public FolderAdapter(Context context, ArrayList<String> names) {
        // ArrayAdapter writes each name's text into the folder_name view of its row.
        super(context, R.layout.folder_row, R.id.folder_name, names);
    }
}
