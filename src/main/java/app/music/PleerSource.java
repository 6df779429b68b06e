/*
 * Builds pleer search request addresses and turns the "tracks" array of each JSON reply into Song
 * entries tagged "pleer".
 */
package app.music;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** pleer tracks, paged by page number (from 1). Their url is a download address that redirects to the audio. */
final class PleerSource extends TrackSource {
    @Override
    String pageUrl(String query) {
        return String.format("http://api.pleer.net/index.php?method=tracks_search&query=%1$s&page=%2$d&result_on_page=%3$d",
                query, page + 1, PAGE_SIZE);
    }

    @Override
    void parse(String body, ArrayList<Song> songs) throws Exception {
        JSONArray items = new JSONObject(body).getJSONArray("tracks");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            Song song = new Song();
            // getString throws when "id" is missing, which aborts the whole parse. The other
            // fields fall back to "", or for image to null, so the row treats the artwork as
            // absent.
            song.id = item.getString("id");
            song.title = item.optString("track");
            song.artist = item.optString("artist");
            song.url = item.optString("link");
            song.artwork = item.optString("image", null);
            song.source = "pleer";
            songs.add(song);
        }
    }
}
