/*
 * Background task that gets a playable URL from YoutubeResolver using the song's id and reports
 * the result to a SongCallback. The activity's progress dialog shows while it works.
 */
package app.launch;

import com.skylarapps.music.player.R;

import app.music.Logger;
import app.music.Song;
import app.music.TaskCallback;
import app.music.YoutubeResolver;

final class YoutubeUrlTask implements TaskCallback
{
	final MainActivity.SongCallback callback;
	final MainActivity activity;
	final boolean showProgress;
	final Song song;
		
	private String resolvedUrl;
		
	YoutubeUrlTask(MainActivity activity, Song song, MainActivity.SongCallback callback)
	{
		this.activity = activity;
		this.showProgress = true;
		this.song = song;
	    this.callback = callback;
	}
	
	@Override
	final public void onPreExecute()
	{
		if (showProgress)
		{
			activity.showProgress();
		}
	}

	@Override
	final public void doInBackground()
	{
		try {
			resolvedUrl = YoutubeResolver.resolve(song.id);
				
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	@Override
	final public void onPostExecute()
	{
		if (showProgress)
		{
			if (activity.progressDialog != null)
			{
			  activity.progressDialog.dismiss();
			}
		}
		Logger.d(MainActivity.TAG, "========>final Url=" + resolvedUrl);
		// song.url is overwritten even on failure, so a failed song ends with a null or empty url.
		song.url = resolvedUrl;
		// A null or empty result, or a missing callback, shows the error dialog. onSongError then
		// runs if there is a callback, and onSongReady is skipped.
		if (callback == null || resolvedUrl == null || resolvedUrl.isEmpty())
		{
			MainActivity.showErrorDialog(activity, activity.getString(R.string.error_message));
			if (callback != null)
			{
			  callback.onSongError(song);
			}
			return;
		  }
		  if (callback != null)
		  {
			 callback.onSongReady(song);
		  }
	  }
}
