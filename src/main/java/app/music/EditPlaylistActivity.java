/*
 * Shows the music tracks of one playlist as a multiple-choice list and removes the checked ones
 * from that playlist; the playlist id arrives as the PLAYLIST_ID string extra. onCreate reads the
 * playlist's members from MediaStore once, into five parallel lists that share one index per row.
 * The adapter shows the title list, so a list position indexes every one of those lists. The
 * delete menu item maps checked positions back to member ids and paths, deletes each member row,
 * asks the media scanner to rescan the file, and then finishes. A bar opens ChooseSongsActivity
 * for the same playlist.
 */
package app.music;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.skylarapps.music.player.R;

import java.io.File;
import java.util.ArrayList;

public class EditPlaylistActivity extends BaseActivity implements LoaderHost.LoaderCallbacks {
    /**
     * Projection for audio rows; the trailing numbers are each column's index in it.
     */
    static final String[] AUDIO_COLUMNS = new String[]{
            "_id", // 0
            "artist", // 1
            "title", // 2
            "_data", // 3
            "_display_name", // 4
            "duration", // 5
            "album_id", // 6
            "mime_type", // 7
            "album", // 8
            "bookmark" // 9
    };

    static final String[] PLAYLIST_COLUMNS = new String[]{
            "_id", // 0
            "name", // 1
            "date_added", // 2
            "_data", //3
            "date_modified" //4
    };

    AppToolbar toolbar;
    ListView songListView;
    ArrayAdapter<String> songAdapter;
    /**
     * Index i of songTitles, songPaths, songArtists, songAlbums and songIds always describes the
     * same playlist member, because onCreate adds to all five together; loadedSongIds is filled
     * separately by the loader.
     */
    ArrayList<String> songTitles = new ArrayList<>(), songPaths = new ArrayList<>(), songArtists = new ArrayList<>(), songAlbums = new ArrayList<>(), songIds = new ArrayList<>(), loadedSongIds = new ArrayList<>();
    /**
     * Refreshed from the list view at each delete.
     */
    SparseBooleanArray checkedPositions;
    PlaylistAdapter cursorAdapter;
    String[] selectedTitles;
    ArrayList<String> selectedSongList;
    RelativeLayout chooseSongsBar;
    /**
     * Playlist id as a string from the launching intent; onCreate parses it as a long, so a
     * missing or non-numeric extra makes onCreate throw.
     */
    String playlistId;

    @Override
    public AlbumCursorLoader onCreateLoader(int id, Bundle params) {
        AlbumCursorLoader cl = null;
        switch (id) {
            case 2:
                Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
                cl = new AlbumCursorLoader(getApplicationContext(), uri, PLAYLIST_COLUMNS, null, "name");
                break;
        }
        return cl;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        // For loader 2 the cursor goes to cursorAdapter, and each row's _id is appended to
        // loadedSongIds; the list is not cleared first, so repeated loads append again.
        switch (loader.id) {
            case 2: {
                cursorAdapter.swapCursor(cursor);
                if (cursor.moveToFirst()) {
                    do {
                        loadedSongIds.add(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID)));
                    } while (cursor.moveToNext());
                }
                break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Detaches the cursor from the adapter for loader 2 so it no longer holds the reset data.
        switch (loader.id) {
            case 2: {
                cursorAdapter.swapCursor(null);
                break;
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_songs);
        toolbar = (AppToolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.left);
        setToolbar(toolbar);
        songListView = (ListView) findViewById(R.id.listed_playlist_songs_LV);
        chooseSongsBar = (RelativeLayout) findViewById(R.id.choosefromsongsbar);
        // Starts the chooser for the same playlist with request code 1; onActivityResult then
        // closes this screen when the chooser returns result code 1.
        chooseSongsBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), ChooseSongsActivity.class);
                intent.putExtra("PLAYLIST_ID", playlistId);
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
        });
        Intent i = getIntent();
        playlistId = i.getStringExtra("PLAYLIST_ID");
        String[] playlistArguments = {"_id", "name"};
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, playlistArguments, "_id = ?", new String[]{playlistId}, "name");
        cursor.close();
        // In a playlist members table audio_id is the track's id in the audio table, while _ID is
        // the member row's own id, and that member id is what deletion uses later.
        String[] PROJECTION = new String[]{
                "audio_id",
                MediaStore.Audio.AudioColumns.ARTIST,
                "title",
                BaseColumns._ID,
                "album",
                MediaStore.Audio.AudioColumns.DATA
        };
        // Keeps only rows flagged as music.
        String selectclause = MediaStore.Audio.AudioColumns.IS_MUSIC + " != 0 ";
        long selectedPlaylistLong = Long.parseLong(playlistId);
        Cursor memberCursor = this.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", selectedPlaylistLong), PROJECTION, selectclause, null, null);
        if (memberCursor.moveToFirst()) {
            do {
                String path = memberCursor.getString(memberCursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
                // A skipped wav file is left out of all five lists at once, so their indices stay
                // aligned; the test is case-sensitive, so a path ending in WAV is kept.
                if (!path.endsWith("wav")) {
                    songTitles.add(memberCursor.getString(memberCursor.getColumnIndex("title")));
                    songPaths.add(memberCursor.getString(memberCursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA)));
                    songArtists.add(memberCursor.getString(memberCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST)));
                    songAlbums.add(memberCursor.getString(memberCursor.getColumnIndex("album")));
                    songIds.add(memberCursor.getString(memberCursor.getColumnIndex(MediaStore.Audio.Media._ID)));
                }
            } while (memberCursor.moveToNext());
        }
        memberCursor.close();
        // Rows show songTitles in order, so a list position is also an index into the other
        // parallel lists.
        songAdapter = new ArrayAdapter<String>(this, R.layout.checkedlayout, songTitles);
        // Multiple choice lets getCheckedItemPositions report several rows at delete time.
        songListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        songListView.setAdapter(songAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_playlists, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.deleteItem:
                // After a row is unchecked it stays in this array as false, so the checked count
                // tells whether anything is selected.
                checkedPositions = songListView.getCheckedItemPositions();
                if (songListView.getCheckedItemCount() == 0) {
                    Toast.makeText(getApplicationContext(), "Select an item to be deleted", Toast.LENGTH_LONG).show();
                } else {
                    selectedSongList = new ArrayList<>();
                    // Walks the sparse array in key order; the list starts empty, so the remove
                    // branch finds nothing and the result is the checked positions as strings,
                    // e.g. rows 0 and 2 checked and row 1 unchecked give ["0", "2"].
                    for (int i = 0; i < checkedPositions.size(); i++) {
                        int key = checkedPositions.keyAt(i);
                        // Rows are kept by position, so equal titles stay apart.
                        if (checkedPositions.valueAt(i)) {
                            selectedSongList.add(String.valueOf(key));
                        } else {
                            selectedSongList.remove(String.valueOf(key));
                        }
                    }
                    // Holds the titles of the checked rows in the same order as selectedSongList.
                    selectedTitles = new String[selectedSongList.size()];
                    for (int i = 0; i < selectedSongList.size(); i++) {
                        int position = Integer.parseInt(selectedSongList.get(i));
                        selectedTitles[i] = songTitles.get(position);
                        ContentResolver contentResolver = getContentResolver();
                        // Id and path are read at the checked row's position.
                        String memberId = songIds.get(position);
                        Log.v("made it to add", memberId);
                        String[] playlistMemberColumn = {"count(*)"};
                        // Members URI of this playlist; here the id is parsed as an Integer.
                        Uri playlistUri = MediaStore.Audio.Playlists.Members.getContentUri("external", Integer.valueOf(playlistId));
                        Cursor cursor = contentResolver.query(playlistUri, playlistMemberColumn, null, null, null);
                        cursor.moveToFirst();
                        cursor.close();
                        // Removes only the member row whose id is memberId from this playlist.
                        contentResolver.delete(playlistUri, "_id = " + memberId, null);
                        String path = songPaths.get(position);
                        Uri scanuri = Uri.fromFile(new File(path));
                        // Asks the media scanner to rescan the track's file after its membership
                        // changes.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scanuri));
                    }
                    Toast.makeText(getApplicationContext(), "Successfully Removed", Toast.LENGTH_LONG).show();
                    // The screen closes once every checked member is handled, and break then
                    // passes the item to the superclass.
                    finish();
                }
                break;
            // Up navigation closes with the backward transition and consumes the event.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1) {
            // if result code is 1 finish activity
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // finish is called again after the default back handling so that the same backward
        // transition as Up navigation can be applied.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }
}
