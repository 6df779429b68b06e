package app.music;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Toolbar;

/** The screens' toolbar, set as their action bar. */
public class AppToolbar extends Toolbar {
    public AppToolbar(Context context) {
        super(context);
    }

    public AppToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
