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

/** Jobs 5 and 6: a search result's download button, and the Downloads tab, through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    private MusicServiceStub services;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        services = MusicServiceStub.start();
        MainActivity.observers.clear();
        DownloadFragment.searchQuery = "";
        TrackRepository.instance = null;
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        MediaStoreStub.register();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stop() {
        services.stop();
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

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
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void downloadButtonAsksThenEnqueuesStoresAndSavesArtwork() throws Exception {
        ListView results = activity.findViewById(R.id.list_tracks);
        SearchView search = activity.findViewById(R.id.searchView);
        search.setQuery("paper planes", true);
        waitFor(() -> row(results, "Paper Planes") != null);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));

        row(results, "Paper Planes").findViewById(R.id.btn_download).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, downloads.getRequestCount());

        row(results, "Paper Planes").findViewById(R.id.btn_download).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> downloads.getRequestCount() == 1);
        DownloadManager.Request request = downloads.getRequest(1);
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Soundmusic/Paper Planes.mp3"));
        assertEquals("Paper Planes", shadowOf(request).getTitle().toString());
        Song stored = TrackRepository.get(activity).find(stored("Paper Planes"));
        assertTrue(stored.downloaded);
        assertEquals(new File(MainActivity.musicDir, "Paper Planes.mp3").getPath(), stored.url);
        assertTrue(new File(MainActivity.musicDir, "avatar_Paper Planes.png").length() > 0);
        assertTrue(new File(MainActivity.musicDir, "artwork_Paper Planes.png").length() > 0);

        // Once the file has arrived, a second download only says so.
        new File(MainActivity.musicDir, "Paper Planes.mp3").createNewFile();
        row(results, "Paper Planes").findViewById(R.id.btn_download).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.getString(R.string.info_download_exits).equals(toast()));
        assertEquals(1, downloads.getRequestCount());

        // Offline, a message and no dialog.
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        row(results, "Paper Planes").findViewById(R.id.btn_download).performClick();
        assertEquals(activity.getString(R.string.info_server_error), toast());
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
    }

    private static Song stored(String title) {
        Song song = new Song();
        song.title = title;
        return song;
    }

    @Test
    public void downloadsTabMergesFilesSearchesPlaysDeletesAndOpensMenu() throws Exception {
        Song song = stored("Ocean Eyes");
        song.artist = "Sam Tide";
        song.source = "sound_cloud";
        song.downloaded = true;
        song.url = new File(MainActivity.musicDir, "Ocean Eyes.mp3").getPath();
        TrackRepository.get(activity).add(song);
        new File(song.url).createNewFile();
        File local = new File(MainActivity.musicDir, "Home Tape.mp3");
        local.createNewFile();
        File avatar = new File(MainActivity.musicDir, "avatar_Home Tape.png");
        avatar.createNewFile();

        ArrayList<View> tabs = new ArrayList<>();
        activity.findViewById(R.id.tabs).findViewsWithText(tabs, "Downloads", View.FIND_VIEWS_WITH_TEXT);
        tabs.get(0).performClick();
        ListView list = activity.findViewById(R.id.my_recycler_view);
        try { waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 && list.getChildCount() == 2); } catch (AssertionError e) {
            System.out.println("DBG adapter=" + list.getAdapter() + " children=" + list.getChildCount());
            if (list.getAdapter() != null) for (int i = 0; i < list.getAdapter().getCount(); i++) System.out.println("DBG " + ((Song) list.getAdapter().getItem(i)).title);
            for (Song x : TrackRepository.get(activity).getAll()) System.out.println("DBG repo " + x.title);
            throw e; }
        assertEquals("Home Tape", ((Song) list.getAdapter().getItem(1)).title);
        assertTrue(((Song) list.getAdapter().getItem(1)).local);

        SearchView search = activity.findViewById(R.id.searchView_download);
        search.setQuery("ocean", false);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
        row(list, "Ocean Eyes").performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.trtere).getVisibility());
        assertEquals("Ocean Eyes", ((TextView) activity.findViewById(R.id.songname)).getText().toString());
        assertEquals(song.url, MusicService.paths.get(MusicService.currentIndex));

        row(list, "Ocean Eyes").findViewById(R.id.btn_more).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ListDialog);

        search.setQuery("", false);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
        row(list, "Home Tape").findViewById(R.id.btn_delete).performClick();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertFalse(local.exists() || avatar.exists());
        assertNull(TrackRepository.get(activity).find(stored("Home Tape")));
    }
}
