/*
 * Robolectric tests that drive downloading and the Downloads tab through a full MainActivity, with
 * MusicServiceStub started and MediaStoreStub registered before each test. The first test
 * searches, taps a result's download button and follows the confirm dialog into a DownloadManager
 * request, a TrackRepository entry and two saved images, then covers the already-downloaded,
 * offline and empty-url paths. The second seeds the music folder with files, lets the tab merge
 * them with a stored song, then searches, plays, opens the song menu and deletes. Static state is
 * reset in start and stop because it outlives a single test.
 */
package app.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.skylarapps.music.player.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import app.launch.MainActivity;
import app.stubs.MediaStoreStub;
import app.stubs.MusicServiceStub;

/** A search result's download button, and the Downloads tab, through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * Started before each test and stopped after it; the activity is built inside each test, after
     * this setup.
     */
    private MusicServiceStub services;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // MainActivity.observers, MusicService.titles, DownloadFragment.searchQuery and
        // TrackRepository.instance are static, so they are reset here or one test's state would
        // carry into the next.
        services = MusicServiceStub.start();
        MainActivity.observers.clear();
        MusicService.titles = null;
        DownloadFragment.searchQuery = "";
        TrackRepository.instance = null;
        // Every data source the media player opens reports a 10000 ms duration and no preparation
        // delay, so tapping a song can start playback under test.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        MediaStoreStub.register();
    }

    @After
    public void stop() {
        services.stop();
        DownloadFragment.searchQuery = "";
    }

    /**
     * Polls up to 150 times, moving the main looper clock 50 ms and sleeping 50 ms each round,
     * about 7.5 s, so background work and its posted UI updates can land; the final assert fails
     * the test on a timeout.
     */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Returns the laid-out child whose tv_title reads title, or null; only rows built as children
     * are searched, so callers wait until the list has created them.
     */
    private static View row(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.tv_title)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private String toast() {
        // Idles first so a toast posted from a callback has been shown before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void downloadButtonAsksThenEnqueuesStoresAndSavesArtwork() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView results = activity.findViewById(R.id.list_tracks);
        SearchView search = activity.findViewById(R.id.searchView);
        // Waits for the results list to get an adapter before searching, then for a Paper Planes
        // row to appear.
        waitFor(() -> results.getAdapter() != null);
        search.setQuery("paper planes", true);
        waitFor(() -> row(results, "Paper Planes") != null);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));

        row(results, "Paper Planes").findViewById(R.id.btn_download).performClick();
        // The negative button cancels; after a short sleep and an idle, no download request may
        // exist.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, downloads.getRequestCount());

        row(results, "Paper Planes").findViewById(R.id.btn_download).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> downloads.getRequestCount() == 1);
        // activity.downloadId holds the enqueued request's id; the request must save to
        // Soundmusic/Paper Planes.mp3, carry the title and fetch a URL ending in .mp3.
        DownloadManager.Request request = downloads.getRequest(activity.downloadId);
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Soundmusic/Paper Planes.mp3"));
        assertEquals("Paper Planes", shadowOf(request).getTitle().toString());
        assertTrue(shadowOf(request).getUri().getPath().endsWith(".mp3"));
        // A Song with only its title set is enough for find to return the stored entry, which must
        // be marked downloaded and point at the local mp3.
        Song stored = TrackRepository.get(activity).find(stored("Paper Planes"));
        assertTrue(stored.downloaded);
        assertEquals(new File(MainActivity.musicDir, "Paper Planes.mp3").getPath(), stored.url);
        // Both the avatar_ and the artwork_ image are written beside the mp3 and must be
        // non-empty.
        assertTrue(new File(MainActivity.musicDir, "avatar_Paper Planes.png").length() > 0);
        assertTrue(new File(MainActivity.musicDir, "artwork_Paper Planes.png").length() > 0);

        // Once the file has arrived, a second download only says so.
        new File(MainActivity.musicDir, "Paper Planes.mp3").createNewFile();
        row(results, "Paper Planes").findViewById(R.id.btn_download).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Once the file exists, confirming shows the info_download_exits toast, and the count
        // stays at 1, so no second request was enqueued.
        waitFor(() -> activity.getString(R.string.info_download_exits).equals(toast()));
        assertEquals(1, downloads.getRequestCount());

        // Offline, a message and no dialog.
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        // A null active network makes the app see no connection, so the button shows the server
        // error toast.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        row(results, "Paper Planes").findViewById(R.id.btn_download).performClick();
        assertEquals(activity.getString(R.string.info_server_error), toast());
        // The same alert dialog as before is still the latest, so the offline tap opened none.
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());

        // A song without a stream address leaves no progress dialog up.
        Song empty = stored("Empty");
        // An empty url is the case checked: downloadSong is called directly and must not leave
        // progressDialog showing.
        empty.url = "";
        activity.downloadSong(empty);
        assertFalse(activity.progressDialog.isShowing());
    }

    /**
     * Builds a Song with only its title, used both as a lookup key for TrackRepository.find and as
     * a fresh song.
     */
    private static Song stored(String title) {
        Song song = new Song();
        song.title = title;
        return song;
    }

    @Test
    public void downloadsTabMergesFilesSearchesPlaysDeletesAndOpensMenu() throws Exception {
        File music = new File(Environment.getExternalStorageDirectory(), "Soundmusic");
        music.mkdirs();
        File local = new File(music, "Home Tape.mp3");
        // Three mp3 files and one text file; together with Ocean Eyes below, the tab must list
        // four rows, so notes.txt is left out.
        for (String name : new String[] {"Home Tape.mp3", "Road Trip.mp3", "Old Radio.mp3", "notes.txt"}) {
            new File(music, name).createNewFile();
        }
        File avatar = new File(music, "avatar_Home Tape.png");
        // An avatar image beside Home Tape, which deleting that song must remove as well.
        avatar.createNewFile();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Song song = stored("Ocean Eyes");
        song.artist = "Sam Tide";
        song.source = "sound_cloud";
        song.downloaded = true;
        song.url = new File(music, "Ocean Eyes.mp3").getPath();
        new File(song.url).createNewFile();
        // Ocean Eyes is both an mp3 in the folder and a stored downloaded entry, yet the merged
        // list must show it once.
        TrackRepository.get(activity).add(song);

        ArrayList<View> tabs = new ArrayList<>();
        // The tab has no id used here, so it is found by its visible text.
        activity.findViewById(R.id.tabs).findViewsWithText(tabs, "Downloads", View.FIND_VIEWS_WITH_TEXT);
        tabs.get(0).performClick();
        ListView list = activity.findViewById(R.id.my_recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4 && list.getChildCount() == 4);
        // Home Tape, known only as a file, gets a repository entry flagged local, and the
        // repository then holds four songs.
        assertTrue(row(list, "Home Tape") != null && TrackRepository.get(activity).find(stored("Home Tape")).local);
        assertEquals(4, TrackRepository.get(activity).getAll().size());

        SearchView search = activity.findViewById(R.id.searchView_download);
        // Sets the query without submitting; lowercase ocean must still match Ocean Eyes, leaving
        // one row.
        search.setQuery("ocean", false);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
        // Tapping the row shows the trtere view with the song name, and the service's current path
        // is the song's file.
        row(list, "Ocean Eyes").performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.trtere).getVisibility());
        assertEquals("Ocean Eyes", ((TextView) activity.findViewById(R.id.songname)).getText().toString());
        assertEquals(song.url, MusicService.paths.get(MusicService.currentIndex));

        // The more button opens the song menu as a ListDialog.
        row(list, "Ocean Eyes").findViewById(R.id.btn_more).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ListDialog);

        // Clearing the query brings back all four rows.
        search.setQuery("", false);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4 && row(list, "Home Tape") != null);
        // Deleting removes the row, the mp3 and its avatar file, and the repository entry.
        row(list, "Home Tape").findViewById(R.id.btn_delete).performClick();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertFalse(local.exists() || avatar.exists());
        assertNull(TrackRepository.get(activity).find(stored("Home Tape")));
    }
}
