package app.music;

import android.app.SearchManager;
import android.content.Intent;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.Html;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.skylarapps.music.player.R;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import app.launch.MainActivity;

public class SearchFragment extends AppFragment {

    SearchView searchView;
    public static final String TAG = SearchFragment.class.getSimpleName();
    ArrayList<String> suggestions;
    private MatrixCursor suggestionsCursor;
    private ListView listView;
    private TrackAdapter adapter;
    private View footerView;
    private TextView emptyText;
    private ProgressBar progressBar;
    private TextView loadingLabel;
    private DisplayOptions placeholderOptions;
    private DisplayOptions avatarOptions;
    private String noMoreDataText = "No More Data";
    private String loadingMessage = "Loading...";

    ArrayList<Song> tracks;
    public static ArrayList<Song> currentTracks;
    private View rootView;
    private int lastRequestedEnd;
    public static Boolean appendMode;
    private LoadTask searchTask;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.online_activity, container, false);
        footerView = getActivity().getLayoutInflater().inflate(R.layout.loading, null); //footer shown while loading
        loadingLabel = (TextView) footerView.findViewById(R.id.tv_loading);
        progressBar = (ProgressBar) footerView.findViewById(R.id.progress_id);
        listView = (ListView) rootView.findViewById(R.id.list_tracks);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //ignore movement
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires once per distinct list end: lastRequestedEnd blocks repeats while the user
                // hovers at the bottom, and the size check stops paging over an empty or cleared
                // list. The footer counts in totalItemCount, so with 20 tracks the end is 21 and
                // the next offset is 21.
                if ((firstVisibleItem + visibleItemCount == totalItemCount)  && tracks != null && tracks.size()>0 && lastRequestedEnd != firstVisibleItem + visibleItemCount) {
                    //ensure items still exist in case data changed(being cleared in refresh) and
                    //make sure didn't already run for this end
                    int currentOffset = tracks.size() + 1;
                    lastRequestedEnd = firstVisibleItem + visibleItemCount;
                    // Paging always reuses the last saved query, not the text now in the search
                    // box, and appends (replaceResults false) rather than replacing.
                    loadTracks(true, SearchHistory.getLastQuery(getActivity()), false, currentOffset);
                }
            }
        });
        // The footer is added before any adapter is set, so it stays below the results and carries
        // the loading or "No More Data" label.
        listView.addFooterView(footerView);
        emptyText = (TextView) rootView.findViewById(R.id.tv_no_result);
        emptyText.setTypeface(typeface);
        //image options for track artwork
        final DisplayOptions.DisplayOptionsBuilder builder = new DisplayOptions.DisplayOptionsBuilder();
        placeholderOptions = builder.placeholder(R.drawable.music_note).resetBeforeLoading(false).cacheInMemory(true).cacheOnDisk(true).considerExif(true).build();
        //image options for artist avatars
        final DisplayOptions.DisplayOptionsBuilder builderAvatar = new DisplayOptions.DisplayOptionsBuilder();
        avatarOptions = builderAvatar.placeholder(R.drawable.ic_account_circle_grey).resetBeforeLoading(false).cacheInMemory(true).cacheOnDisk(true).considerExif(true).build();
        //get query if came from search
        Intent intent = getActivity().getIntent();
        // A search intent query starts its own replacing load; only without one does the last
        // saved query load, so a single task replaces the list.
        String query = null;
        if (intent != null && Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);
            if (!StringUtils.isEmpty(query))
                loadTracks(false, StringUtils.formatQuery(query), true, 0);
        }
        //load in background after checking for search query
        if (StringUtils.isEmpty(query))
            loadTracks(false, SearchHistory.getLastQuery(getActivity()), true, 0);
        searchView = (SearchView) rootView.findViewById(R.id.searchView);
        searchView.setSubmitButtonEnabled(true);
        searchView.setQueryHint(Html.fromHtml("<font color = #ffffff>" + getResources().getString(R.string.title_search) + "</font>"));
        searchView.setOnQueryTextListener(new SearchQueryListener(this));
        searchView.setOnSuggestionListener(new SearchSuggestionListener(this));
        showSuggestions();

        // The fragment registers itself in a static list and nothing shown here removes it.
        MainActivity.observers.add(this);

        return rootView;
    }//End method onCreateView

    /**
     * Edits the given list in place. Removing an item shifts the rest left, so i is stepped back
     * to check the element that moved into slot i; for a list of 3 with index 1 blocked, the old
     * index 2 is read next at index 1.
     */
    public static void filterBlacklisted(HostActivity context, ArrayList<Song> trackList) {
        ArrayList<String> list = RegionHelper.loadList(context, "dmca_blacklist");
        for (int i=0;i<trackList.size();i++){
            Song track = trackList.get(i);
            if (RegionHelper.isBlocked(list, track.title, track.artist)){
                trackList.remove(i);
                i--;
            }
        }
    }

    @Override
    public final void onStop() {
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        //stop pending image loads
        ImageTaskEngine engine = ImageCache.getInstance().engine;
        if (!engine.config.customExecutor) {
            ((ExecutorService) engine.taskExecutor).shutdownNow();
        }
        if (!engine.config.customCachedExecutor) {
            ((ExecutorService) engine.cachedTaskExecutor).shutdownNow();
        }
        engine.pendingKeys.clear();
        engine.uriLocks.clear();
        try {
            // The cursor is nulled after closing so a second destroy does not close it again.
            if (suggestionsCursor != null) {
                suggestionsCursor.close();
                suggestionsCursor = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //USES: to load online tracks information into a arraylist to be used later
    //			-fromScroll skips the progress dialog when more data is fetched on scroll
    // 			-query is the search text
    //			-replaceResults replaces the current list instead of appending to it
    // 			-offset for query matching tracks from a particular offset, 0 resets paging
    final void loadTracks(final boolean fromScroll, final String query, final boolean replaceResults, final int offset) {
        //check for Internet Connection
        ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(HostActivity.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connManager.getActiveNetworkInfo();
        boolean connectionAvailable = (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting());
        // Without a connection no task starts; the empty label appears only when no results were
        // ever shown, so an existing list stays visible.
        if (!connectionAvailable) {
            showMessage(R.string.info_lose_internet);
            if (adapter == null)//if it is still null, must set no result found
                emptyText.setVisibility(TextView.VISIBLE);
            return;
        }

        //LoadTask runs the search on a background thread and reports back through the callback
        searchTask = new LoadTask(new TaskCallback() {
            private ArrayList<Song> result;

            @Override
            public void onPreExecute() {
                if (!fromScroll)
                    ((MainActivity) getActivity()).showProgress();

            }

            @Override
            public void doInBackground() {
                try {
                    // Offset 0 marks a new search: every source's page and position plus the store
                    // position go back to zero before searching. Any other offset continues the
                    // paging state from earlier loads.
                    if (offset == 0) {
                        TrackStore store = TrackStore.getInstance(getActivity());
                        for (int i = 0; i < store.sources.size(); i++) {
                            store.sources.get(i).page = 0;
                            store.sources.get(i).position = 0;
                        }
                        store.position = 0;
                    }
                    // Stored queries use '+' between words, so it is turned back into spaces
                    // before the blocked-query check. A blocked query waits 4 seconds and then
                    // returns an empty result.
                    if (RegionHelper.isBlockedQuery(getActivity(), query.replaceAll("\\+", " "))) {
                        try {
                            Thread.sleep(4 * 1000);
                        } catch (InterruptedException e) {
                        }
                        result = new ArrayList<>();
                    } else {
                        result = TrackStore.getInstance(getActivity()).search(query);
                        filterBlacklisted(getActivity(), result);
                    }
                    // Only queries that return at least one track are saved, so getLastQuery keeps
                    // the last query that produced results.
                    if (result != null && result.size() > 0) {
                        SearchHistory.saveQuery(getActivity(), query);
                        //youtube results drop their stream link
                        for (int i=0;i<result.size();i++){
                            if ("youtube".equals(result.get(i).source)){
                                result.get(i).url = null;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPostExecute() {
                //dismiss progress dialog box
                if (getActivity() != null) {
                    MainActivity activity = (MainActivity) getActivity();
                    if (activity.progressDialog != null)
                        activity.progressDialog.dismiss();
                }
                hideKeyboard();
                // An empty or failed load leaves the list unchanged and turns the footer into the
                // end-of-data label, hiding its spinner.
                if (result == null || result.size() <= 0) {
                    //just update progress bar
                    loadingLabel.setText(noMoreDataText);
                    progressBar.setVisibility(View.GONE);
                    return;
                }
                showSuggestions();
                //after loading, reset states depending
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                    loadingLabel.setText(loadingMessage);
                }
                // With append mode unset or false, the shared list is swapped for this result;
                // once a page has been appended it grows instead. Playing a track or a replacing
                // load sets it back to false, since the pages it held belong to the dropped list.
                if (replaceResults || appendMode == null || !appendMode) {
                    currentTracks = result;
                } else {
                    currentTracks.addAll(result); //append list
                }
                // Replacing detaches the adapter first. The old list is cleared before it is
                // dropped, which also empties anything else holding that same list.
                if (replaceResults) {
                    listView.setAdapter(null);
                    if (tracks != null) {
                        tracks.clear();
                        tracks = null;
                    }
                    tracks = result;
                    lastRequestedEnd = 0;
                    appendMode = false;
                    if (tracks != null && tracks.size() > 0) {
                        emptyText.setVisibility(TextView.GONE);
                        listView.setVisibility(ListView.VISIBLE);
                        adapter = new TrackAdapter(getActivity(), result, titleStyle, subtitleStyle, placeholderOptions, avatarOptions);
                        //generate adapter from track results
                        listView.setAdapter(adapter);
                        adapter.listener = new TrackActionListener(SearchFragment.this);
                    } else {
                        emptyText.setVisibility(TextView.VISIBLE);
                    }
                    if (searchView != null) {
                        searchView.onActionViewExpanded();
                        hideKeyboard();
                    }
                } else {
                    // Appending assumes an earlier replacing load has already set tracks and
                    // adapter. The checked states are rebuilt at the new size so no item keeps a
                    // flag from before.
                    appendMode = true;
                    tracks.addAll(result);
                    Log.v(SearchFragment.class.getName(), " setDownInfo >>> mListNewTrackObjects size = " + result.size() + "  mListTrackObjects size = " + tracks.size());
                    if (tracks != null) {
                        adapter.checkedStates = null;
                        adapter.checkedStates = new SparseBooleanArray(tracks.size());
                        adapter.items = tracks;
                        adapter.notifyDataSetChanged();
                    }
                    //update search view here
                    if (searchView != null) {
                        searchView.onActionViewExpanded();
                        hideKeyboard();
                    }
                }
            }
        });
        searchTask.execute();
    }

    /** Fills suggestions and the search view's suggestions cursor with the saved queries, newest first. */
    private void showSuggestions() {
        suggestions = SearchHistory.getQueries(getActivity());
        suggestionsCursor = new MatrixCursor(new String[]{BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1});
        for (int i = 0; i < suggestions.size(); i++)
            suggestionsCursor.addRow(new Object[]{i, suggestions.get(i)});
        if (searchView.getSuggestionsAdapter() == null)
            searchView.setSuggestionsAdapter(new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, null,
                    new String[]{SearchManager.SUGGEST_COLUMN_TEXT_1}, new int[]{android.R.id.text1}, 0));
        searchView.getSuggestionsAdapter().changeCursor(suggestionsCursor);
    }

    /**
     * Does nothing before the search view exists; any error while hiding the keyboard is logged
     * and ignored.
     */
    public final void hideKeyboard() {
        //hide the keyboard
        if (searchView != null){
            searchView.clearFocus();
            try {
                final InputMethodManager inputManager = (InputMethodManager) getActivity().
                        getSystemService(HostActivity.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}//End Class
