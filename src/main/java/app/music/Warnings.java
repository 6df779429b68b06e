/*
 * Sends a configuration warning to the Android log under the tag Warnings.
 */
package app.music;

import android.util.Log;

/** Logs a configuration warning. */
public final class Warnings {
    private Warnings() {
    }

    public static void warn(String message) {
        Log.w("Warnings", message);
    }
}
