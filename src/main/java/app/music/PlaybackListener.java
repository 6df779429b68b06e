package app.music;

import java.util.ArrayList;

/**
 * Told by MusicService when a queued song has no stream address yet (onPlaySong, to resolve and
 * play it) and when a track has started (onShowPlayer). MainActivity writes it.
 */
public interface PlaybackListener {

    void onPlaySong(Song song, ArrayList<Song> songs);

    void onShowPlayer();
}
