/*
 * Shows a list of downloaded tracks and lets the user play, delete or open a menu for each one.
 * Each full reload runs a LoadTask that reads all songs from TrackRepository in the background. It
 * adds any new .mp3 files found in the Soundmusic folder, then drops songs whose source is null
 * and binds the rest to the ListView through a TrackAdapter. When the static searchQuery is not
 * empty, searchTracks asks the repository for matches instead. The onCreateView, onResume,
 * onVisibilityChanged and search-text callbacks all choose between these two paths and write to
 * the same tracks, displayedTracks, adapter and loadTask fields.
 */
package app.music;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.SearchView;

import com.skylarapps.music.player.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

import app.launch.MainActivity;

/**
 * Fragment whose list contents depend on the shared searchQuery: an empty query means the full
 * merged library, and anything else means repository search results. Every load path must run
 * after onCreateView, because each one writes to listView, which is only assigned there.
 */
public final class DownloadFragment extends AppFragment {
    /**
     * Static, so the last typed query is shared by every instance and outlives view recreation.
     * onResume and onVisibilityChanged read it to decide whether to reload everything or rerun the
     * search, so a non-empty query left here keeps the list filtered on return.
     */
    static String searchQuery = "";
    DisplayOptions avatarOptions;
    TrackAdapter adapter;
    ListView listView;
    /**
     * Holds only the most recently started task. Starting a new load replaces the reference
     * without touching the previous task, whose callbacks still write to this fragment's fields
     * when they finish.
     */
    LoadTask loadTask;
    DisplayOptions musicIconOptions;
    /**
     * The same list object that the last load produced. It is null when the background step or
     * search failed before assigning a result.
     */
    ArrayList<Song> tracks;
    /**
     * The list handed to playSong and showSongMenu. Each load sets it to the same object the
     * adapter displays, so a click always uses what is on screen.
     */
    ArrayList<Song> displayedTracks;
    private SearchView searchView;
    /**
     * Set in onCreateView to an implementation whose two methods do nothing.
     */
    private TrackSelectionListener listener;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_download, container, false);
        // Get a reference to the ListView from the inflated layout using its ID
        listView = (ListView) view.findViewById(R.id.my_recycler_view);
        // The two option sets differ only in their placeholder drawable. One is for track icons
        // and the other for avatars, and both are passed to every TrackAdapter built below.
        DisplayOptions.DisplayOptionsBuilder iconBuilder = new DisplayOptions.DisplayOptionsBuilder();
        iconBuilder.placeholder = R.drawable.music_note;
        iconBuilder.cropCircle = false;
        iconBuilder.cacheOnDisk = true;
        iconBuilder.centerCrop = true;
        iconBuilder.fadeIn = true;
        musicIconOptions = new DisplayOptions(iconBuilder);
        DisplayOptions.DisplayOptionsBuilder avatarBuilder = new DisplayOptions.DisplayOptionsBuilder();
        avatarBuilder.placeholder = R.drawable.ic_account_circle_grey;
        avatarBuilder.cropCircle = false;
        avatarBuilder.cacheOnDisk = true;
        avatarBuilder.centerCrop = true;
        avatarBuilder.fadeIn = true;
        avatarOptions = new DisplayOptions(avatarBuilder);
        // First full load, started as soon as the view exists. onPreExecute shows the activity's
        // progress indicator, and onPostExecute is what dismisses it again.
        loadTask = new LoadTask(new TaskCallback() {
            // Carries the list from doInBackground to onPostExecute. It stays null if the first
            // repository read throws.
            private ArrayList<Song> result;

            @Override
            public final void onPreExecute() {
                ((MainActivity) getActivity()).showProgress();
            }

            @Override
            public final void doInBackground() {
                // The order matters. First read the stored songs, then scan the folder, then store
                // only files whose title is not already present. Re-reading afterwards makes the
                // displayed list include the new rows as the repository returns them.
                try {
                    result = TrackRepository.get(getActivity()).getAll();
                    ArrayList<Song> local = loadLocalTracks();
                    // Removes local files whose title matches any stored song. The decrement keeps
                    // the index on the element that shifted into the removed slot. Example: local
                    // [A, B] against stored [B]. At index 1, B matches and is removed; index drops
                    // to 0, the loop increments it to 1, and 1 < 1 fails, leaving [A] to be added.
                    for (int index = 0; index < local.size(); index++) {
                        for (int cnt = 0; cnt < result.size(); cnt++) {
                            if (local.get(index).title.equals(result.get(cnt).title)) {
                                local.remove(index);
                                index--;
                                break;
                            }
                        }
                    }
                    // The repository is only queried a second time when at least one new song was
                    // added; otherwise the first getAll result is kept.
                    if (local.size() > 0) {
                        for (int i = 0; i < local.size(); i++) {
                            TrackRepository.get(getActivity()).add(local.get(i));
                        }
                        result = TrackRepository.get(getActivity()).getAll();
                    }
                } catch (Exception e) {
                    // Any failure is only printed. result keeps whatever it held, which is null if
                    // the first getAll threw, or the earlier list if a later step threw.
                    e.printStackTrace();
                }
            }

            @Override
            public final void onPostExecute() {
                // Drops songs whose source is null. Local songs always get a source in
                // loadLocalTracks, so they survive. Null entries themselves are left in place.
                if (result != null) {
                    try {
                        for (int i = 0; i < result.size(); i++) {
                            if (result.get(i) != null && result.get(i).source == null) {
                                result.remove(result.get(i));
                                // Stepping back re-checks the slot after a removal. Example:
                                // [x(source null), y]. x is removed at i=0, i becomes -1 and then
                                // 0, so y, now at index 0, is still examined.
                                i--;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Dismisses the progress dialog that onPreExecute showed, whether or not anything
                // was loaded.
                MainActivity activity = (MainActivity) getActivity();
                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                }
                tracks = result;
                // The old adapter is detached first, so the ListView no longer reads from the list
                // that is emptied in place just below.
                listView.setAdapter(null);
                if (displayedTracks != null) {
                    // Clears the previous list object itself rather than only dropping the
                    // reference, so anything still holding that same object sees it empty.
                    displayedTracks.clear();
                    displayedTracks = null;
                }
                displayedTracks = result;
                // With a null or empty result, no adapter is attached and visibility is not
                // changed, so the list simply shows nothing.
                if (result != null && result.size() > 0) {
                    listView.setVisibility(View.VISIBLE);

                    // specify an adapter with data set
                    adapter = new TrackAdapter(getActivity(),
                            result,
                            playbackCallback,
                            songQueue,
                            musicIconOptions,
                            avatarOptions);
                    listView.setAdapter(adapter);
                    // The listener is set on the adapter after it is attached. Its callbacks read
                    // the displayedTracks field at click time, not the local result.
                    adapter.listener = new TrackAdapter.TrackAdapterListener() {
                        @Override
                        public final void onDelete(final Song track) {
                            ((MainActivity) getActivity()).deleteSong(track);
                            hideKeyboard();
                        }

                        @Override
                        public final void onPlay(final Song track) {
                            hideKeyboard();
                            ((MainActivity) getActivity()).playSong(track, displayedTracks, true);
                            // Playing from this list resets SearchFragment's appendMode. onMenu
                            // does the same below, but onMore does not.
                            SearchFragment.appendMode = false;
                        }

                        @Override
                        public final void onMenu(final Song track) {
                            ((MainActivity) getActivity()).showSongMenu(track, displayedTracks);
                            SearchFragment.appendMode = false;
                            hideKeyboard();
                        }

                        // Opens the same song menu as onMenu, but leaves appendMode and the
                        // keyboard untouched.
                        @Override
                        public void onMore(final Song track) {
                            ((MainActivity) getActivity()).showSongMenu(track, displayedTracks);
                        }
                    };
                }
                // Runs even when the result is empty, so the search field loses focus after every
                // full load.
                hideKeyboard();
            }
        });
        loadTask.execute();
        // Registers this fragment in the activity's shared observer list. The add runs on every
        // onCreateView call, and nothing in this class removes the entry.
        MainActivity.observers.add(this);
        // Both callbacks are empty, so selecting or clearing tracks through this listener has no
        // effect here.
        listener = new TrackSelectionListener() {
            @Override
            public final void onTrackSelected(Song track, ArrayList<Song> tracks) {

            }

            @Override
            public final void onSelectionCleared() {

            }
        };
        searchView = (SearchView) view.findViewById(R.id.searchView_download);
        searchView.setSubmitButtonEnabled(true);
        // The hint text is the localized search title wrapped in an HTML font tag, which renders
        // it in white.
        searchView.setQueryHint(Html.fromHtml("<font color = #ffffff>" + getContext().getString(R.string.title_search) + "</font>"));
        // Expands the SearchView immediately, so the text field is shown open instead of as an
        // icon.
        searchView.onActionViewExpanded();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public final boolean onQueryTextSubmit(final String s) {
                // Returning false leaves submit to the SearchView's default handling. Filtering is
                // driven entirely by onQueryTextChange.
                return false;
            }

            @Override
            public final boolean onQueryTextChange(final String s) {
                // Stored before branching, so a later onResume or onVisibilityChanged follows the
                // same path as this keystroke.
                searchQuery = s;
                // Clearing the field starts a full merged reload with the same steps as
                // onCreateView, restoring the unfiltered list.
                if (s.isEmpty()) {
                    loadTask = new LoadTask(new TaskCallback() {
                        private ArrayList<Song> result;

                        @Override
                        public final void onPreExecute() {
                            ((MainActivity) getActivity()).showProgress();
                        }

                        @Override
                        public final void doInBackground() {
                            try {
                                result = TrackRepository.get(getActivity()).getAll();
                                ArrayList<Song> local = loadLocalTracks();
                                for (int index = 0; index < local.size(); index++) {
                                    for (int cnt = 0; cnt < result.size(); cnt++) {
                                        if (local.get(index).title.equals(result.get(cnt).title)) {
                                            local.remove(index);
                                            index--;
                                            break;
                                        }
                                    }
                                }
                                if (local.size() > 0) {
                                    for (int i = 0; i < local.size(); i++) {
                                        TrackRepository.get(getActivity()).add(local.get(i));
                                    }
                                    result = TrackRepository.get(getActivity()).getAll();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public final void onPostExecute() {
                            if (result != null) {
                                try {
                                    for (int i = 0; i < result.size(); i++) {
                                        if (result.get(i) != null && result.get(i).source == null) {
                                            result.remove(result.get(i));
                                            i--;
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            MainActivity activity = (MainActivity) getActivity();
                            if (activity.progressDialog != null) {
                                activity.progressDialog.dismiss();
                            }
                            tracks = result;
                            listView.setAdapter(null);
                            if (displayedTracks != null) {
                                displayedTracks.clear();
                                displayedTracks = null;
                            }
                            displayedTracks = result;
                            if (result != null && result.size() > 0) {
                                listView.setVisibility(View.VISIBLE);

                                // specify an adapter with data set
                                adapter = new TrackAdapter(getActivity(),
                                        result,
                                        playbackCallback,
                                        songQueue,
                                        musicIconOptions,
                                        avatarOptions);
                                listView.setAdapter(adapter);
                                adapter.listener = new TrackAdapter.TrackAdapterListener() {
                                    @Override
                                    public final void onDelete(final Song track) {
                                        ((MainActivity) getActivity()).deleteSong(track);
                                        hideKeyboard();
                                    }

                                    @Override
                                    public final void onPlay(final Song track) {
                                        hideKeyboard();
                                        ((MainActivity) getActivity()).playSong(track, displayedTracks, true);
                                        SearchFragment.appendMode = false;
                                    }

                                    @Override
                                    public final void onMenu(final Song track) {
                                        ((MainActivity) getActivity()).showSongMenu(track, displayedTracks);
                                        SearchFragment.appendMode = false;
                                        hideKeyboard();
                                    }

                                    @Override
                                    public void onMore(final Song track) {
                                        ((MainActivity) getActivity()).showSongMenu(track, displayedTracks);
                                    }
                                };
                            }
                            hideKeyboard();
                        }
                    });
                    loadTask.execute();

                } else {
                    // Any non-empty text starts a new repository search on every change, each time
                    // replacing loadTask.
                    searchTracks(s);
                }
                // Returning false lets the SearchView also apply its default handling for text
                // changes.
                return false;
            }
        });
        // Return the layout object
        return view;
    }

    /**
     * Called when the fragment's visibility changes. It refreshes the list for whichever mode
     * searchQuery selects, whether the fragment became visible or hidden.
     */
    @Override
    public final void onVisibilityChanged(final boolean visible) {
        // The base class is notified before any reload starts.
        super.onVisibilityChanged(visible);
        try {
            // An empty stored query means a full merged reload; anything else reruns the saved
            // search.
            if (searchQuery.isEmpty()) {
                loadTask = new LoadTask(new TaskCallback() {
                    private ArrayList<Song> result;

                    @Override
                    public final void onPreExecute() {
                        ((MainActivity) getActivity()).showProgress();
                    }

                    @Override
                    public final void doInBackground() {
                        try {
                            result = TrackRepository.get(getActivity()).getAll();
                            ArrayList<Song> local = loadLocalTracks();
                            for (int index = 0; index < local.size(); index++) {
                                for (int cnt = 0; cnt < result.size(); cnt++) {
                                    if (local.get(index).title.equals(result.get(cnt).title)) {
                                        local.remove(index);
                                        index--;
                                        break;
                                    }
                                }
                            }
                            if (local.size() > 0) {
                                for (int i = 0; i < local.size(); i++) {
                                    TrackRepository.get(getActivity()).add(local.get(i));
                                }
                                result = TrackRepository.get(getActivity()).getAll();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public final void onPostExecute() {
                        if (result != null) {
                            try {
                                for (int i = 0; i < result.size(); i++) {
                                    if (result.get(i) != null && result.get(i).source == null) {
                                        result.remove(result.get(i));
                                        i--;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        MainActivity activity = (MainActivity) getActivity();
                        if (activity.progressDialog != null) {
                            activity.progressDialog.dismiss();
                        }
                        tracks = result;
                        listView.setAdapter(null);
                        if (displayedTracks != null) {
                            displayedTracks.clear();
                            displayedTracks = null;
                        }
                        displayedTracks = result;
                        if (result != null && result.size() > 0) {
                            listView.setVisibility(View.VISIBLE);

                            // specify an adapter with data set
                            adapter = new TrackAdapter(getActivity(),
                                    result,
                                    playbackCallback,
                                    songQueue,
                                    musicIconOptions,
                                    avatarOptions);
                            listView.setAdapter(adapter);
                            adapter.listener = new TrackAdapter.TrackAdapterListener() {
                                @Override
                                public final void onDelete(final Song track) {
                                    ((MainActivity) getActivity()).deleteSong(track);
                                    hideKeyboard();
                                }

                                @Override
                                public final void onPlay(final Song track) {
                                    hideKeyboard();
                                    ((MainActivity) getActivity()).playSong(track, displayedTracks, true);
                                    SearchFragment.appendMode = false;
                                }

                                @Override
                                public final void onMenu(final Song track) {
                                    ((MainActivity) getActivity()).showSongMenu(track, displayedTracks);
                                    SearchFragment.appendMode = false;
                                    hideKeyboard();
                                }

                                @Override
                                public void onMore(final Song track) {
                                    ((MainActivity) getActivity()).showSongMenu(track, displayedTracks);
                                }
                            };
                        }
                        hideKeyboard();
                    }
                });
                loadTask.execute();
            } else {
                searchTracks(searchQuery);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the Soundmusic folder on external storage and builds one Song per visible .mp3 file.
     * It never returns null: on any failure the exception is printed and the tracks built so far
     * are returned. The folder is created if absent, so a first run yields an empty list rather
     * than an error.
     */
    final ArrayList<Song> loadLocalTracks() {
        ArrayList<Song> trackArrayList = new ArrayList<>();
        try {
            // The folder is resolved under the root of external storage. Cover images, by
            // contrast, are looked up in MainActivity.musicDir.
            final File path = new File(Environment.getExternalStorageDirectory(), "Soundmusic");
            if (!path.exists()) {
                //noinspection ResultOfMethodCallIgnored
                path.mkdirs();
            }
            // Checked again because mkdirs can fail. In that case the method logs the error and
            // returns an empty list.
            if (path.exists()) {
                // Keeps only visible regular files whose names end with the lowercase ".mp3"
                // extension, so ".MP3" files and subfolders are skipped.
                final String[] list = path.list(new FilenameFilter() {
                    @Override
                    public final boolean accept(final File dir, final String name) {
                        File f = new File(dir, name);
                        return f.isFile() && !f.isHidden() && f.getName().endsWith(".mp3");
                    }
                });
                // File.list returns null when the path is not a readable directory. The resulting
                // exception is caught below, and the method returns the list built so far.
                for (int i = 0; i < list.length; i++) {
                    Song track = new Song();
                    // Removes the four characters of ".mp3". For example, "Intro.mp3" gives the
                    // title "Intro".
                    String title = list[i].substring(0, list[i].length() - 4);
                    track.title = title;
                    // The URL is rebuilt from the folder path and the title, which gives the same
                    // file the filter accepted.
                    track.url = path + "/" + title + ".mp3";
                    // Cover images are found by naming convention in MainActivity.musicDir: for
                    // the title "Song" the avatar is "avatar_Song.png". The URI is only set when
                    // the file exists, so a track without an image keeps its default avatar.
                    String imageName = "avatar_" + title + ".png";
                    String imagePath = MainActivity.musicDir + "/" + imageName;
                    File imageFile = new File(imagePath);
                    if (imageFile.exists()) {
                        track.avatar = Uri.fromFile(imageFile).toString();
                    }
                    // Artwork follows the same naming rule with the prefix "artwork_" and is also
                    // set only when the file exists.
                    imageName = "artwork_" + title + ".png";
                    imagePath = MainActivity.musicDir + "/" + imageName;
                    File artworkFile = new File(imagePath);
                    if (artworkFile.exists()) {
                        track.artwork = Uri.fromFile(artworkFile).toString();
                    }
                    // Marks the song as local. A non-null source is set so that the null-source
                    // filter in onPostExecute keeps these songs.
                    track.local = true;
                    track.title = title;
                    track.source = "sound_cloud";
                    trackArrayList.add(track);
                }
            } else {
                Log.e("DownloadActivity", "path does not exist");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return trackArrayList;
    }

    /**
     * Repeats the reload-or-search choice each time the fragment resumes, so files added to the
     * folder while the app was away get merged in.
     */
    @Override
    public final void onResume() {
        try {
            // An empty stored query means a full merged reload; anything else reruns the saved
            // search.
            if (searchQuery.isEmpty()) {
                loadTask = new LoadTask(new TaskCallback() {
                    private ArrayList<Song> result;

                    @Override
                    public final void onPreExecute() {
                        ((MainActivity) getActivity()).showProgress();
                    }

                    @Override
                    public final void doInBackground() {
                        try {
                            result = TrackRepository.get(getActivity()).getAll();
                            ArrayList<Song> local = loadLocalTracks();
                            for (int index = 0; index < local.size(); index++) {
                                for (int cnt = 0; cnt < result.size(); cnt++) {
                                    if (local.get(index).title.equals(result.get(cnt).title)) {
                                        local.remove(index);
                                        index--;
                                        break;
                                    }
                                }
                            }
                            if (local.size() > 0) {
                                for (int i = 0; i < local.size(); i++) {
                                    TrackRepository.get(getActivity()).add(local.get(i));
                                }
                                result = TrackRepository.get(getActivity()).getAll();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public final void onPostExecute() {
                        if (result != null) {
                            try {
                                for (int i = 0; i < result.size(); i++) {
                                    if (result.get(i) != null && result.get(i).source == null) {
                                        result.remove(result.get(i));
                                        i--;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        MainActivity activity = (MainActivity) getActivity();
                        if (activity.progressDialog != null) {
                            activity.progressDialog.dismiss();
                        }
                        tracks = result;
                        listView.setAdapter(null);
                        if (displayedTracks != null) {
                            displayedTracks.clear();
                            displayedTracks = null;
                        }
                        displayedTracks = result;
                        if (result != null && result.size() > 0) {
                            listView.setVisibility(View.VISIBLE);

                            // specify an adapter with data set
                            adapter = new TrackAdapter(getActivity(),
                                    result,
                                    playbackCallback,
                                    songQueue,
                                    musicIconOptions,
                                    avatarOptions);
                            listView.setAdapter(adapter);
                            adapter.listener = new TrackAdapter.TrackAdapterListener() {
                                @Override
                                public final void onDelete(final Song track) {
                                    ((MainActivity) getActivity()).deleteSong(track);
                                    hideKeyboard();
                                }

                                @Override
                                public final void onPlay(final Song track) {
                                    hideKeyboard();
                                    ((MainActivity) getActivity()).playSong(track, displayedTracks, true);
                                    SearchFragment.appendMode = false;
                                }

                                @Override
                                public final void onMenu(final Song track) {
                                    ((MainActivity) getActivity()).showSongMenu(track, displayedTracks);
                                    SearchFragment.appendMode = false;
                                    hideKeyboard();
                                }

                                @Override
                                public void onMore(final Song track) {
                                    ((MainActivity) getActivity()).showSongMenu(track, displayedTracks);
                                }
                            };
                        }
                        hideKeyboard();
                    }
                });
                loadTask.execute();

            } else {
                searchTracks(searchQuery);
            }
        } catch (Exception e) {
            // Errors while building or starting a task are only printed, and the list keeps its
            // current contents.
            e.printStackTrace();
        }
    }

    /**
     * Replaces the list with repository matches for the query. Unlike the full reload, it does not
     * scan local files, filter out null-source songs or hide the keyboard afterwards.
     */
    private void searchTracks(final String query) {
        loadTask = new LoadTask(new TaskCallback() {
            // Stays null if search throws. In that case the adapter is detached, and tracks and
            // displayedTracks become null.
            private ArrayList<Song> results;

            @Override
            public final void onPreExecute() {
                ((MainActivity) getActivity()).showProgress();
            }

            @Override
            public final void doInBackground() {
                try {
                    // The matching is done entirely by TrackRepository.search; this method adds no
                    // filtering of its own.
                    results = TrackRepository.get(getActivity()).search(query);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public final void onPostExecute() {
                MainActivity activity = (MainActivity) getActivity();
                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                }
                // Follows the same replace order as the full reload: detach the adapter, empty the
                // old list, then point both fields at the new results.
                tracks = results;
                listView.setAdapter(null);
                if (displayedTracks != null) {
                    displayedTracks.clear();
                    displayedTracks = null;
                }
                displayedTracks = results;
                // No matches leaves the ListView with no adapter, so the list appears empty
                // without any message.
                if (results != null && results.size() > 0) {
                    listView.setVisibility(View.VISIBLE);

                    // specify an adapter with data set
                    adapter = new TrackAdapter(getActivity(),
                            results,
                            playbackCallback,
                            songQueue,
                            musicIconOptions,
                            avatarOptions);
                    listView.setAdapter(adapter);
                    adapter.listener = new TrackAdapter.TrackAdapterListener() {
                        @Override
                        public final void onDelete(final Song track) {
                            ((MainActivity) getActivity()).deleteSong(track);
                            hideKeyboard();
                        }

                        @Override
                        public final void onPlay(final Song track) {
                            hideKeyboard();
                            ((MainActivity) getActivity()).playSong(track, displayedTracks, true);
                            SearchFragment.appendMode = false;
                        }

                        @Override
                        public final void onMenu(final Song track) {
                            ((MainActivity) getActivity()).showSongMenu(track, displayedTracks);
                            SearchFragment.appendMode = false;
                            hideKeyboard();
                        }

                        @Override
                        public void onMore(final Song track) {
                            ((MainActivity) getActivity()).showSongMenu(track, displayedTracks);
                        }
                    };
                }
            }
        });
        loadTask.execute();
    }

    /**
     * Safe to call before the SearchView exists, because it does nothing until onCreateView has
     * assigned searchView.
     */
    public final void hideKeyboard() {
        if (searchView != null) {
            // Removing focus first stops the SearchView from asking for the keyboard again.
            searchView.clearFocus();
            // getActivity returns null once the fragment is detached. The resulting exception is
            // printed rather than thrown, so late callbacks do not crash here.
            try {
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
