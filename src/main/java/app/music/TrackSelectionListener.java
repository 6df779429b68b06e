package app.music;

import java.util.ArrayList;

/** Told when a track of a list is selected, with the list it belongs to, and when the selection is cleared. */
public interface TrackSelectionListener {
    void onTrackSelected(Song track, ArrayList<Song> tracks);

    void onSelectionCleared();
}
