/*
 * Gives TrackSource the video service's search-page address and turns its JSON answer into Song
 * objects; nextPage calls pageUrl and then parse.
 */
package app.music;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * youtube videos, paged by start index (from 1). The video id goes in Song.id, from which
 * YoutubeResolver finds the audio when the track plays.
 */
final class YoutubeSource extends TrackSource {
    @Override
    String pageUrl(String query) {
        // The service's start index counts from 1, so position 0 (nothing fetched yet) asks for
        // index 1, and after one full page of 5 the next call asks for 6.
        return String.format("http://gdata.youtube.com/feeds/api/videos?q=%1$s&start-index=%2$d&max-results=%3$d&v=2&alt=jsonc",
                query, position + 1, PAGE_SIZE);
    }

    @Override
    void parse(String body, ArrayList<Song> songs) throws Exception {
        // An answer whose data has no items gives no songs; a missing data object throws, which
        // nextPage logs and treats as an empty page.
        JSONArray items = new JSONObject(body).getJSONObject("data").optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject thumbnail = item.optJSONObject("thumbnail");
            Song song = new Song();
            // getString throws on an item without an id, which ends parsing; songs already added
            // stay in the list nextPage returns.
            song.id = item.getString("id");
            song.title = item.optString("title");
            song.artist = item.optString("uploader");
            song.url = "http://www.youtube.com/watch?v=" + song.id;
            if (thumbnail != null) {
                // A missing thumbnail key leaves artwork or avatar null rather than an empty
                // string.
                song.artwork = thumbnail.optString("hqDefault", null);
                song.avatar = thumbnail.optString("sqDefault", null);
            }
            song.source = "youtube";
            songs.add(song);
        }
    }
}
