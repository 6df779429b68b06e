/*
 * Drives searches through MainActivity's Search tab under Robolectric against MusicServiceStub,
 * which is started before and stopped after each test, and also calls TrackStore directly to check
 * its merging and paging. The helpers startApp, search and waitFor advance the main looper and
 * sleep in turns so that background loads can finish, and adapter unwraps the list's wrapper to
 * reach its TrackAdapter. Every check of a finished search rests on a new adapter object being put
 * in place.
 */
package app.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import app.launch.MainActivity;
import app.stubs.MediaStoreStub;
import app.stubs.MusicServiceStub;

/**
 * Online search, through MainActivity's Search tab against the music-service stand-in
 * (stubs/host/catalog.tsv), and TrackStore's merge and paging rules.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private MusicServiceStub services;
    private MainActivity activity;
    private SearchView searchView;
    private ListView list;

    @Before
    public void startServices() throws Exception {
        services = MusicServiceStub.start();
        // These statics and the observer list outlive each activity in the same process, so a
        // previous test's tracks or append mode would carry over without this reset.
        SearchFragment.currentTracks = null;
        SearchFragment.appendMode = null;
        MainActivity.observers.clear();
    }

    @After
    public void stopServices() {
        services.stop();
    }

    /** Starts the app on the Search tab and waits for its first load (the empty last query). */
    private void startApp() throws Exception {
        // A fresh, empty media store is registered for every app start.
        MediaStoreStub.register();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        searchView = activity.findViewById(R.id.searchView);
        list = activity.findViewById(R.id.list_tracks);
        // setup() can return before the first background load ends, so the test waits until the
        // list has an adapter.
        waitFor(() -> list.getAdapter() != null);
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 150 rounds of 50 ms, about 7.5 seconds in all: idleFor advances the looper clock
        // to run posted tasks, and the real sleep gives worker threads time to answer.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // Fails the test when the condition is still false after the last round.
        assertTrue(condition.getAsBoolean());
    }

    private TrackAdapter adapter() {
        // The list wraps its TrackAdapter in a HeaderViewListAdapter because it has header or
        // footer views, so the real adapter has to be unwrapped.
        return (TrackAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Submits a query through the search view and waits for the list it puts in place. */
    private void search(String query) throws Exception {
        // Each finished search puts a new adapter in place, so a change of identity, not of
        // content, marks the end of the load.
        TrackAdapter before = adapter();
        searchView.setQuery(query, true);
        waitFor(() -> adapter() != before);
    }

    private ArrayList<String> titles() {
        ArrayList<String> titles = new ArrayList<>();
        for (Song song : adapter().items) {
            titles.add(song.title);
        }
        return titles;
    }

    private String footerLabel() {
        return ((TextView) activity.findViewById(R.id.tv_loading)).getText().toString();
    }

    @Test
    public void queryListsAllSourcesPagesToTheEndAndComesBackAsSuggestion() throws Exception {
        startApp();
        search("night");
        // sound_cloud, pleer and youtube in turn; pleer's "Night Call" by a blacklisted artist is left out.
        ArrayList<String> titles = titles();
        // TrackStore merges 13 tracks for "night" (see the order checked in the last test);
        // leaving out the one blacklisted pleer track gives 12.
        assertEquals(12, titles.size());
        assertEquals("Night Drive", titles.get(0));
        assertEquals("Night Bus", titles.get(1));
        assertEquals("Night Sky Live", titles.get(2));
        assertFalse(titles.contains("Night Call"));
        // Waits until the first three rows show downloaded artwork, that is a BitmapDrawable whose
        // bitmap differs from the music_note placeholder.
        waitFor(() -> {
            for (int row = 0; row < 3; row++) {
                ImageView art = list.getChildAt(row).findViewById(R.id.iv_artwork);
                if (!(art.getDrawable() instanceof BitmapDrawable) || ((BitmapDrawable) art.getDrawable()).getBitmap()
                        .sameAs(((BitmapDrawable) activity.getDrawable(R.drawable.music_note)).getBitmap()))
                    return false;
            }
            return true;
        });
        View third = list.getChildAt(2);
        assertEquals("Night Sky Live", ((TextView) third.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Ana Reyes", ((TextView) third.findViewById(R.id.tv_artist)).getText().toString());
        assertEquals("youtube", adapter().items.get(2).source);
        // A youtube song arrives without a url of its own.
        assertEquals(null, adapter().items.get(2).url);

        // Scrolling until the footer shows appends the next page, then the end of the results shows.
        list.setSelection(list.getCount() - list.getChildCount());
        // Bringing the last rows into view reaches the footer, which loads the next page: 12 plus
        // the 3 tracks of the store's second page gives 15.
        waitFor(() -> adapter().items.size() == 15);
        assertEquals("Night Owl Blues", adapter().items.get(12).title);
        // A new search whose list ends where the old first page did still pages, and only its new
        // page waits to join the player's queue.
        search("night");
        // Paging works again because a new search sets TrackStore's and its sources' page and
        // position back to 0.
        list.setSelection(list.getCount() - list.getChildCount());
        waitFor(() -> adapter().items.size() == 15);
        assertEquals(3, SearchFragment.currentTracks.size());
        // Selecting the very last row asks for a third page; every source is exhausted, so the
        // footer reads No More Data and the count stays at 15.
        list.setSelection(list.getCount() - 1);
        waitFor(() -> "No More Data".equals(footerLabel()));
        assertEquals(15, adapter().items.size());

        // Past queries are suggested, newest first; tapping one searches it again.
        search("paper");
        assertEquals(3, adapter().items.size());
        Cursor suggestions = searchView.getSuggestionsAdapter().getCursor();
        // Two queries so far, night and paper; paper is newest, which puts night at position 1.
        assertEquals(2, suggestions.getCount());
        suggestions.moveToPosition(1);
        assertEquals("night", suggestions.getString(1));
        // The search view's text field has a framework id that is not public, so it is looked up
        // by name.
        AutoCompleteTextView text = searchView.findViewById(activity.getResources().getIdentifier("search_src_text", "id", "android"));
        TrackAdapter before = adapter();
        // Calls the suggestion click handler directly with position 1, the night row.
        text.getOnItemClickListener().onItemClick(null, null, 1, 1);
        waitFor(() -> adapter() != before);
        // Twelve again, because the repeated search starts over at the first page.
        assertEquals(12, adapter().items.size());
        assertEquals("night", searchView.getQuery().toString());
    }

    /** A search intent's query alone is searched, not the query saved before it. */
    @Test
    public void searchIntentQueryIsTheOnlySearch() throws Exception {
        // A saved query that startup could search on its own; the assertions below show that it is
        // never requested.
        SearchHistory.saveQuery(RuntimeEnvironment.getApplication(), "paper");
        MediaStoreStub.register();
        final List<String> asked = new CopyOnWriteArrayList<>();
        final ProxySelector proxies = ProxySelector.getDefault();
        // HttpURLConnection asks the default ProxySelector for every URI it opens, so this wrapper
        // records each request and still routes it through the original selector.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                asked.add(uri.toString());
                return proxies.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                proxies.connectFailed(uri, address, e);
            }
        });
        try {
            activity = Robolectric.buildActivity(MainActivity.class,
                    new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "night")).setup().get();
            list = activity.findViewById(R.id.list_tracks);
            waitFor(() -> list.getAdapter() != null);
            // No condition marks the end of an unwanted second search, so the test waits a fixed
            // second and then runs pending main-thread work before checking.
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Restored in finally so that later tests get the normal selector even when setup
            // fails.
            ProxySelector.setDefault(proxies);
        }
        assertEquals("Night Drive", adapter().items.get(0).title);
        assertTrue(asked.stream().anyMatch(uri -> uri.contains("night")));
        assertFalse(asked.stream().anyMatch(uri -> uri.contains("paper")));
    }

    @Test
    public void emptyBlockedAndOfflineQueriesLeaveTheListAlone() throws Exception {
        startApp();
        TrackAdapter first = adapter();
        ArrayList<String> shown = titles();
        // A blank query: after half a second of looper time the same adapter is still in place.
        searchView.setQuery("   ", true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertSame(first, adapter());

        // "leaked" would find "Leaked Demo", but the query is blocked: no results, the list stays.
        searchView.setQuery("leaked", true);
        // The blocked query finishes with No More Data in the footer, yet the adapter is the same
        // object and shows the same titles.
        waitFor(() -> "No More Data".equals(footerLabel()));
        assertSame(first, adapter());
        assertEquals(shown, titles());

        // With no active network the search is refused with the lost-connection toast, and the
        // list is left unchanged.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        searchView.setQuery("paper", true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(activity.getString(R.string.info_lose_internet), ShadowToast.getTextOfLatestToast());
        assertSame(first, adapter());
    }

    @Test
    public void storeMergesSourcesInTurnAndPagesEachUntilEmpty() {
        // The store is a process-wide singleton, so the test sets the page and position of each
        // source and the store's own position back to 0 by hand.
        TrackStore store = TrackStore.getInstance(RuntimeEnvironment.getApplication());
        for (TrackSource source : store.sources) {
            source.page = 0;
            source.position = 0;
        }
        store.position = 0;
        ArrayList<Song> page = store.search("night");
        StringBuilder order = new StringBuilder();
        for (Song song : page) {
            order.append(song.source.charAt(0));
        }
        // One letter per source in merge order: sound_cloud, pleer and youtube for three rounds,
        // then two more rounds of sound_cloud and pleer after youtube's 3 tracks run out, 13
        // tracks in all.
        assertEquals("spyspyspyspsp", order.toString());
        assertEquals("210001", page.get(0).id);
        // The sound_cloud track carries only an id and is marked as needing its stream url, while
        // the pleer track already has a download url.
        assertTrue(page.get(0).needsStreamUrl);
        assertEquals("http://pleer.net/download/p7kx01", page.get(1).url);
        assertEquals("yTn1ght0001", page.get(2).id);

        ArrayList<Song> next = store.search("night");
        assertEquals(3, next.size());
        assertEquals("Night Owl Blues", next.get(0).title);
        assertEquals("Night Rain", next.get(1).title);
        assertEquals("Night Shift", next.get(2).title);
        // position counts the tracks of both calls: 13 + 3 = 16.
        assertEquals(16, store.position);
        // A third call finds every source exhausted and merges nothing.
        assertTrue(store.search("night").isEmpty());

        // Two-word queries need both words; paging state back at 0 starts over.
        for (TrackSource source : store.sources) {
            source.page = 0;
            source.position = 0;
        }
        ArrayList<Song> again = store.search("night+train");
        assertEquals(1, again.size());
        assertEquals("Night Train Home", again.get(0).title);
        assertNotNull(again.get(0).artwork);
        assertNotSame(page.get(0), again.get(0));
    }
}
