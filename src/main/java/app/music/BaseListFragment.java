package app.music;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/** A fragment around the ListView with id android:id/list in its view. */
public class BaseListFragment extends FragmentBase {
    public ListView listView;

    public void ensureListView() {
        if (listView == null && view != null) {
            initViews();
        }
    }

    /** Finds the list in the fragment's view and hands its row taps to onListItemClick. */
    public void initViews() {
        View root = view;
        if (root == null) {
            return;
        }
        listView = (ListView) root.findViewById(android.R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                onListItemClick(listView, row, position, id);
            }
        });
    }

    public void setListAdapter(ListAdapter adapter) {
        ensureListView();
        listView.setAdapter(adapter);
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
    }

    /** Drops the list's rows before a new adapter is set. */
    public void refreshListView() {
        ensureListView();
        listView.setAdapter(null);
    }
}
