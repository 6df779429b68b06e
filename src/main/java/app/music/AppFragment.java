package app.music;

import android.graphics.Typeface;
import android.widget.Toast;

import java.util.ArrayList;

/** A page of the online tabs: fonts for its rows, the playback callback and page visibility. */
public class AppFragment extends FragmentBase {
    public Typeface typeface = Typeface.DEFAULT;
    public Typeface titleStyle = Typeface.DEFAULT_BOLD;
    public Typeface subtitleStyle = Typeface.DEFAULT;
    public PlaybackListener playbackCallback;
    public ArrayList<Song> songQueue;

    public void showMessage(int resId) {
        Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
    }

    /** Called when the fragment's pager page is selected or left. */
    public void onVisibilityChanged(boolean visible) {
    }

    /** Refreshes the fragment, as showing its page again does. */
    public void onDataChanged() {
        onVisibilityChanged(true);
    }
}
