package app.music;

import android.content.DialogInterface;

/** The Cancel button of the download dialog: declines, so the confirmation never runs. */
final class DownloadNegativeListener implements DialogInterface.OnClickListener {
    DownloadNegativeListener(DownloadDialogs.DownloadDialogCallback callback) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
