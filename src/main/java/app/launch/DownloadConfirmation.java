/*
 * Connects a confirmed download dialog to the download action. onConfirm runs the stored
 * DownloadRequest's onAction, and does nothing when no request was given.
 */
package app.launch;

import app.music.ActionCallback;
import app.music.DownloadDialogs;

public final class DownloadConfirmation implements DownloadDialogs.DownloadDialogCallback 
{
    final ActionCallback callback;
    final MainActivity activity;
		
    public DownloadConfirmation(MainActivity activity, DownloadRequest request)
    {
        this.activity = activity;
        this.callback = request;
    }
		
    @Override
    final public void onConfirm()
    {
 		if (callback != null)
 		{
 		  callback.onAction();
 		}
	}
 }
