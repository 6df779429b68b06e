/*
 * Keeps the fragments added to a HostActivity and passes the activity's lifecycle and options menu
 * calls on to them in the order they were added. add gives a fragment its host, its view and its
 * creation call, and resumes it at once if the activity is already resumed. The resumed flag, set
 * by dispatchResume and cleared by dispatchStop, is the state that ties add to the dispatch
 * methods.
 */
package app.music;

import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Adds the app's fragments to a HostActivity: creates each fragment's view, then hands on the
 * activity's resume, stop, destroy and options menu calls.
 */
public class FragmentManagerCompat {
    public final HostActivity activity;
    final ArrayList<FragmentBase> fragments = new ArrayList<FragmentBase>();
    private boolean resumed;

    public FragmentManagerCompat(HostActivity activity) {
        this.activity = activity;
    }

    /** Creates the fragment's view inside the container and brings it to the activity's state. */
    public View add(FragmentBase fragment, ViewGroup container) {
        fragment.host = this;
        fragments.add(fragment);
        fragment.view = fragment.onCreateView(LayoutInflater.from(activity), container, null);
        if (fragment.view != null && container != null) {
            container.addView(fragment.view);
        }
        fragment.onActivityCreated(null);
        // Without this, a fragment added while the activity is resumed would get no onResume until
        // the next resume.
        if (resumed) {
            fragment.onResume();
        }
        return fragment.view;
    }

    void dispatchResume() {
        resumed = true;
        // Iterating over a copy lets a fragment's callback add fragments without a
        // ConcurrentModificationException; such new fragments are not visited in this loop.
        for (FragmentBase fragment : new ArrayList<FragmentBase>(fragments)) {
            fragment.onResume();
        }
    }

    void dispatchStop() {
        resumed = false;
        for (FragmentBase fragment : new ArrayList<FragmentBase>(fragments)) {
            fragment.onStop();
        }
    }

    void dispatchDestroy() {
        for (FragmentBase fragment : new ArrayList<FragmentBase>(fragments)) {
            fragment.onDestroy();
        }
        fragments.clear();
    }

    void dispatchCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        for (FragmentBase fragment : fragments) {
            if (fragment.menuVisible) {
                fragment.onCreateOptionsMenu(menu, inflater);
            }
        }
    }

    boolean dispatchOptionsItemSelected(MenuItem item) {
        for (FragmentBase fragment : fragments) {
            // The first visible fragment that handles the item ends the search, so later fragments
            // are not asked.
            if (fragment.menuVisible && fragment.onOptionsItemSelected(item)) {
                return true;
            }
        }
        return false;
    }
}
