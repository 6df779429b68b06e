package app.music;

import android.app.Activity;

/** Activity calls added in API 21 (Lollipop). */
class ActivityCompatLollipop {
    static void finishAfterTransition(Activity activity) {
        activity.finishAfterTransition();
    }
}
