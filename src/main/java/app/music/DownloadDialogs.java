package app.music;

/** The download confirmation dialog's callback. */
public final class DownloadDialogs {
    /** Called when the user confirms a download. */
    public interface DownloadDialogCallback {
        void onConfirm();
    }
}
