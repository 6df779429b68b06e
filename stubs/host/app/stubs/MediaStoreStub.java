/*
 * Answers the app's media-store queries, playlist-member inserts and deletes from an in-memory
 * SQLite database under Robolectric, filled through addSong and addPlaylist.
 */
package app.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * Stand-in for the device's media store, which Robolectric lacks: a content provider for the
 * "media" authority on an in-memory SQLite database, holding the audio (media), albums, artists,
 * playlists and playlist members the app queries, inserts into and deletes from. Albums and
 * artists are derived from the songs. Tests and the start command register it and fill it with
 * addSong and addPlaylist. The volume segment ("external", "internal") names one store.
 */
public class MediaStoreStub extends ContentProvider {

    private static final int MEDIA = 1, ALBUMS = 2, ARTISTS = 3, PLAYLISTS = 4, MEMBERS = 5;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // The * accepts any volume name and every volume reads the same tables, whereas Android
        // keeps the internal and external volumes apart.
        MATCHER.addURI("media", "*/audio/media", MEDIA);
        MATCHER.addURI("media", "*/audio/albums", ALBUMS);
        MATCHER.addURI("media", "*/audio/artists", ARTISTS);
        MATCHER.addURI("media", "*/audio/playlists", PLAYLISTS);
        MATCHER.addURI("media", "*/audio/playlists/#/members", MEMBERS);
    }

    /** The rows each uri reads: songs with their album and artist, and members joined with their songs. */
    private static final String AUDIO_VIEW = "(SELECT a.*, al.album, ar.artist FROM audio a"
            + " JOIN albums al ON al._id = a.album_id JOIN artists ar ON ar._id = a.artist_id)";
    private static final String ALBUMS_VIEW = "(SELECT al._id, al.album, al.album_art, ar.artist, count(a._id) AS numsongs"
            + " FROM albums al JOIN artists ar ON ar._id = al.artist_id JOIN audio a ON a.album_id = al._id GROUP BY al._id)";
    private static final String ARTISTS_VIEW = "(SELECT ar._id, ar.artist, count(a._id) AS number_of_tracks,"
            + " count(DISTINCT a.album_id) AS number_of_albums FROM artists ar JOIN audio a ON a.artist_id = ar._id GROUP BY ar._id)";
    private static final String MEMBERS_VIEW = "(SELECT m._id, m.audio_id, m.playlist_id, m.play_order, s.title, s._data, s._display_name,"
            + " s.duration, s.album_id, s.mime_type, s.bookmark, s.date_added, s.is_music, s.album, s.artist FROM audio_playlists_map m JOIN " + AUDIO_VIEW + " s ON s._id = m.audio_id WHERE m.playlist_id = ?)";

    private SQLiteDatabase db;
    private long lastDate;

    /** Registers a fresh, empty store for the "media" authority. */
    public static MediaStoreStub register() {
        return Robolectric.setupContentProvider(MediaStoreStub.class, "media");
    }

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                d.execSQL("CREATE TABLE artists (_id INTEGER PRIMARY KEY AUTOINCREMENT, artist TEXT)");
                d.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT, artist_id INTEGER, album_art TEXT)");
                d.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, _data TEXT, _display_name TEXT,"
                        + " duration INTEGER, album_id INTEGER, artist_id INTEGER, mime_type TEXT, bookmark INTEGER,"
                        + " date_added INTEGER, is_music INTEGER DEFAULT 1)");
                d.execSQL("CREATE TABLE audio_playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, _data TEXT,"
                        + " date_added INTEGER, date_modified INTEGER)");
                d.execSQL("CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, audio_id INTEGER,"
                        + " playlist_id INTEGER, play_order INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    /** Adds a song (its album and artist too, when new); returns its id. */
    public long addSong(String title, String artist, String album, String path, long duration) {
        long artistId = findOrAdd("artists", "artist = ?", new String[]{artist}, values("artist", artist));
        ContentValues albumValues = values("album", album);
        albumValues.put("artist_id", artistId);
        long albumId = findOrAdd("albums", "album = ? AND artist_id = ?", new String[]{album, String.valueOf(artistId)}, albumValues);
        ContentValues song = values("title", title);
        song.put("_data", path);
        song.put("_display_name", path.substring(path.lastIndexOf('/') + 1));
        song.put("duration", duration);
        song.put("album_id", albumId);
        song.put("artist_id", artistId);
        song.put("mime_type", path.toLowerCase().endsWith(".wav") ? "audio/x-wav" : "audio/mpeg");
        song.put("bookmark", 0);
        // Each song is added later than the one before, so "date_added DESC" lists the newest first.
        lastDate = Math.max(System.currentTimeMillis() / 1000, lastDate + 1);
        song.put("date_added", lastDate);
        return db.insert("audio", null, song);
    }

    /** Adds an empty playlist; returns its id. */
    public long addPlaylist(String name) {
        ContentValues playlist = values("name", name);
        playlist.put("date_added", System.currentTimeMillis() / 1000);
        playlist.put("date_modified", System.currentTimeMillis() / 1000);
        return db.insert("audio_playlists", null, playlist);
    }

    private long findOrAdd(String table, String where, String[] args, ContentValues row) {
        try (Cursor c = db.query(table, new String[]{"_id"}, where, args, null, null, null)) {
            if (c.moveToFirst())
                return c.getLong(0);
        }
        return db.insert(table, null, row);
    }

    private static ContentValues values(String key, String value) {
        ContentValues v = new ContentValues();
        v.put(key, value);
        return v;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String from;
        String[] args = selectionArgs == null ? new String[0] : selectionArgs;
        switch (MATCHER.match(uri)) {
            case MEDIA: from = AUDIO_VIEW; break;
            case ALBUMS: from = ALBUMS_VIEW; break;
            case ARTISTS: from = ARTISTS_VIEW; break;
            case PLAYLISTS: from = "audio_playlists"; break;
            case MEMBERS:
                from = MEMBERS_VIEW;
                String[] all = new String[args.length + 1];
                all[0] = uri.getPathSegments().get(3);
                System.arraycopy(args, 0, all, 1, args.length);
                args = all;
                if (sortOrder == null)
                    sortOrder = "play_order";
                break;
            // Any uri outside these five throws here, while Android's media provider also serves
            // other tables such as genres.
            default: throw new IllegalArgumentException("Unknown uri " + uri);
        }
        String sql = "SELECT " + (projection == null ? "*" : String.join(", ", projection)) + " FROM " + from
                + (selection == null ? "" : " WHERE " + selection) + (sortOrder == null ? "" : " ORDER BY " + sortOrder);
        return db.rawQuery(sql, args);
    }

    private static String and(String selection, String condition) {
        return selection == null ? condition : "(" + selection + ") AND " + condition;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only playlist members can be inserted here; Android's media provider also accepts new
        // audio rows and playlists.
        if (MATCHER.match(uri) != MEMBERS)
            throw new IllegalArgumentException("Only playlist members are inserted: " + uri);
        ContentValues row = new ContentValues(values);
        row.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
        long id = db.insert("audio_playlists_map", null, row);
        return id < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        switch (MATCHER.match(uri)) {
            case MEDIA: return db.delete("audio", selection, selectionArgs);
            case MEMBERS:
                String[] args = selectionArgs == null ? new String[1] : java.util.Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
                args[args.length - 1] = uri.getPathSegments().get(3);
                return db.delete("audio_playlists_map", and(selection, "playlist_id = ?"), args);
            default: throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Every update throws here, whereas Android's media provider updates rows such as playlist
        // names.
        throw new UnsupportedOperationException("The app updates nothing in the media store");
    }

    @Override
    public String getType(Uri uri) {
        // Returns null for every uri, unlike Android's media provider, which gives the MIME type
        // of its tables.
        return null;
    }
}
