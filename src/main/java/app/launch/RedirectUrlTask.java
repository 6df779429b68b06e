/*
 * Background task that replaces a song's URL with the address the request finally reaches, then
 * passes the song to a SongCallback. LoadTask drives onPreExecute, doInBackground and
 * onPostExecute. The progress dialog is shown at the start and dismissed at the end.
 */
package app.launch;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import app.music.Song;
import app.music.StringUtils;
import app.music.TaskCallback;
import app.music.Logger;

final class RedirectUrlTask implements TaskCallback
{
	final MainActivity.SongCallback callback;
	final MainActivity activity;
	final boolean showProgress;
	final Song song;
		
    private String resolvedUrl;

    RedirectUrlTask(MainActivity activity, Song song, MainActivity.SongCallback callback)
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
				
			URL url = new URL(song.url);
			URLConnection connection = url.openConnection();
			connection.connect(); 
			InputStream input = connection.getInputStream();
			// Read after getInputStream, getURL gives the address after any redirects the
			// connection followed. For example, a link that answers with a redirect yields its
			// target.
			URL urlResult = connection.getURL();
			resolvedUrl = urlResult.toString();
			input.close();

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
		// If the connection failed, resolvedUrl stays null, so song.url is unchanged and
		// onSongReady still runs.
		if (!StringUtils.isEmpty(resolvedUrl))
		{
		  song.url = resolvedUrl;
		}
		if (callback != null)
		{
		  callback.onSongReady(song);
		}
	}
  }
