/*
 * Robolectric tests that start MainActivity and check its tab sets, back handling, and how tab
 * taps and swipes move the pager. setUp resets shared static state before each test: the music
 * service stub is started by the first test to run, the media store stub is registered again,
 * MusicService.titles is cleared and MainActivity.observers emptied. start lets the main looper
 * and background threads run after setup; settle, waitFor, swipe and assertShown then drive the
 * pager and check that its current item, scroll offset and selected tab agree.
 */
package app.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.skylarapps.music.player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.music.MusicService;
import app.music.Song;
import app.music.TransitionPager;
import app.stubs.MediaStoreStub;
import app.stubs.MusicServiceStub;

/** Start in both tab sets, back leaves, and tab taps and swipes. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Static because JUnit makes a new instance for each test; the flag carries over to later
     * tests in this class.
     */
    private static boolean servicesStarted;

    @Before
    public void setUp() throws Exception {
        if (!servicesStarted) {
            MusicServiceStub.start();
            servicesStarted = true;
        }
        MediaStoreStub.register();
        // Reset so static state left by an earlier test cannot leak into this one.
        MusicService.titles = null;
        MainActivity.observers.clear();
    }

    @Test
    public void onlineStartShowsSevenTabsAndBackLeaves() throws Exception {
        MainActivity activity = start();
        assertEquals(Arrays.asList("Search", "Downloads", "Artists", "Songs", "Playlists", "Albums", "Folders"), tabTitles(activity));
        assertEquals(Arrays.asList("SearchFragment", "DownloadFragment", "ArtistsFragment", "SongsFragment",
                "PlaylistsFragment", "AlbumsFragment", "FolderBrowserFragment"), pageClasses(activity));
        // The view with id trtere must be hidden after an online start, as after an offline one.
        assertEquals(View.GONE, activity.findViewById(R.id.trtere).getVisibility());
        // The online start shows no dialog with the welcome title.
        assertNull(welcomeDialog());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // A destroyed activity no longer listens for the player's broadcasts.
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup().destroy();
        // Each receiver still registered with the application is compared by identity with the
        // destroyed activity's playbackReceiver.
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
            assertFalse(wrapper.getBroadcastReceiver() == closed.get().playbackReceiver);
    }

    @Test
    public void offlineStartShowsFiveTabsAndWelcome() throws Exception {
        // Setting the SIM country to us is the only difference from the online test, and it leads
        // to the five-tab set with the welcome dialog.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimCountryIso("us");
        MainActivity activity = start();
        // The offline order starts with Albums, unlike the online order, which starts with Search.
        assertEquals(Arrays.asList("Albums", "Artists", "Songs", "Playlists", "Folders"), tabTitles(activity));
        assertEquals(Arrays.asList("AlbumsFragment", "ArtistsFragment", "SongsFragment", "PlaylistsFragment",
                "FolderBrowserFragment"), pageClasses(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.trtere).getVisibility());
        assertTrue(welcomeDialog().isShowing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tabTapAndSwipeShowPagesCreatedOnce() throws Exception {
        MainActivity activity = start();
        TransitionPager pager = (TransitionPager) activity.findViewById(R.id.pager);
        // The tab strip's first child holds one view per tab, so tab i is getChildAt(i) and its
        // index matches the pager position.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        // Page views are captured now so the last assertion can prove that no page was recreated.
        List<View> pages = children(pager);
        final ListView downloads = (ListView) pages.get(1).findViewById(R.id.my_recycler_view);
        // A new file in the Soundmusic folder of external storage; the Downloads list must show it
        // by its title once that page is shown.
        new File(new File(Environment.getExternalStorageDirectory(), "Soundmusic"), "Fresh Song.mp3").createNewFile();

        // A tap on Downloads shows its page; the fragment, told it shows, reloads its list.
        tabs.getChildAt(1).performClick();
        settle();
        assertShown(pager, tabs, 1);
        // waitFor polls because the list may fill only after several looper rounds, not at once
        // after the tap.
        waitFor(() -> listed(downloads, "Fresh Song"));

        // Swipes right to left move on to Artists, then Songs, whose menu shows only on its page.
        swipe(pager);
        assertShown(pager, tabs, 2);
        // Artists shows no options item; the assertion below shows it on Songs.
        assertNull(activity.toolbar.getMenu().findItem(R.id.options));
        swipe(pager);
        assertShown(pager, tabs, 3);
        assertNotNull(activity.toolbar.getMenu().findItem(R.id.options));
        // A tap on the last tab, Folders at index 6, jumps over several pages at once.
        tabs.getChildAt(6).performClick();
        settle();
        assertShown(pager, tabs, 6);
        assertNull(activity.toolbar.getMenu().findItem(R.id.options));
        // View does not override equals, so an equal list means the very same page views in the
        // same order.
        assertEquals(pages, children(pager));
    }

    /**
     * Items are read as Song; a list with no adapter yet counts as not listing the title.
     */
    private static boolean listed(ListView list, String title) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (title.equals(((Song) list.getAdapter().getItem(i)).title)) {
                return true;
            }
        }
        return false;
    }

    private static MainActivity start() throws Exception {
        // setup runs the activity through create, start and resume; the ten rounds of settle and a
        // 50 ms sleep then give the looper about 5 seconds of idled time and other threads about
        // half a second.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 10; i++) {
            settle();
            Thread.sleep(50);
        }
        return activity;
    }

    private static void settle() {
        // Moves the paused main looper's clock on by 500 ms and runs every task due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds; the final assertTrue reports the failure if the condition still does
        // not hold.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            settle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void assertShown(TransitionPager pager, ViewGroup tabs, int page) {
        // For page 2 on a pager 480 pixels wide, the scroll must be exactly 960, so a pager left
        // mid-scroll fails even when currentItem is right.
        assertEquals(page, pager.currentItem);
        assertEquals(page * pager.getWidth(), pager.getScrollX());
        for (int i = 0; i < tabs.getChildCount(); i++) {
            assertEquals(i == page, tabs.getChildAt(i).isSelected());
        }
    }

    /** A quick drag from right to left across the middle of the pager. */
    private static void swipe(View pager) {
        long down = SystemClock.uptimeMillis();
        int width = pager.getWidth(), y = pager.getHeight() / 2;
        // Down at 80% of the width, five moves 10 ms apart that step left by 10% each to 30%, then
        // up at 30%: a drag across half the width in 60 ms, which the test expects to move exactly
        // one page.
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, width * 0.8f, y, 0));
        for (int i = 1; i <= 5; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, width * (0.8f - 0.1f * i), y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, width * 0.3f, y, 0));
        settle();
    }

    private static List<String> tabTitles(MainActivity activity) {
        ArrayList<String> titles = new ArrayList<String>();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        for (View tab : children(tabs)) {
            // Each tab view is a TextView whose text is the tab title.
            titles.add(((android.widget.TextView) tab).getText().toString());
        }
        return titles;
    }

    /** The fragment of each page, as the pager's adapter hands it out again. */
    private static List<String> pageClasses(MainActivity activity) {
        ArrayList<String> names = new ArrayList<String>();
        TransitionPager pager = activity.pager;
        for (int i = 0; i < pager.adapter.getCount(); i++) {
            // instantiateItem is asked again for every position, and only the simple class name of
            // what it returns is compared.
            names.add(pager.adapter.instantiateItem(pager, i).getClass().getSimpleName());
        }
        return names;
    }

    private static List<View> children(ViewGroup group) {
        ArrayList<View> views = new ArrayList<View>();
        for (int i = 0; i < group.getChildCount(); i++) {
            views.add(group.getChildAt(i));
        }
        return views;
    }

    private static Dialog welcomeDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Matched by title because ShadowDialog lists every dialog shown during the test.
            if ("Welcome to MP3 Player".equals(String.valueOf(shadowOf(dialog).getTitle()))) {
                return dialog;
            }
        }
        return null;
    }
}
