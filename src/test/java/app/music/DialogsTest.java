/*
 * Robolectric tests that drive the song menu from MainActivity.showSongMenu, the ListDialog and
 * ConfirmDialog it opens, and AlbumAdapter. Each test builds an activity, opens a dialog and taps
 * rows through the tap helper. It then checks what the tap left behind: media store playlist
 * members, the shadow activity's started intents, the ringtone setting, the file system or the
 * callback counts. Dialog work is posted to the paused main looper, so idle must run before rows
 * exist and before results are asserted. Dismiss animations only end once idleFor moves the looper
 * clock forward.
 */
package app.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.skylarapps.music.player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import app.launch.MainActivity;
import app.stubs.MediaStoreStub;

/** The song menu and the rules of its dialogs and adapters. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * Runs every task queued on the paused main looper, so posted layout passes, adapter updates
     * and dialog callbacks have happened before the test continues.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so the list has laid out its children, since getChildAt gives null for a row not
     * yet built, then clicks with the row view, its position and the adapter's id for that
     * position, as a user tap would.
     */
    private static void tap(ListDialog dialog, int position) {
        idle();
        ListView list = dialog.getListView();
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    /** Each of the five actions reaches its result; "Delete" confirms, deletes and closes. */
    @Test
    public void songMenuAddsToPlaylistAndDeletes() throws Exception {
        // Registered before the activity is built, so the song and the two playlists added here
        // are what the activity's content resolver finds.
        MediaStoreStub store = MediaStoreStub.register();
        File dir = new File(Environment.getExternalStorageDirectory(), "Soundmusic");
        dir.mkdirs();
        File mp3 = new File(dir, "Blue Sky.mp3");
        // Writes an empty mp3 so the later delete has a real file to remove and exists() can show
        // it is gone.
        new FileOutputStream(mp3).close();
        long songId = store.addSong("Blue Sky", "Ana", "Dawn", mp3.getPath(), 1000);
        long mixId = store.addPlaylist("Mix");
        long roadId = store.addPlaylist("Road");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        Song song = new Song();
        song.title = "Blue Sky";
        song.url = mp3.getPath();
        ArrayList<Song> list = new ArrayList<Song>(Arrays.asList(song));

        // The menu rows are used by position: 0 plays, 1 adds to a playlist, 2 sets the ringtone,
        // 3 deletes and 4 shares, as the taps below check.
        activity.showSongMenu(song, list);
        tap((ListDialog) ShadowDialog.getLatestDialog(), 1);
        ListDialog playlists = (ListDialog) ShadowDialog.getLatestDialog();
        // The playlist picker fills after a query that may finish off the main thread, so this
        // polls up to 100 times at 50 ms, about five seconds, until both playlists are rows.
        for (int i = 0; i < 100 && playlists.getListView().getCount() < 2; i++) {
            Thread.sleep(50);
            idle();
        }
        idle();
        // Row 1 reads Road, so Mix is row 0; tapping Road must add the song to Road's members and
        // close the picker.
        TextView row = (TextView) playlists.getListView().getChildAt(1).findViewById(R.id.playlist_name);
        assertEquals("Road", row.getText().toString());
        tap(playlists, 1);
        assertFalse(playlists.isShowing());
        // Reads Road's members back through the content resolver; the first AUDIO_ID must be the
        // id that addSong returned.
        try (Cursor members = activity.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", roadId),
                new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID}, null, null, null)) {
            assertTrue(members.moveToFirst());
            assertEquals(songId, members.getLong(0));
        }
        // A song the media store does not hold, such as a streamed one, is not added.
        Song streamed = new Song();
        streamed.title = "Night Bus";
        activity.showSongMenu(streamed, list);
        tap((ListDialog) ShadowDialog.getLatestDialog(), 1);
        idle();
        // Row 0 is Mix; with no url set, the song matches nothing the store holds, so Mix must
        // still have no members afterwards.
        tap((ListDialog) ShadowDialog.getLatestDialog(), 0);
        try (Cursor members = activity.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", mixId),
                new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID}, null, null, null)) {
            assertEquals(0, members.getCount());
        }

        activity.showSongMenu(song, list);
        tap((ListDialog) ShadowDialog.getLatestDialog(), 0);
        // The play tap must start NowPlaying and pass the list's file paths under the songsPath
        // extra.
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(NowPlaying.class.getName(), play.getComponent().getClassName());
        assertEquals(Arrays.asList(mp3.getPath()), play.getStringArrayListExtra("songsPath"));
        activity.showSongMenu(song, list);
        tap((ListDialog) ShadowDialog.getLatestDialog(), 2);
        // The expected ringtone is the external audio URI with the song id appended; if addSong
        // returned 7, it ends in /7.
        assertEquals(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "" + songId),
                RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
        activity.showSongMenu(song, list);
        tap((ListDialog) ShadowDialog.getLatestDialog(), 4);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("file:///" + mp3.getPath()), send.getParcelableExtra(Intent.EXTRA_STREAM));

        activity.showSongMenu(song, list);
        tap((ListDialog) ShadowDialog.getLatestDialog(), 3);
        ConfirmDialog confirm = (ConfirmDialog) ShadowDialog.getLatestDialog();
        // Idles so the confirm dialog's views exist before its confirm button is clicked.
        idle();
        confirm.confirmButton.performClick();
        assertFalse(mp3.exists());
        // The file is deleted at once, but the dialog stays up until the looper clock moves a
        // second and its dismiss animation ends.
        assertTrue(confirm.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(confirm.isShowing());
    }

    /** A row tap hands the builder's own label and its position, whatever adapter the list shows. */
    @Test
    public void listDialogHandsBuilderLabelWithReplacedAdapter() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] labels = {"Song title", "Artist", "Album"};
        // The builder keeps this labels array; the adapter set next holds equal strings that are
        // distinct objects, so the assertSame below proves the label passed on a tap comes from
        // the builder, not from the adapter.
        ListDialog dialog = new ListDialog.ListDialogBuilder(activity, "Sort", labels).setTheme(Theme.ThemeStyle.LIGHT).setCentered(true).build();
        dialog.getListView().setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[]{new String("Song title"), new String("Artist"), new String("Album")}));
        dialog.show();
        final Object[] got = new Object[2];
        // Set after show(); the listener stores the position and label the dialog passes on a row
        // tap.
        dialog.setOnItemClickListener(new ListDialog.ItemClickListener() {
            @Override
            public void onItemClick(int position, String label) {
                got[0] = position;
                got[1] = label;
            }
        });
        tap(dialog, 2);
        assertEquals(2, got[0]);
        assertSame(labels[2], got[1]);
        // A row tap also dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    /** Cancel runs only the cancel callback; the dialog stays until its out animation has ended. */
    @Test
    public void confirmDialogCancelClosesAfterAnimation() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // runs[0] counts confirm callbacks and runs[1] counts cancel callbacks.
        final int[] runs = new int[2];
        ConfirmDialog dialog = new ConfirmDialog(activity).setMessage("Are you sure?").setTitle("Delete this song")
                .setPositive("Yes").setNegative("Cancel").setCallback(new ConfirmDialog.DialogCallback() {
                    @Override
                    public void onAction(ConfirmDialog d) {
                        runs[0]++;
                    }
                }).setCancelCallback(new ConfirmDialog.DialogCallback() {
                    @Override
                    public void onAction(ConfirmDialog d) {
                        runs[1]++;
                        // The cancel callback starts the animated dismiss itself; the checks below
                        // show the dialog outlives the click until the animation has run.
                        d.dismissWithAnimation();
                    }
                });
        dialog.show();
        idle();
        // Idled above so the cancel view exists before it is clicked.
        dialog.findViewById(R.id.confirm_cancel).performClick();
        assertEquals(0, runs[0]);
        assertEquals(1, runs[1]);
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(dialog.isShowing());
    }

    /** The grid hands out album names, and an album without art shows the music note. */
    @Test
    public void albumAdapterNamesAndPlaceholder() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Names and art paths are parallel lists matched by index; index 1 has a null art path,
        // the case checked below.
        AlbumAdapter adapter = new AlbumAdapter(activity, new ArrayList<String>(Arrays.asList("Dawn", "Neon")),
                new ArrayList<String>(Arrays.asList("/sdcard/art.png", null)));
        assertEquals("Neon", adapter.getItem(1));
        ImageView art = (ImageView) adapter.getView(1, null, new ListView(activity)).findViewById(R.id.album_art);
        // getCreatedFromResId tells which resource the drawable was made from, here the music_note
        // placeholder.
        assertEquals(R.drawable.music_note, shadowOf(art.getDrawable()).getCreatedFromResId());
    }
}
