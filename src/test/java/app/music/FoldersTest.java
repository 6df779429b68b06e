/*
 * Robolectric tests for the Folders tab, opened through LibraryTest.openTab, which also hands back
 * the MainActivity. setUp lays out files on external storage so that only Music and Tunes hold mp3
 * files, one of them with an upper-case extension. The first test opens a folder, plays a file,
 * then uses the back key to go up and then finish the activity. The second replaces the storage
 * folder with a plain file to check that nothing is listed.
 */
package app.music;

import static app.music.LibraryTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import app.launch.MainActivity;
import app.stubs.MediaStoreStub;

import com.skylarapps.music.player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The Folders tab lists the folders holding mp3 files, opens them, plays and goes back up. */
@RunWith(RobolectricTestRunner.class)
public class FoldersTest {
    File root = Environment.getExternalStorageDirectory();

    @Before
    public void setUp() throws IOException {
        MediaStoreStub.register();
        MusicService.titles = null;
        // a.MP3 checks that the extension match ignores case; c.wav and x.txt check that other
        // files are left out and that Docs is not listed.
        for (String name : new String[]{"Music/b.mp3", "Music/a.MP3", "Music/c.wav", "Docs/x.txt", "Tunes/z.mp3"}) {
            File file = new File(root, name);
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
    }

    /**
     * Sorts a copy so assertions do not depend on the order the file system lists entries in.
     */
    static List<String> sorted(List<String> rows) {
        List<String> copy = new ArrayList<>(rows);
        Collections.sort(copy);
        return copy;
    }

    /**
     * Sends a full back press, key down then key up, through the activity so its key handling
     * reaches the fragment.
     */
    static void back(MainActivity main, FolderBrowserFragment folders) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void foldersOpenPlayAndGoBackUp() {
        MainActivity[] started = new MainActivity[1];
        FolderBrowserFragment folders = LibraryTest.openTab("Folders", FolderBrowserFragment.class, started);
        MainActivity main = started[0];
        assertEquals(Arrays.asList("Music", "Tunes"), sorted(rows(folders.listView)));

        // A null view is enough here; the tab acts on the position of Music alone.
        folders.listView.performItemClick(null, rows(folders.listView).indexOf("Music"), 0);
        List<String> files = rows(folders.listView);
        assertEquals(Arrays.asList("a.MP3", "b.mp3"), sorted(files));

        folders.listView.performItemClick(null, files.indexOf("b.mp3"), 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping a file makes it the service's current path and shows the trtere view.
        assertEquals(new File(root, "Music/b.mp3").getPath(), MusicService.paths.get(MusicService.currentIndex));
        assertEquals(View.VISIBLE, main.findViewById(R.id.trtere).getVisibility());

        // Volume and other keys are left to the activity; back goes up a folder.
        assertFalse(folders.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // The first back leaves Music for the folder list; the second, at the top level, lets the
        // activity finish.
        back(main, folders);
        assertEquals(Arrays.asList("Music", "Tunes"), sorted(rows(folders.listView)));
        back(main, folders);
        assertTrue(main.isFinishing());
    }

    @Test
    public void unreadableStorageListsNoFolders() throws IOException {
        try (Stream<Path> files = Files.walk(root.toPath())) {
            // Deletes everything under the storage root; reverse order puts each child before its
            // parent folder, so every folder is empty when its turn comes, and the root goes last.
            files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
        // A file where the storage folder should be lists as null, as a folder not granted does.
        root.createNewFile();
        FolderBrowserFragment folders = LibraryTest.openTab("Folders", FolderBrowserFragment.class, new MainActivity[1]);
        // With no folders to list, the list shows no rows.
        assertEquals(Arrays.asList(), rows(folders.listView));
    }
}
