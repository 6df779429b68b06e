/*
 * Drives the app's library screens in Robolectric against a media store stub, checking what each
 * list shows, how filtering and sorting reorder it, and which songs a tap, a long-press menu row
 * or a delete hands to MusicService or to a started NowPlaying or detail activity. Helpers open a
 * tab on a new MainActivity, poll the main looper until an asynchronous load lands, read adapter
 * rows as strings and tap rows of the latest ListDialog; PlaylistsTest reuses them. Before each
 * test the static queue fields of MusicService are cleared and the stub is registered and filled
 * with the same five songs.
 */
package app.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import app.launch.MainActivity;
import app.stubs.MediaStoreStub;

import com.skylarapps.music.player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The Songs, Albums and Artists tabs over the media store. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * Stub handed back by register(); tests add songs and playlists to it beyond the five from
     * setUp.
     */
    MediaStoreStub store;
    MainActivity main;

    @Before
    public void setUp() {
        // MusicService keeps its queue in static lists, so a queue left by an earlier test could
        // otherwise satisfy the path assertions below.
        store = MediaStoreStub.register();
        MusicService.titles = null;
        MusicService.paths = null;
        // The Songs list shows four of these five: its rows wait for four and never include Noise,
        // the one .wav file.
        store.addSong("Sun", "Bea", "Day", song("a_sun.mp3"), 3000);
        store.addSong("Rain", "Al", "Night", song("b_rain.mp3"), 2000);
        store.addSong("Noise", "Al", "Night", song("e_noise.wav"), 1000);
        store.addSong("Rainbow", "Cy", "Arc", song("c_rainbow.mp3"), 4000);
        store.addSong("Moon", "Al", "Night", song("d_moon.mp3"), 1500);
    }

    /**
     * Builds an absolute path under Music on external storage, e.g. song("a_sun.mp3") gives that
     * directory plus /Music/a_sun.mp3; the same path is stored in the stub and compared with
     * MusicService.paths.
     */
    static String song(String name) {
        return new File(Environment.getExternalStorageDirectory(), "Music/" + name).getPath();
    }

    /** Starts the main screen and taps the tab with this title; returns that tab's fragment. */
    static <T extends FragmentBase> T openTab(String title, Class<T> type, MainActivity[] started) {
        // The activity goes out through started[0] because the return value is the fragment.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        started[0] = activity;
        // Idling lets the tab strip and first fragment be laid out before the tabs are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The tabs view's first child holds one TextView per tab; each whose text equals the title
        // is clicked.
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (((TextView) strip.getChildAt(i)).getText().toString().equals(title))
                strip.getChildAt(i).performClick();
        }
        // Idles again so the click's page change has run before the fragments are searched.
        shadowOf(Looper.getMainLooper()).idle();
        // Only a fragment of this type with menuVisible set counts as shown; if none is found the
        // test fails with an AssertionError naming the type.
        for (FragmentBase fragment : activity.getSupportFragmentManager().fragments) {
            if (type.isInstance(fragment) && fragment.menuVisible)
                return type.cast(fragment);
        }
        throw new AssertionError("no shown " + type.getSimpleName());
    }

    /**
     * Polls for up to five seconds, idling the main looper and then sleeping 50 ms each round so
     * background loads can post results. It returns quietly on timeout or interrupt, so the
     * caller's assertion afterwards is what fails.
     */
    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean() || System.currentTimeMillis() > end)
                return;
            try { Thread.sleep(50); } catch (InterruptedException e) { return; }
        }
    }

    /**
     * Reads every adapter item through String.valueOf, which for a song row gives its title;
     * before an adapter is set the result is an empty list rather than an error, which lets await
     * poll on its size.
     */
    static List<String> rows(AdapterView<?> list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            rows.add(String.valueOf(list.getAdapter().getItem(i)));
        return rows;
    }

    /** Taps the row at this position in the dialog shown last. */
    static void pick(int position) {
        ((ListDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, position, 0);
    }

    /**
     * Takes the next queued started intent off the shadow, so a second call returns the one after
     * it.
     */
    static Intent nextStarted(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Opens Songs on a new MainActivity, keeps it in main and waits until the four listed songs
     * have loaded.
     */
    SongsFragment songsTab() {
        MainActivity[] started = new MainActivity[1];
        final SongsFragment songs = openTab("Songs", SongsFragment.class, started);
        main = started[0];
        await(() -> rows(songs.listView).size() == 4);
        return songs;
    }

    @Test
    public void songsTabListsFiltersAndPlaysThroughTheService() {
        // Rows come ordered by title, and the view with id trtere stays GONE until something
        // plays.
        SongsFragment songs = songsTab();
        assertEquals(Arrays.asList("Moon", "Rain", "Rainbow", "Sun"), rows(songs.listView));
        assertEquals(View.GONE, main.findViewById(R.id.trtere).getVisibility());

        // The filter ignores case and matches inside titles, leaving only Rainbow.
        songs.searchEditText.setText("BOW");
        assertEquals(Arrays.asList("Rainbow"), rows(songs.listView));
        // Row 0 of the filtered list must map back to Rainbow's path, not to row 0 of the full
        // list, which is Moon.
        songs.listView.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(song("c_rainbow.mp3"), MusicService.paths.get(MusicService.currentIndex));
        assertEquals(View.VISIBLE, main.findViewById(R.id.trtere).getVisibility());
    }

    @Test
    public void songsLongPressPlayOpensNowPlayingOnThatSong() {
        SongsFragment songs = songsTab();
        // With the list filtered to Sun, long-press on row 0 and pick(0) from its menu start
        // NowPlaying; the intent's position must index Sun within songsNames.
        songs.searchEditText.setText("sun");
        songs.listView.getOnItemLongClickListener().onItemLongClick(songs.listView, null, 0, 0);
        pick(0);

        Intent intent = nextStarted(main);
        assertEquals(NowPlaying.class.getName(), intent.getComponent().getClassName());
        assertEquals("Sun", intent.getStringArrayListExtra("songsNames").get(intent.getIntExtra("position", -1)));
    }

    @Test
    public void deletedSongLeavesTheListAndLaterRowsStillPlayTheirSongs() throws Exception {
        // A real file at Rain's path lets the test check that deleting removes it from disk.
        File rain = new File(song("b_rain.mp3"));
        rain.getParentFile().mkdirs();
        rain.createNewFile();
        SongsFragment songs = songsTab();
        // Row 1 is Rain; menu row 3 asks for deletion, which happens only once the ConfirmDialog's
        // button is clicked.
        songs.listView.getOnItemLongClickListener().onItemLongClick(songs.listView, null, 1, 0);
        pick(3);
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();

        assertFalse(rain.exists());
        // After the delete, row 1 is Rainbow, so the fragment's paths must have shrunk in step
        // with its titles or the deleted Rain's path would play.
        assertEquals(Arrays.asList("Moon", "Rainbow", "Sun"), rows(songs.listView));
        songs.listView.performItemClick(null, 1, 0);
        assertEquals(song("c_rainbow.mp3"), MusicService.paths.get(MusicService.currentIndex));
    }

    /** Rows that share a title keep their own songs, also while filtered. */
    @Test
    public void sameTitleRowsPlayAndRingTheirOwnSongs() {
        // A second Rain on its own path makes two rows with equal titles, so a lookup by title
        // could not tell them apart.
        store.addSong("Rain", "Cy", "Arc", song("f_rain.mp3"), 500);
        MainActivity[] started = new MainActivity[1];
        final SongsFragment songs = openTab("Songs", SongsFragment.class, started);
        await(() -> rows(songs.listView).size() == 5);
        songs.searchEditText.setText("rain");
        // Filtering on "rain" keeps both Rain rows and Rainbow.
        assertEquals(Arrays.asList("Rain", "Rain", "Rainbow"), rows(songs.listView));
        songs.listView.performItemClick(null, 0, 0);
        String first = MusicService.paths.get(MusicService.currentIndex);
        songs.listView.performItemClick(null, 1, 0);
        String second = MusicService.paths.get(MusicService.currentIndex);
        // Each Rain row must play its own path.
        assertNotEquals(first, second);

        // Menu row 2 sets the ringtone; the expected URI ends in the id found at the same index as
        // the second row's path in songPaths, so the ringtone must follow the row, not the title.
        songs.listView.getOnItemLongClickListener().onItemLongClick(songs.listView, null, 1, 0);
        pick(2);
        assertEquals(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songs.songIds.get(songs.songPaths.indexOf(second))),
                RingtoneManager.getActualDefaultRingtoneUri(started[0], RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void songsMenuAddsToAPlaylistInTheOrderChosen() {
        // addPlaylist returns the new playlist's id, used below to read its members.
        long mix = store.addPlaylist("Mix");
        SongsFragment songs = songsTab();
        // Moon, then Rain, whose id is lower.
        for (int row : new int[]{0, 1}) {
            // Each pass long-presses the row, picks menu row 1, waits for the playlist chooser's
            // ids to load (Mix is the only one) and picks Mix.
            songs.listView.getOnItemLongClickListener().onItemLongClick(songs.listView, null, row, 0);
            pick(1);
            await(() -> songs.playlistIds.size() == 1);
            pick(0);
        }
        // A null order reads members in play order, which follows the order added, not song id.
        assertEquals(Arrays.asList("Moon", "Rain"), PlaylistsTest.members(mix, "title", null));
    }

    @Test
    public void searchMenuItemShowsAndHidesTheSearchBar() {
        SongsFragment songs = songsTab();
        // The options item toggles the search bar's visibility each time it is clicked.
        shadowOf(main).clickMenuItem(R.id.options);
        assertEquals(View.VISIBLE, songs.searchLayout.getVisibility());
        shadowOf(main).clickMenuItem(R.id.options);
        assertEquals(View.GONE, songs.searchLayout.getVisibility());
    }

    /** Each of the five sort choices reorders the list by its column. */
    @Test
    public void sortDialogReordersFiveWays() {
        final SongsFragment songs = songsTab();
        // Choice 0 sorts by path ascending, 1 by artist and 2 by album descending, 3 by the last
        // addSong argument descending (4000, 3000, 2000, 1500), and 4 in the reverse of the order
        // added, e.g. Moon was added last and comes first.
        sort(songs, 0, songs.songPaths, song("a_sun.mp3"), song("b_rain.mp3"), song("c_rainbow.mp3"), song("d_moon.mp3"));
        sort(songs, 1, songs.songArtists, "Cy", "Bea", "Al", "Al");
        sort(songs, 2, songs.songAlbums, "Night", "Night", "Day", "Arc");
        sort(songs, 3, songs.songTitles, "Rainbow", "Sun", "Rain", "Moon");
        sort(songs, 4, songs.songTitles, "Moon", "Rainbow", "Rain", "Sun");
    }

    /**
     * Taps the sort label, picks a choice and waits until the column matches. The column list is
     * captured before the sort, so this relies on the fragment reordering that same list object in
     * place; the rows must then follow songTitles in the same order.
     */
    static void sort(final SongsFragment songs, int choice, final List<String> column, String... want) {
        songs.sortTextView.performClick();
        pick(choice);
        await(() -> column.equals(Arrays.asList(want)));
        assertEquals(Arrays.asList(want), column);
        assertEquals(songs.songTitles, rows(songs.listView));
    }

    @Test
    public void albumsTabOpensTheAlbumWhoseSongTapPlays() {
        MainActivity[] started = new MainActivity[1];
        final AlbumsFragment albums = openTab("Albums", AlbumsFragment.class, started);
        // Three albums come back sorted by name, with Night counted once though three songs share
        // it.
        await(() -> rows(albums.gridView).size() == 3);
        assertEquals(Arrays.asList("Arc", "Day", "Night"), rows(albums.gridView));
        // Cell 2 is Night, and the intent it starts names its artist, Al.
        albums.gridView.performItemClick(null, 2, 0);

        Intent open = nextStarted(started[0]);
        assertEquals("Al", open.getStringExtra("artistName"));
        // The detail screen is built from that very intent and lists Night's two .mp3 songs by
        // title.
        AlbumDetailActivity screen = Robolectric.buildActivity(AlbumDetailActivity.class, open).setup().get();
        assertEquals(Arrays.asList("Moon", "Rain"), rows(screen.songList));
        // Tapping row 1, Rain, hands NowPlaying the album's paths in row order and position 1.
        screen.songList.performItemClick(null, 1, 0);

        Intent play = nextStarted(screen);
        assertEquals(NowPlaying.class.getName(), play.getComponent().getClassName());
        assertEquals(Arrays.asList(song("d_moon.mp3"), song("b_rain.mp3")), play.getStringArrayListExtra("songsPath"));
        assertEquals(1, play.getIntExtra("position", -1));
    }

    @Test
    public void artistsTabTapPlaysThatArtistsSongs() {
        MainActivity[] started = new MainActivity[1];
        final ArtistsFragment artists = openTab("Artists", ArtistsFragment.class, started);
        // Artists are listed by name, each once however many songs they have.
        await(() -> rows(artists.listView).size() == 3);
        assertEquals(Arrays.asList("Al", "Bea", "Cy"), rows(artists.listView));
        // Row 0 is Al, whose queue holds Moon and Rain but not Noise; the artist list lines up
        // with the names.
        artists.listView.performItemClick(null, 0, 0);

        Intent play = nextStarted(started[0]);
        assertEquals(NowPlaying.class.getName(), play.getComponent().getClassName());
        assertEquals(Arrays.asList("Moon", "Rain"), play.getStringArrayListExtra("songsNames"));
        assertEquals(Arrays.asList("Al", "Al"), play.getStringArrayListExtra("songArtist"));
    }
}
