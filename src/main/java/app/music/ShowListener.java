package app.music;

/**
 * Told by MusicService when a track is prepared and playing, so Now Playing shows its controls.
 */
public interface ShowListener {

    void onShow();
}
