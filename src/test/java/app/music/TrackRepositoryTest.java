/*
 * Checks TrackRepository against a fresh instance in every test. Update, find and delete locate a
 * row by its title, apostrophes in titles and queries do not break them, and search treats % and _
 * as plain characters while matching title or artist in any case.
 */
package app.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The repository's rules: one row per title, text taken literally (quotes, % and _). */
@RunWith(RobolectricTestRunner.class)
public class TrackRepositoryTest {
    private TrackRepository repository;

    @Before
    public void open() {
        // Clearing the singleton makes get build a new repository rather than return the previous
        // test's.
        TrackRepository.instance = null;
        repository = TrackRepository.get(RuntimeEnvironment.getApplication());
        repository.database = repository.helper.getWritableDatabase();
    }

    private Song song(String title, String artist) {
        Song song = new Song();
        song.id = "id-" + title;
        song.title = title;
        song.artist = artist;
        song.url = "http://x/" + title;
        song.avatar = "file:///a.png";
        song.artwork = "file:///b.png";
        song.source = "pleer";
        song.local = true;
        return song;
    }

    @Test
    public void findUpdateDeleteByTitleWithQuote() {
        repository.add(song("Don't Stop", "Ana"));
        repository.add(song("Dont Stop", "Ana"));
        repository.add(song("Dont Stop", "Bo"));
        Song changed = song("Don't Stop", "Ana");
        changed.url = "/sdcard/Soundmusic/Don't Stop.mp3";
        changed.downloaded = true;
        // The changed song matches the stored row by title; its new url and downloaded flag are
        // saved, and the other fields stay as they were.
        repository.update(changed);

        // The lookup song carries only a title, so the artist plays no part in the match.
        Song found = repository.find(song("Don't Stop", null));
        assertEquals("id-Don't Stop", found.id);
        assertEquals("Ana", found.artist);
        assertEquals("/sdcard/Soundmusic/Don't Stop.mp3", found.url);
        assertEquals("file:///a.png", found.avatar);
        assertEquals("file:///b.png", found.artwork);
        assertEquals("pleer", found.source);
        assertTrue(found.downloaded && found.local);
        // With two rows titled Dont Stop, find returns Ana's row and not Bo's.
        assertEquals("Ana", repository.find(song("Dont Stop", null)).artist);

        repository.delete(song("Don't Stop", null));
        assertNull(repository.find(song("Don't Stop", null)));
        // Two rows remain, both titled Dont Stop, yet getAll returns 1, which fits one entry per
        // title.
        assertEquals(1, repository.getAll().size());
    }

    @Test
    public void searchTakesWildcardsLiterally() {
        repository.add(song("100% Pure", "Ana"));
        repository.add(song("1000 Nights", "Bo"));
        repository.add(song("a_b", "Cy"));
        repository.add(song("axb", "O'Neil"));
        // "0%" finds only "100% Pure", not "1000 Nights", so % is matched as a plain character.
        assertEquals("100% Pure", titles(repository.search("0%")));
        // "_" finds "a_b" but not "axb", so it matches only itself and not any single character.
        assertEquals("a_b", titles(repository.search("_")));
        // The apostrophe in the query is kept, and the match reaches the artist O'Neil in lower
        // case.
        assertEquals("axb", titles(repository.search("o'n")));
        // "bo" matches by artist alone, since no title holds it.
        assertEquals("1000 Nights", titles(repository.search("bo")));
    }

    private static String titles(ArrayList<Song> songs) {
        StringBuilder text = new StringBuilder();
        for (Song song : songs) {
            text.append(text.length() > 0 ? "," : "").append(song.title);
        }
        return text.toString();
    }
}
