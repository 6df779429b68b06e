package app.music;

import android.content.Context;

import java.util.ArrayList;

/**
 * Searches the three music services together. Each search asks every source for its next page and
 * merges the pages by taking one track from each source in turn. position counts the tracks handed
 * out for the current query; SearchFragment sets it and the sources' page and position back to 0
 * when a new search starts.
 */
public final class TrackStore {
    private static TrackStore instance;

    public final ArrayList<TrackSource> sources = new ArrayList<>();
    public int position;

    private TrackStore(String clientId) {
        sources.add(new SoundCloudSource(clientId));
        sources.add(new PleerSource());
        sources.add(new YoutubeSource());
    }

    public static synchronized TrackStore getInstance(Context context) {
        if (instance == null) {
            instance = new TrackStore(RegionHelper.getEndpoint(context));
        }
        return instance;
    }

    /** The next page of every source for the query, merged; empty when no source has more. */
    public ArrayList<Song> search(String query) {
        ArrayList<ArrayList<Song>> pages = new ArrayList<>();
        int longest = 0;
        for (TrackSource source : sources) {
            ArrayList<Song> page = source.nextPage(query);
            pages.add(page);
            longest = Math.max(longest, page.size());
        }
        ArrayList<Song> merged = new ArrayList<>();
        for (int i = 0; i < longest; i++) {
            for (ArrayList<Song> page : pages) {
                if (i < page.size()) {
                    merged.add(page.get(i));
                }
            }
        }
        position += merged.size();
        return merged;
    }
}
