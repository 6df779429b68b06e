/*
 * Static helpers that pick an Activity call by the running API level and fall back to
 * startActivityForResult or finish on older releases.
 */
package app.music;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

public class ActivityCompatHelper extends ActivityCompatBase {
    public static void startActivityCompat(Activity activity, Intent intent, int requestCode, Bundle bundle) {
        // Below Jelly Bean the options bundle is not passed on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityCompatJellybean.startActivity(activity, intent, requestCode, bundle);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
    
    public static void finishCompat(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // On older releases only this activity finishes, not the other activities in its task
            // affinity.
            ActivityCompatJellybean.finishAffinity(activity);
        } else {
            activity.finish();
        }
    }
    
    public static void finishAfterTransitionCompat(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityCompatLollipop.finishAfterTransition(activity);
        } else {
            activity.finish();
        }
    }
}
