package app.music;

/**
 * A track from one of the music services or from the Soundmusic folder. url is where it plays
 * from: the stream address, or the mp3 path once downloaded.
 */
public class Song {
    public String id;
    public String title;
    public String artist;
    public String url;
    public String avatar;
    public String artwork;
    /** sound_cloud, pleer or youtube. */
    public String source;
    public boolean downloaded;
    /** True for a file found in the Soundmusic folder. */
    public boolean local;
    /** True when the sound_cloud stream address is to be asked for before playing. */
    public boolean needsStreamUrl;

    public Song copy() {
        Song song = new Song();
        song.id = id;
        song.title = title;
        song.artist = artist;
        song.url = url;
        song.avatar = avatar;
        song.artwork = artwork;
        song.source = source;
        song.downloaded = downloaded;
        song.local = local;
        song.needsStreamUrl = needsStreamUrl;
        return song;
    }
}
