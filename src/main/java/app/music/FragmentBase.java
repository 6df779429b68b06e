package app.music;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

/** A page of the app, added to its HostActivity by a FragmentManagerCompat. */
public class FragmentBase {
    public FragmentManagerCompat host;
    View view;
    /** Only the fragment on the shown page adds its options menu. */
    boolean menuVisible = true;
    private LoaderHost loaderHost;

    public HostActivity getActivity() {
        return host == null ? null : host.activity;
    }

    public Context getContext() {
        return getActivity();
    }

    public Resources getResources() {
        return getActivity().getResources();
    }

    public View getView() {
        return view;
    }

    /** Each fragment has loaders of its own, so its ids do not meet the activity's. */
    public LoaderHost getLoaderManager() {
        if (loaderHost == null) {
            loaderHost = new LoaderHost(getActivity());
        }
        return loaderHost;
    }

    public void startActivity(Intent intent) {
        getActivity().startActivity(intent);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }
}
