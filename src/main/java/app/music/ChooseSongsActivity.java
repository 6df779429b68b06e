package app.music;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.skylarapps.music.player.R;

import java.util.ArrayList;

/**
 * Lists every song with a check box and adds the checked ones to the playlist named by the
 * PLAYLIST_ID extra, then returns result code 1 so the edit screen that opened it closes too.
 */
public class ChooseSongsActivity extends BaseActivity {

	AppToolbar toolbar;
	ListView songListView;
	ArrayAdapter<String> songAdapter;
	String playlistId;

	/** Parallel lists: index i in each is the song at row i. */
	ArrayList<String> songTitles = new ArrayList<String>();
	ArrayList<String> songIds = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_songs);
		toolbar = (AppToolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.left);
		setToolbar(toolbar);

		playlistId = getIntent().getStringExtra("PLAYLIST_ID");

		Cursor track = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, SongsFragment.SONG_PROJECTION, null, null, MediaStore.Audio.Media.TITLE);
		if (track.moveToFirst()) {
			do {
				// WAV files are left out, as in the Songs tab
				if (!track.getString(track.getColumnIndex(MediaStore.Audio.Media.DATA)).endsWith("wav")) {
					songTitles.add(track.getString(track.getColumnIndex(MediaStore.Audio.Media.TITLE)));
					songIds.add(track.getString(track.getColumnIndex(MediaStore.Audio.Media._ID)));
				}
			} while (track.moveToNext());
		}
		track.close();

		songListView = (ListView) findViewById(R.id.chooseSongsList);
		songAdapter = new ArrayAdapter<String>(this, R.layout.checkedlayout, songTitles);
		songListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		songListView.setAdapter(songAdapter);

		findViewById(R.id.addSongsBar).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				SparseBooleanArray checked = songListView.getCheckedItemPositions();
				for (int i = 0; i < checked.size(); i++) {
					if (checked.valueAt(i))
						SongsFragment.addToPlaylist(getContentResolver(), songIds.get(checked.keyAt(i)), playlistId);
				}
				Toast.makeText(getApplicationContext(), "Successfully added!", Toast.LENGTH_LONG).show();
				setResult(1);
				finish();
				overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
