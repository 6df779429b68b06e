/*
 * Exercises MainActivity's player bar and MusicService under Robolectric: playing search results
 * from three sources, stepping through a queue with the bar's buttons, and the broadcasts the
 * service answers with playback changes and foreground notifications. A service stub for remote
 * results is started once, the media player reports every stream as ten seconds long, and
 * resetStatics clears the static queue, listener and observer fields kept across tests. playQueue
 * starts a three-song queue and waitFor blocks until a condition holds, failing after about ten
 * seconds; NowPlayingTest uses both resetStatics and these helpers.
 */
package app.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.skylarapps.music.player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import app.launch.MainActivity;
import app.stubs.MediaStoreStub;
import app.stubs.MusicServiceStub;

/** Playing online results, the player bar and the playback service's broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * Set after the first MusicServiceStub.start(), so later tests in the same run reuse the
     * running stub rather than starting it again.
     */
    static boolean stubStarted;
    MainActivity activity;
    MusicService service;

    @Before
    public void setUp() throws Exception {
        if (!stubStarted) {
            MusicServiceStub.start();
            stubStarted = true;
        }
        MediaStoreStub.register();
        // Every stream is a known ten-second track, prepared at once.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        resetStatics();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        service = Robolectric.buildService(MusicService.class).create().get();
    }

    static void resetStatics() {
        // These fields are static and outlive a test; a stale queue, listener or observer would
        // let playing() or the bar checks pass or fail on an earlier test's state.
        MusicService.titles = MusicService.paths = MusicService.artists = MusicService.albums = null;
        MusicService.songs = null;
        MusicService.playbackListener = null;
        MusicService.currentIndex = 0;
        MusicService.repeat = false;
        NowPlaying.onShowListener = null;
        NowPlaying.skipNextChange = false;
        MainActivity.observers.clear();
        SearchFragment.currentTracks = null;
        SearchFragment.appendMode = null;
    }

    /**
     * Up to 200 rounds of idling the main looper and sleeping 50 ms, about ten seconds; a final
     * idle and check then fails the test, unlike LibraryTest.await.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /**
     * True only while the service plays and its current path ends with the given text, e.g.
     * playing("210009.128.mp3") once the second queue entry starts; the null check covers the time
     * before any queue exists.
     */
    static boolean playing(String pathEnd) {
        return MusicService.isPlaying() && MusicService.paths != null
                && MusicService.paths.get(MusicService.currentIndex).endsWith(pathEnd);
    }

    void playQueue(int index) throws InterruptedException {
        playQueue(index, "Morning Coffee", "Ocean Eyes", "Paper Planes");
    }

    /** Plays three songs with these titles that already have their stream address, from the given index. */
    void playQueue(int index, String... titles) throws InterruptedException {
        ArrayList<Song> queue = new ArrayList<Song>();
        // The ids fix each url and artist: index 1 gives a url ending in 210009.128.mp3 and the
        // artist Artist 210009.
        String[] ids = {"210008", "210009", "210010"};
        for (int i = 0; i < 3; i++) {
            Song song = new Song();
            song.id = ids[i];
            song.title = titles[i];
            song.artist = "Artist " + ids[i];
            song.source = "sound_cloud";
            song.url = "http://cf-media.sndcdn.com/" + ids[i] + ".128.mp3";
            queue.add(song);
        }
        // Playback starts at the chosen index, and the method returns only once that song's stream
        // is playing.
        activity.playSong(queue.get(index), queue, true);
        waitFor(() -> playing(queue.get(index).id + ".128.mp3"));
    }

    String barTitle() {
        return ((TextView) activity.findViewById(R.id.songname)).getText().toString();
    }

    void tap(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playButtonOfEachSourcePlaysInTheBar() throws Exception {
        ListView list = (ListView) activity.findViewById(R.id.list_tracks);
        // The first load (the empty last query) lands first, so it cannot replace the results later.
        waitFor(() -> list.getAdapter() != null);
        ((SearchView) activity.findViewById(R.id.searchView)).setQuery("night", true);
        // The query's results, 13 rows here, come from the stub started in setUp; the count shows
        // they have replaced the first load.
        waitFor(() -> list.getAdapter().getCount() == 13);
        String[][] expected = {{"sound_cloud", "http://cf-media.sndcdn.com/210001.128.mp3"},
                {"pleer", "http://s1.pleer.net/audio/p7kx01.mp3"},
                {"youtube", "http://r1.googlevideo.com/videoplayback/yTn1ght0001.mp3"}};
        for (String[] source : expected) {
            // Walks from row 0 to the first row whose source matches.
            int position = 0;
            while (!source[0].equals(((Song) list.getItemAtPosition(position)).source)) {
                position++;
            }
            Song song = (Song) list.getItemAtPosition(position);
            // The row's view is built through the adapter and its play button clicked, as a user
            // would in that row.
            list.getAdapter().getView(position, null, list).findViewById(R.id.btn_play).performClick();
            // Each source must end up playing its expected stream, with the bar shown and titled
            // after the song.
            waitFor(() -> playing(source[1]));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.trtere).getVisibility());
            assertEquals(song.title, barTitle());
        }
        // A youtube video the service refuses shows the error dialog.
        int position = 0;
        while (!"Night Run".equals(((Song) list.getItemAtPosition(position)).title)) {
            position++;
        }
        // The row titled Night Run is played last; the test passes once a showing AlertDialog
        // carries the app's error message.
        list.getAdapter().getView(position, null, list).findViewById(R.id.btn_play).performClick();
        String error = activity.getString(R.string.error_message);
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof AlertDialog && dialog.isShowing()
                && error.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))));
    }

    @Test
    public void barControlsMoveThroughTheQueue() throws Exception {
        playQueue(0);
        assertEquals("Morning Coffee", barTitle());
        // The bar title changes as soon as next is tapped, before the new stream is playing.
        tap(R.id.nextImage);
        assertEquals("Ocean Eyes", barTitle());
        waitFor(() -> playing("210009.128.mp3"));
        tap(R.id.previousImage);
        waitFor(() -> playing("210008.128.mp3"));
        assertEquals("Morning Coffee", barTitle());

        // The same button pauses and then resumes.
        tap(R.id.imageViewPlayandPause);
        waitFor(() -> !MusicService.isPlaying());
        tap(R.id.imageViewPlayandPause);
        waitFor(() -> MusicService.isPlaying());

        // Tapping the bar opens NowPlaying with fromOutside set, so that screen works from the
        // service's own queue.
        tap(R.id.trtere);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NowPlaying.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("fromOutside", false));
    }

    @Test
    public void barRefusesToSkipPastEitherEnd() throws Exception {
        playQueue(0);
        // At index 0, previous only shows a toast and leaves the index as it was.
        tap(R.id.previousImage);
        assertEquals("No more songs to skip to.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, MusicService.currentIndex);
        playQueue(2);
        // Clears the earlier toast so the next assertion must see a new one.
        ShadowToast.reset();
        tap(R.id.nextImage);
        assertEquals("No more songs to skip to.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, MusicService.currentIndex);
        assertTrue(playing("210010.128.mp3"));

        // The same title at both ends does not stop the skips between them.
        playQueue(0, "Morning Coffee", "Ocean Eyes", "Morning Coffee");
        tap(R.id.nextImage);
        waitFor(() -> playing("210009.128.mp3"));
        tap(R.id.nextImage);
        waitFor(() -> playing("210010.128.mp3"));
        tap(R.id.previousImage);
        waitFor(() -> playing("210009.128.mp3"));
    }

    @Test
    public void serviceBroadcastsDriveThePlayerAndNotification() throws Exception {
        playQueue(0);
        // Actions are plain strings sent as app broadcasts; pausing still shows the regular
        // notification layout.
        activity.sendBroadcast(new Intent("pause"));
        waitFor(() -> !MusicService.isPlaying());
        assertEquals(R.layout.notification_layout, notification().contentView.getLayoutId());
        activity.sendBroadcast(new Intent("play"));
        waitFor(() -> MusicService.isPlaying());
        activity.sendBroadcast(new Intent("next"));
        waitFor(() -> playing("210009.128.mp3"));
        assertEquals("Ocean Eyes", barTitle());
        activity.sendBroadcast(new Intent("previous"));
        waitFor(() -> playing("210008.128.mp3"));
        // "loading" swaps the foreground notification to its loading layout and "show" swaps it
        // back.
        activity.sendBroadcast(new Intent("loading"));
        waitFor(() -> notification().contentView.getLayoutId() == R.layout.notification_loading);
        activity.sendBroadcast(new Intent("show"));
        waitFor(() -> notification().contentView.getLayoutId() == R.layout.notification_layout);
        // apply inflates the notification's RemoteViews so their texts can be read; they name the
        // current song.
        View shown = notification().contentView.apply(activity, null);
        assertEquals("Morning Coffee", ((TextView) shown.findViewById(R.id.nSongTitle)).getText().toString());
        assertEquals("Artist 210008", ((TextView) shown.findViewById(R.id.nSongArtist)).getText().toString());

        // "stopforeground" finishes the activity, stops playback and clears the static titles.
        activity.sendBroadcast(new Intent("stopforeground"));
        waitFor(() -> activity.isFinishing());
        assertFalse(MusicService.isPlaying());
        assertEquals(null, MusicService.titles);
    }

    Notification notification() {
        // Last notification that the service built in setUp put in the foreground.
        return shadowOf(service).getLastForegroundNotification();
    }

    @Test
    public void headsetUnpluggedPauses() throws Exception {
        playQueue(1);
        // A headset plug broadcast with state 0 means unplugged and must pause playback.
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        waitFor(() -> !MusicService.isPlaying());
    }

    @Test
    public void finishedTrackMovesOn() throws Exception {
        playQueue(0);
        // Eleven seconds outlast the ten-second track, so the service moves to index 1 and the bar
        // shows its title.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        waitFor(() -> MusicService.currentIndex == 1);
        assertEquals("Ocean Eyes", barTitle());
    }
}
