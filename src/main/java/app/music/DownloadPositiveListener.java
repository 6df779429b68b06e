package app.music;

import android.content.DialogInterface;

/** The OK button of the download dialog: runs the confirmation. */
final class DownloadPositiveListener implements DialogInterface.OnClickListener {
    private final DownloadDialogs.DownloadDialogCallback callback;

    DownloadPositiveListener(DownloadDialogs.DownloadDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.onConfirm();
    }
}
