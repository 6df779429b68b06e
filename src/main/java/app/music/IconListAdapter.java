/*
 * Lists labels in icon_row rows: the base adapter fills in each label's text, and getView adds the
 * icon at the same index.
 */
package app.music;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.skylarapps.music.player.R;

/** Rows of a label with its icon; labels and icons pair by index. */
public final class IconListAdapter extends ArrayAdapter<String> {

    final int[] icons;

    public IconListAdapter(Context context, String[] labels, int[] icons) {
        super(context, R.layout.icon_row, R.id.icon_row_text, labels);
        this.icons = icons;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        ((ImageView) row.findViewById(R.id.icon_row_icon)).setImageResource(icons[position]);
        return row;
    }
}
