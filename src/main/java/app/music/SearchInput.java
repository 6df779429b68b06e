package app.music;

import android.content.Context;
import android.widget.SearchView;

/** The search box of the main screen. */
public class SearchInput extends SearchView {
    public SearchInput(Context context) {
        super(context);
    }
}
