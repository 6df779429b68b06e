/*
 * Resolves a song's playable URL according to its source, then hands the song to
 * MainActivity.downloadSong. Songs from "sound_cloud" go through prepareSong, "pleer" songs go
 * through RedirectUrlTask, and "youtube" songs go through YoutubeUrlTask. Songs from any other
 * source download their current song.url directly.
 */
package app.launch;

import app.music.ActionCallback;
import app.music.LoadTask;
import app.music.Song;

public final class DownloadRequest implements ActionCallback 
{
  final MainActivity activity;
  final Song song;
		
  public DownloadRequest(MainActivity activity, Song song)
  {
    this.activity = activity;
    this.song = song;
  }
		
  @Override
  final public void onAction() 
  {
	if ("sound_cloud".equals(song.source))
	{
		activity.prepareSong(new MainActivity.SongCallback()
		{
			final public void onSongReady(Song song)
			{
				activity.downloadSong(song);
			}

			// Failures are not handled here. YoutubeUrlTask shows its own error dialog before
			// calling onSongError.
			final public void onSongError(Song song)
			{
			
			}

            @Override
            public void onAction() {

            }
        }, song);
		return;
	}
			
	if ("pleer".equals(song.source))
	{
		MainActivity.SongCallback callback = new MainActivity.SongCallback()
		{
			final public void onSongReady(Song song)
			{
				activity.downloadSong(song);
			}

			final public void onSongError(Song song)
			{
					
			}

            @Override
            public void onAction() {

            }
        };
		// LoadTask runs the task. downloadSong is reached only through onSongReady, after
		// onPostExecute has written the resolved URL into the song.
		if (song != null)
		{
			RedirectUrlTask task = new RedirectUrlTask(activity, song, callback);
			new LoadTask(task).execute();
		}
		return;
	}
			
	if ("youtube".equals(song.source))
	{
		MainActivity.SongCallback callback = new MainActivity.SongCallback()
		{
			final public void onSongReady(Song song)
			{
				activity.downloadSong(song);
			}

			final public void onSongError(Song song)
			{
					
			}

            @Override
            public void onAction() {

            }
        };
		if (song != null)
		{
			YoutubeUrlTask task = new YoutubeUrlTask(activity, song, callback);
			new LoadTask(task).execute();
		}
		return;
	}
			
	// Fallback for sources that none of the branches above matched. Each of those branches
	// returns, so only unmatched songs get here.
	activity.downloadSong(song);
   }
}
