/*
 * Checks the playlist screens against the media store stub: the Playlists tab, the songs of one
 * playlist with their long-press menu, and the edit screen that removes checked rows or adds songs
 * chosen on ChooseSongsActivity. Each test starts with four songs and two playlists, Road holding
 * Sun, Noise and Rain in that order, and reads playlist members back from the content resolver to
 * compare with what the screens show. It borrows LibraryTest's helpers for opening tabs, polling,
 * reading rows and tapping dialog rows.
 */
package app.music;

import static app.music.LibraryTest.await;
import static app.music.LibraryTest.nextStarted;
import static app.music.LibraryTest.pick;
import static app.music.LibraryTest.rows;
import static app.music.LibraryTest.song;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import app.launch.MainActivity;
import app.stubs.MediaStoreStub;

import com.skylarapps.music.player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Playlists tab, a playlist's songs, and the edit screen with "choose from songs". */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {
    MediaStoreStub store;
    /**
     * Store ids of the songs and playlists added in setUp.
     */
    long sun, rain, moon, road, chill;

    @Before
    public void setUp() {
        store = MediaStoreStub.register();
        sun = store.addSong("Sun", "Bea", "Day", song("a_sun.mp3"), 3000);
        rain = store.addSong("Rain", "Al", "Night", song("b_rain.mp3"), 2000);
        long noise = store.addSong("Noise", "Al", "Night", song("e_noise.wav"), 1000);
        moon = store.addSong("Moon", "Al", "Night", song("d_moon.mp3"), 1500);
        road = store.addPlaylist("Road");
        chill = store.addPlaylist("Chill");
        // Members are added one by one, so Road's play order is Sun, Noise, Rain; song and
        // playlist ids are passed as strings.
        for (long id : new long[]{sun, noise, rain})
            SongsFragment.addToPlaylist(RuntimeEnvironment.getApplication().getContentResolver(), "" + id, "" + road);
    }

    /**
     * Member titles sorted by title, e.g. Road from setUp gives Noise, Rain, Sun.
     */
    static List<String> members(long playlist) {
        return members(playlist, "title", "title");
    }

    /** The column of the playlist's members, in this order or, when null, in play order. */
    static List<String> members(long playlist, String column, String order) {
        List<String> titles = new ArrayList<>();
        // Queries the external members table of that playlist for the one column and reads it from
        // each row as a string.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlist), new String[]{column}, null, null, order);
        while (c.moveToNext())
            titles.add(c.getString(0));
        c.close();
        return titles;
    }

    /** Opens the Playlists tab and taps (or long-presses) the playlist at this row. */
    static Intent openPlaylist(int row, boolean longPress) {
        MainActivity[] started = new MainActivity[1];
        final PlaylistsFragment tab = LibraryTest.openTab("Playlists", PlaylistsFragment.class, started);
        // Waits for both playlists; as the first test asserts, row 1 is Road.
        await(() -> tab.listView.getCount() == 2);
        if (longPress)
            tab.listView.getOnItemLongClickListener().onItemLongClick(tab.listView, null, row, 0);
        else
            tab.listView.performItemClick(null, row, 0);
        // Returns the intent the tap started, read off the new MainActivity.
        return nextStarted(started[0]);
    }

    @Test
    public void playlistTapListsItsSongsWhichPlayAndCanBeRemoved() {
        Intent open = openPlaylist(1, false);
        // The screen lists Road in play order without Noise, the .wav member, which still stays in
        // the playlist.
        assertEquals("" + road, open.getStringExtra("PLAYLIST_ID"));
        PlaylistSongsActivity screen = Robolectric.buildActivity(PlaylistSongsActivity.class, open).setup().get();
        assertEquals(Arrays.asList("Sun", "Rain"), rows(screen.songList));

        screen.songList.performItemClick(null, 1, 0);
        Intent play = nextStarted(screen);
        assertEquals(NowPlaying.class.getName(), play.getComponent().getClassName());
        // Row 1, Rain, starts NowPlaying at position 1.
        assertEquals(1, play.getIntExtra("position", -1));

        screen.songList.getOnItemLongClickListener().onItemLongClick(screen.songList, null, 0, 0);
        // Menu row 5 removes the song from the playlist: only Sun goes, and Noise and Rain stay.
        pick(5);
        assertEquals(Arrays.asList("Rain"), rows(screen.songList));
        assertEquals(Arrays.asList("Noise", "Rain"), members(road));
    }

    @Test
    public void playlistSongMenuAddsThatSongLastAndSetsItsRingtone() {
        // Adds Moon last, so Road's rows read Sun, Rain, Moon.
        SongsFragment.addToPlaylist(RuntimeEnvironment.getApplication().getContentResolver(), "" + moon, "" + road);
        PlaylistSongsActivity screen = Robolectric.buildActivity(PlaylistSongsActivity.class,
                new Intent().putExtra("PLAYLIST_ID", "" + road)).setup().get();
        // Moon, then Rain, whose id is lower, go to Chill in that order.
        for (int row : new int[]{2, 1}) {
            // Each pass picks menu row 1, waits until both playlist ids have loaded, then picks
            // row 0, which is Chill.
            screen.songList.getOnItemLongClickListener().onItemLongClick(screen.songList, null, row, 0);
            pick(1);
            await(() -> screen.playlistIds.size() == 2);
            pick(0);
        }
        PlaylistSongsActivity chillScreen = Robolectric.buildActivity(PlaylistSongsActivity.class,
                new Intent().putExtra("PLAYLIST_ID", "" + chill)).setup().get();
        // Chill lists them in the order added, not by id.
        assertEquals(Arrays.asList("Moon", "Rain"), rows(chillScreen.songList));

        screen.songList.getOnItemLongClickListener().onItemLongClick(screen.songList, null, 1, 0);
        // Menu row 2 on Rain sets the phone's ringtone to Rain's media URI.
        pick(2);
        assertEquals(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "" + rain),
                RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void deletedPlaylistSongLeavesTheListAndLaterRowsPlayTheirSongs() {
        PlaylistSongsActivity screen = Robolectric.buildActivity(PlaylistSongsActivity.class,
                new Intent().putExtra("PLAYLIST_ID", "" + road)).setup().get();
        // After menu row 3 deletes Sun, row 0 must play only Rain's path, so the screen's paths
        // shrink with its rows.
        screen.songList.getOnItemLongClickListener().onItemLongClick(screen.songList, null, 0, 0);
        pick(3);
        screen.songList.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList(song("b_rain.mp3")), nextStarted(screen).getStringArrayListExtra("songsPath"));
    }

    @Test
    public void editScreenRemovesCheckedSongsAndChoosesNewOnes() {
        // A long-press on a playlist opens the edit screen instead of its songs.
        Intent open = openPlaylist(1, true);
        assertEquals(EditPlaylistActivity.class.getName(), open.getComponent().getClassName());
        EditPlaylistActivity edit = Robolectric.buildActivity(EditPlaylistActivity.class, open).setup().get();
        assertEquals(Arrays.asList("Sun", "Rain"), rows(edit.songListView));
        // Checking Sun and choosing the delete item removes it from Road and closes the screen.
        edit.songListView.setItemChecked(0, true);
        shadowOf(edit).clickMenuItem(R.id.deleteItem);
        assertEquals(Arrays.asList("Noise", "Rain"), members(road));
        assertTrue(edit.isFinishing());

        // A new edit screen is built from the same intent.
        edit = Robolectric.buildActivity(EditPlaylistActivity.class, open).setup().get();
        edit.chooseSongsBar.performClick();
        // The chooser is started for a result; its intent is replayed to build it.
        Intent choose = shadowOf(edit).getNextStartedActivityForResult().intent;
        ChooseSongsActivity chooser = Robolectric.buildActivity(ChooseSongsActivity.class, choose).setup().get();
        // The chooser lists every .mp3 song by title, including Rain, which Road already holds.
        assertEquals(Arrays.asList("Moon", "Rain", "Sun"), rows(chooser.songListView));
        // Checking Moon and Sun and tapping the add bar adds both to Road, sets result code 1 and
        // finishes.
        chooser.songListView.setItemChecked(0, true);
        chooser.songListView.setItemChecked(2, true);
        chooser.findViewById(R.id.addSongsBar).performClick();

        assertEquals(Arrays.asList("Moon", "Noise", "Rain", "Sun"), members(road));
        assertEquals(1, shadowOf(chooser).getResultCode());
        assertTrue(chooser.isFinishing());
        // Handing that result back finishes the edit screen too.
        shadowOf(edit).receiveResult(choose, 1, null);
        assertTrue(edit.isFinishing());
    }

    /** Of two equal titles, the row left checked is the one removed. */
    @Test
    public void editScreenRemovesOnlyTheRowLeftChecked() {
        // A second Sun on its own path; Chill gets the original first, then the copy.
        long sunCopy = store.addSong("Sun", "Cy", "Arc", song("f_sun.mp3"), 500);
        for (long id : new long[]{sun, sunCopy})
            SongsFragment.addToPlaylist(RuntimeEnvironment.getApplication().getContentResolver(), "" + id, "" + chill);
        EditPlaylistActivity edit = Robolectric.buildActivity(EditPlaylistActivity.class,
                new Intent().putExtra("PLAYLIST_ID", "" + chill)).setup().get();
        // Row 0 is checked then unchecked, so only row 1, the copy, is left checked.
        edit.songListView.setItemChecked(0, true);
        edit.songListView.setItemChecked(0, false);
        edit.songListView.setItemChecked(1, true);
        shadowOf(edit).clickMenuItem(R.id.deleteItem);
        // Reading paths in play order shows that only the original Sun remains.
        assertEquals(Arrays.asList(song("a_sun.mp3")), members(chill, "_data", null));
    }
}
