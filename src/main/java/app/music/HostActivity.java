/*
 * Passes an Activity's lifecycle and options menu calls on to its FragmentManagerCompat, so the
 * app's fragments hear of them after the platform's own handling. The loader host is made on first
 * request and kept.
 */
package app.music;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

/** An activity that hosts the app's own fragments and loaders and hands them its lifecycle. */
public class HostActivity extends Activity {
    final FragmentManagerCompat fragmentManager = new FragmentManagerCompat(this);
    private LoaderHost loaderHost;

    public FragmentManagerCompat getSupportFragmentManager() {
        return fragmentManager;
    }

    public LoaderHost getSupportLoaderManager() {
        if (loaderHost == null) {
            loaderHost = new LoaderHost(this);
        }
        return loaderHost;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after super, so fragments resume only once the activity itself has resumed.
        fragmentManager.dispatchResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        fragmentManager.dispatchStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fragmentManager.dispatchDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        fragmentManager.dispatchCreateOptionsMenu(menu, getMenuInflater());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A fragment that handles the item keeps the activity's own handling from running.
        return fragmentManager.dispatchOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
