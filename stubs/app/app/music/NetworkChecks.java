package app.music;

import android.app.Activity;

/**
 * Stand-in for the ad network the app calls at start, resume and exit. It shows no ads; on exit
 * it finishes the activity, as the network does once its exit screen closes, so back still
 * leaves the app.
 */
public class NetworkChecks {
    public static void checkStartupWithKey(Activity activity, String key) {
    }

    public static void checkStartup(Activity activity) {
    }

    public static void checkResume(Activity activity) {
    }

    public static void checkExit(Activity activity) {
        activity.finish();
    }
}
