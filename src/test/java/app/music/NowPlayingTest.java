/*
 * Drives the NowPlaying activity under Robolectric with a stubbed media player, checking that its
 * pager, labels, seek bar and buttons follow the MusicService queue and that the service's static
 * lists stay parallel. open() starts the screen the way the library does, with four parallel
 * string lists and a position, and blocks until the service plays that entry; the shuffle test
 * instead starts from MainActivity.playSong and opens the screen with fromOutside. setUp resets
 * the shared statics through PlaybackTest so earlier tests leave no queue behind.
 */
package app.music;

import static app.music.PlaybackTest.playing;
import static app.music.PlaybackTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.skylarapps.music.player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;

import app.launch.MainActivity;
import app.stubs.MediaStoreStub;

/** The Now Playing screen over the service's queue. */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest {
    MainActivity main;
    NowPlaying player;
    ActivityController<NowPlaying> screen;

    @Before
    public void setUp() {
        MediaStoreStub.register();
        // Song 1 reports a 30-second length and every other source 10 seconds, both prepared
        // without delay, so the seek bar's maximum tells the tracks apart.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(
                source.equals(DataSource.toDataSource("/sdcard/Music/Song 1")) ? 30000 : 10000, 0));
        PlaybackTest.resetStatics();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Robolectric.buildService(MusicService.class).create();
    }

    /**
     * Builds prefix plus index, e.g. list("Song ", 3) gives Song 0, Song 1, Song 2.
     */
    static ArrayList<String> list(String prefix, int size) {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < size; i++) {
            list.add(prefix + i);
        }
        return list;
    }

    /** Opens Now Playing on a list of local songs, as the library screens do. */
    void open(int position) throws InterruptedException {
        // All four lists line up by index, and playing() matches the path ending, e.g. position 1
        // waits for a path ending in Song 1.
        Intent intent = new Intent(main, NowPlaying.class)
                .putStringArrayListExtra("songsPath", list("/sdcard/Music/Song ", 3))
                .putStringArrayListExtra("songsNames", list("Song ", 3))
                .putStringArrayListExtra("songArtist", list("Artist ", 3))
                .putStringArrayListExtra("songAlbum", list("Album ", 3))
                .putExtra("position", position);
        screen = Robolectric.buildActivity(NowPlaying.class, intent).setup();
        player = screen.get();
        waitFor(() -> playing("Song " + position));
    }

    String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    void tap(int id) {
        player.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void controlsPageThroughTheQueue() throws Exception {
        open(0);
        assertEquals("Song 0", text(R.id.song_pager_item_name));
        // The track number shown is one-based: position 0 reads 1.
        assertEquals("1", text(R.id.songNum));
        assertEquals("3", text(R.id.song_totals));

        SeekBar seekBar = (SeekBar) player.findViewById(R.id.SeekBar1);
        tap(R.id.nextImage);
        assertEquals(1, NowPlaying.pager.currentItem);
        assertEquals("Song 1", text(R.id.song_pager_item_name));
        assertEquals("Artist 1", text(R.id.song_pager_item_artist));
        // Advances the main looper clock by 800 ms so any step posted with a delay after the page
        // change can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        waitFor(() -> playing("Song 1"));
        // The seek bar takes the new track's length.
        waitFor(() -> seekBar.getMax() == 30000);

        tap(R.id.previousImage);
        assertEquals(0, NowPlaying.pager.currentItem);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        waitFor(() -> playing("Song 0"));
        waitFor(() -> seekBar.getMax() == 10000);

        tap(R.id.imageViewPlayandPause);
        waitFor(() -> !MusicService.isPlaying());
        tap(R.id.imageViewPlayandPause);
        waitFor(() -> playing("Song 0"));

        waitFor(() -> seekBar.getMax() == 10000);
        // Setting progress to 5000 ms shows 0:05 at once, but the service only seeks once tracking
        // stops.
        seekBar.setProgress(5000);
        assertEquals("0:05", text(R.id.currentDuration));
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5000, MusicService.getPosition());

        // Repeat is a static switch on the service and announces its new state in a toast.
        tap(R.id.repeat);
        assertTrue(MusicService.repeat);
        assertEquals("Repeat = ON", ShadowToast.getTextOfLatestToast());

        player.onBackPressed();
        assertTrue(player.isFinishing());
        // The closed screen's progress thread ends.
        screen.destroy();
        player.progressThread.join(3000);
        assertFalse(player.progressThread.isAlive());
    }

    @Test
    public void shuffleKeepsEveryListAligned() throws Exception {
        // Six remote songs share one source; each url ends in 21000 plus the index, e.g. index 2
        // gives 210002.128.mp3.
        ArrayList<Song> queue = new ArrayList<Song>();
        for (int i = 0; i < 6; i++) {
            Song song = new Song();
            song.title = "Title " + i;
            song.artist = "Artist " + i;
            song.source = "sound_cloud";
            song.url = "http://cf-media.sndcdn.com/21000" + i + ".128.mp3";
            queue.add(song);
        }
        // Playback starts from the third song, with the whole queue handed over.
        main.playSong(queue.get(2), queue, true);
        waitFor(() -> playing("210002.128.mp3"));
        // The bar opens Now Playing on the service's own queue.
        player = Robolectric.buildActivity(NowPlaying.class,
                new Intent(main, NowPlaying.class).putExtra("fromOutside", true)).setup().get();

        // After shuffling, titles, paths and artists must each follow the reordered songs list
        // index by index, and the current index must still point at the song that was playing,
        // with the pager on it.
        tap(R.id.shuffle);
        for (int i = 0; i < 6; i++) {
            Song song = MusicService.songs.get(i);
            assertEquals(song.title, MusicService.titles.get(i));
            assertEquals(song.url, MusicService.paths.get(i));
            assertEquals(song.artist, MusicService.artists.get(i));
        }
        assertEquals("Title 2", MusicService.titles.get(MusicService.currentIndex));
        assertEquals(MusicService.currentIndex, NowPlaying.pager.currentItem);
        assertTrue(playing("210002.128.mp3"));
    }

    @Test
    public void finishedTrackPlaysTheNextPage() throws Exception {
        open(0);
        // Eleven seconds outlast Song 0's ten-second length, so completion should move both the
        // service and the pager to Song 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        waitFor(() -> playing("Song 1"));
        assertEquals(1, NowPlaying.pager.currentItem);
        assertEquals("Song 1", text(R.id.song_pager_item_name));
    }
}
