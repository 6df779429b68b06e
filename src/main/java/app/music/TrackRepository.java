/*
 * Wraps one SQLite table of Song fields behind a process-wide instance returned by get. add,
 * update, delete and find all match rows by title, and query turns cursor rows back into Song
 * objects in insertion order. The database field must be set before any method other than get is
 * called; the helper here only defines the table.
 */
package app.music;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The downloaded tracks, kept in SQLite and keyed by title (the mp3 and image file names are made
 * from it), so adding a stored title again keeps the stored row. The database is opened by
 * MainActivity at start into the field database.
 */
public final class TrackRepository {
    static TrackRepository instance;
    public SQLiteOpenHelper helper;
    public SQLiteDatabase database;

    private static final String TABLE = "tracks";
    /**
     * Order matters, because query reads the cursor by these indexes, 0 to 8.
     */
    private static final String[] COLUMNS = {
            "id", "title", "artist", "url", "avatar", "artwork", "source", "downloaded", "local"};

    private TrackRepository(Context context) {
        helper = new SQLiteOpenHelper(context, "tracks.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // UNIQUE on title is what makes add ignore a second track with a stored title. The
                // autoincrement _id records insertion order for sorting.
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT,"
                        + " title TEXT UNIQUE, artist TEXT, url TEXT, avatar TEXT, artwork TEXT, source TEXT,"
                        + " downloaded INTEGER, local INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized TrackRepository get(Context context) {
        if (instance == null) {
            // Using the application context keeps the shared instance from holding on to an
            // activity.
            instance = new TrackRepository(context.getApplicationContext());
        }
        return instance;
    }

    /** The stored track with the song's title, or null. */
    public Song find(Song song) {
        ArrayList<Song> songs = query("title = ?", new String[] {song.title});
        return songs.isEmpty() ? null : songs.get(0);
    }

    public void add(Song song) {
        // On a title conflict the existing row stays and nothing is written; update is the way to
        // change a stored track.
        database.insertWithOnConflict(TABLE, null, values(song), SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void update(Song song) {
        // Rewrites every column of the row whose title matches; with no match, nothing changes.
        database.update(TABLE, values(song), "title = ?", new String[] {song.title});
    }

    public void delete(Song song) {
        database.delete(TABLE, "title = ?", new String[] {song.title});
    }

    public ArrayList<Song> getAll() {
        return query(null, null);
    }

    /** Tracks whose title or artist contains the text as typed (% and _ match themselves). */
    public ArrayList<Song> search(String text) {
        // The backslash is escaped first, so the escapes added after it are not doubled. Example:
        // 50%_off becomes %50\%\_off%, which matches only that literal text anywhere in the field.
        String pattern = "%" + text.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
        return query("title LIKE ? ESCAPE '\\' OR artist LIKE ? ESCAPE '\\'", new String[] {pattern, pattern});
    }

    private ArrayList<Song> query(String selection, String[] args) {
        ArrayList<Song> songs = new ArrayList<>();
        // Sorted by _id, so the track added first comes first.
        Cursor cursor = database.query(TABLE, COLUMNS, selection, args, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                Song song = new Song();
                song.id = cursor.getString(0);
                song.title = cursor.getString(1);
                song.artist = cursor.getString(2);
                song.url = cursor.getString(3);
                song.avatar = cursor.getString(4);
                song.artwork = cursor.getString(5);
                song.source = cursor.getString(6);
                // Booleans go in through ContentValues as 1 or 0 and are read back as any non-zero
                // value.
                song.downloaded = cursor.getInt(7) != 0;
                song.local = cursor.getInt(8) != 0;
                songs.add(song);
            }
        } finally {
            cursor.close();
        }
        return songs;
    }

    private static ContentValues values(Song song) {
        ContentValues values = new ContentValues();
        values.put("id", song.id);
        values.put("title", song.title);
        values.put("artist", song.artist);
        values.put("url", song.url);
        values.put("avatar", song.avatar);
        values.put("artwork", song.artwork);
        values.put("source", song.source);
        values.put("downloaded", song.downloaded);
        // needsStreamUrl is not stored, so a track read back always has it false.
        values.put("local", song.local);
        return values;
    }
}
