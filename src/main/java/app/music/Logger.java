package app.music;

import android.util.Log;

/** Debug logging under the caller's tag. */
public final class Logger {
    private Logger() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
