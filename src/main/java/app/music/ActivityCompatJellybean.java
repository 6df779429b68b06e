/*
 * Static pass-throughs to two Activity methods that exist only from API 16 on; each forwards its
 * arguments unchanged.
 */
package app.music;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Activity calls added in API 16 (Jelly Bean). */
class ActivityCompatJellybean {
    static void startActivity(Activity activity, Intent intent, int requestCode, Bundle options) {
        activity.startActivityForResult(intent, requestCode, options);
    }

    static void finishAffinity(Activity activity) {
        activity.finishAffinity();
    }
}
