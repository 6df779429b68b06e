package app.music;

/** Base of the app's screens: a HostActivity whose action bar is the screen's own toolbar. */
public class BaseActivity extends HostActivity {
    public void setToolbar(AppToolbar toolbar) {
        setActionBar(toolbar);
    }
}
