package app.music;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

public class ActivityCompatHelper extends ActivityCompatBase {
    /**
     * From API 16 the options bundle is passed on; below that only the intent and request code are
     * used and the bundle is dropped.
     */
    public static void startActivityCompat(android.app.Activity activity, android.content.Intent intent, int i, android.os.Bundle bundle) {
        if (Build.VERSION.SDK_INT >= 16) {
            ActivityCompatJellybean.startActivity(activity, intent, i, bundle);
        } else {
            activity.startActivityForResult(intent, i);
        }
    }
    
    /**
     * Below API 16 only this activity is finished, not the other activities in its task.
     */
    public static void finishCompat(android.app.Activity activity) {
        if (Build.VERSION.SDK_INT >= 16) {
            ActivityCompatJellybean.finishAffinity(activity);
        } else {
            activity.finish();
        }
    }
    
    public static void finishAfterTransitionCompat(android.app.Activity activity) {
        if (Build.VERSION.SDK_INT >= 21) {
            ActivityCompatLollipop.finishAfterTransition(activity);
        } else {
            activity.finish();
        }
    }
}
