package app.music;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * One music service TrackStore searches. page counts the pages fetched for the current query and
 * position the tracks they held; both go back to 0 when a new search starts.
 */
public abstract class TrackSource {
    /** Tracks asked for per page. */
    static final int PAGE_SIZE = 5;

    public int page;
    public int position;

    /** Fetches the next page of tracks for the query, or an empty list when the service gives none. */
    public final ArrayList<Song> nextPage(String query) {
        ArrayList<Song> songs = new ArrayList<>();
        String body = HttpUtils.fetch(pageUrl(encode(query)));
        if (body != null) {
            try {
                parse(body, songs);
            } catch (Exception e) {
                Logger.d(getClass().getSimpleName(), "unreadable answer: " + e);
            }
        }
        page++;
        position += songs.size();
        return songs;
    }

    /** The address of the next page; query is already URL-encoded. */
    abstract String pageUrl(String query);

    /** Adds the tracks of the service's answer to songs. */
    abstract void parse(String body, ArrayList<Song> songs) throws Exception;

    /** Stored queries join words with '+', which is also a space in a URL query. */
    static String encode(String query) {
        try {
            return URLEncoder.encode(query.replace('+', ' '), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
