/*
 * Everything is read from the builder once, in the constructor: the title's text, colours,
 * typeface, size and gravity, then an ArrayAdapter over the labels. Reassigning builder fields
 * after build() leaves the dialog as it was. The row handler reads itemClickListener at tap time,
 * so the listener may be set after construction. It pairs each position with the builder's array,
 * not with whatever adapter the list holds at that moment.
 */
package app.music;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.skylarapps.music.player.R;

/**
 * A dialog with a title and a list of labels. A row tap hands its position and the builder's own
 * label to itemClickListener, then closes the dialog; callers may set their own adapter on the list.
 */
public final class ListDialog extends Dialog {

    public interface ItemClickListener {
        void onItemClick(int position, String label);
    }

    /**
     * Null means a tap only closes the dialog.
     */
    public ItemClickListener itemClickListener;

    final ListView listView;

    public ListDialog(final ListDialogBuilder builder) {
        super(builder.context);
        // The no-title feature has to be requested before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.list_dialog);

        // A null theme falls back to DEFAULT_STYLE; the title background always comes from the
        // chosen style.
        Theme.ThemeStyle style = builder.theme == null ? Theme.ThemeStyle.DEFAULT_STYLE : builder.theme;
        TextView titleView = (TextView) findViewById(R.id.list_dialog_title);
        titleView.setText(builder.title);
        titleView.setBackgroundColor(style.background);
        // color is a resource id resolved with Context.getColor, so 0 picks the style's text
        // colour rather than a colour value of 0.
        titleView.setTextColor(builder.color != 0 ? builder.context.getColor(builder.color) : style.textColor);
        titleView.setTypeface(builder.typeface);
        // The size is in scaled pixels; 0 or less keeps the layout's size.
        if (builder.textSize > 0) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.textSize);
        }
        if (builder.centered) {
            titleView.setGravity(Gravity.CENTER);
        }

        // labels must not be null: both the adapter and the handler's length check use it.
        final String[] labels = builder.labels;
        listView = (ListView) findViewById(R.id.list_dialog_list);
        listView.setAdapter(new ArrayAdapter<String>(builder.context, android.R.layout.simple_list_item_1, labels));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // A replaced adapter may show more rows than there are labels.
                String label = position < labels.length ? labels[position] : null;
                // The listener runs before dismiss. With labels {"A", "B"} and a replacement
                // adapter of three rows, a tap on row 2 passes (2, null).
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, label);
                }
                dismiss();
            }
        });
    }

    /**
     * Setting another adapter on this list keeps the tap handler, which still closes the dialog.
     */
    public ListView getListView() {
        return listView;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    /** The title, labels and look of a ListDialog; the setters chain. */
    public static final class ListDialogBuilder {
        final Context context;
        final String title;
        final String[] labels;
        public Typeface typeface;
        public Theme.ThemeStyle theme;
        public int textSize;
        /** A colour resource id for the title text, 0 for the theme's. */
        public int color;
        public boolean centered;

        public ListDialogBuilder(Context context, String title, String[] labels) {
            this.context = context;
            this.title = title;
            this.labels = labels;
        }

        public ListDialogBuilder setTypeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        public ListDialogBuilder setTheme(Theme.ThemeStyle theme) {
            this.theme = theme;
            return this;
        }

        public ListDialogBuilder setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public ListDialogBuilder setTitleColor(int color) {
            this.color = color;
            return this;
        }

        public ListDialogBuilder setCentered(boolean centered) {
            this.centered = centered;
            return this;
        }

        /**
         * Each call makes a new dialog from the builder's current fields, so one builder can
         * produce several dialogs.
         */
        public ListDialog build() {
            return new ListDialog(this);
        }
    }
}
