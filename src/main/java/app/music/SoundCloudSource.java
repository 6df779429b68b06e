/*
 * Builds sound_cloud search addresses and turns the reply, a top-level JSON array, into Song
 * entries tagged "sound_cloud" and marked as still needing a stream address.
 */
package app.music;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * sound_cloud tracks, paged by offset. They carry no url: MainActivity asks the stream endpoint for
 * it when the track plays.
 */
final class SoundCloudSource extends TrackSource {
    final String clientId;

    SoundCloudSource(String clientId) {
        this.clientId = clientId;
    }

    @Override
    String pageUrl(String query) {
        return String.format("http://api.soundcloud.com/tracks?q=%1$s&client_id=%2$s&limit=%3$d&offset=%4$d",
                query, clientId, PAGE_SIZE, position);
    }

    @Override
    void parse(String body, ArrayList<Song> songs) throws Exception {
        JSONArray items = new JSONArray(body);
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            // The uploader object may be absent; then artist becomes "" and avatar null.
            JSONObject user = item.optJSONObject("user");
            Song song = new Song();
            // getLong throws on a missing or non-numeric id, which fails the whole page.
            song.id = String.valueOf(item.getLong("id"));
            song.title = item.optString("title");
            song.artist = user == null ? "" : user.optString("username");
            song.avatar = user == null ? null : user.optString("avatar_url", null);
            // isNull is true for a missing key and for a JSON null alike, and either case leaves
            // artwork null.
            song.artwork = item.isNull("artwork_url") ? null : item.optString("artwork_url");
            song.source = "sound_cloud";
            song.needsStreamUrl = true;
            songs.add(song);
        }
    }
}
