/*
 * Binds the album grid: ArrayAdapter writes each cell's name from the names list, then getView
 * sets the cell's art from the artPaths entry at the same position.
 */
package app.music;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.skylarapps.music.player.R;

import java.util.ArrayList;

/** Grid cells of album names with their art; an album without art shows the music note. */
public final class AlbumAdapter extends ArrayAdapter<String> {

    /**
     * Parallel to the names list: entry i is the art file path of album i, or null when it has
     * none.
     */
    final ArrayList<String> artPaths;

    public AlbumAdapter(Context context, ArrayList<String> names, ArrayList<String> artPaths) {
        super(context, R.layout.album_cell, R.id.album_name, names);
        this.artPaths = artPaths;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = super.getView(position, convertView, parent);
        ImageView art = (ImageView) cell.findViewById(R.id.album_art);
        String path = artPaths.get(position);
        // A null path and a file BitmapFactory cannot decode both give null, so both fall back to
        // the note.
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            art.setImageBitmap(bitmap);
        } else {
            // Set in both branches because a recycled cell may still show the previous album's
            // art.
            art.setImageResource(R.drawable.music_note);
        }
        return cell;
    }
}
