/*
 * Turns a tapped history suggestion into a new search: the saved query at that index fills the box
 * and starts a replacing load from offset zero.
 */
package app.music;

import android.widget.SearchView;

final class SearchSuggestionListener implements SearchView.OnSuggestionListener {
    final SearchFragment fragment;

    SearchSuggestionListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onSuggestionSelect(int position) {
        return false;
    }

    @Override
    public final boolean onSuggestionClick(int position) {
        // Add clicked text to search box
        if (fragment.suggestions != null && fragment.suggestions.size()>0) {
            // Passing false only fills in the text without submitting, so the query listener's
            // submit path does not start a second load.
            fragment.searchView.setQuery(fragment.suggestions.get(position), false);
            String query = fragment.suggestions.get(position);
            if (!StringUtils.isEmpty(query))
                fragment.loadTracks(false, StringUtils.formatQuery(query), true, 0);
        }
        return false;
    }
}
