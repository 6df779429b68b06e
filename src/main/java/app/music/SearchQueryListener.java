/*
 * Runs a search when text is submitted in the fragment's search view, as a replacing load from
 * offset zero; typing alone loads nothing.
 */
package app.music;

import android.widget.SearchView;

final class SearchQueryListener implements SearchView.OnQueryTextListener {
    final SearchFragment fragment;

    SearchQueryListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        if (!StringUtils.isEmpty(query))
            fragment.loadTracks(false, StringUtils.formatQuery(query), true, 0);
        // Returning false leaves the search view free to handle the submit in its default way.
        return false;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        return false;
}
}//End Class
