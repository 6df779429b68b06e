/*
 * Attaches a callback to a view's property animator so it runs on every animation frame; a null
 * callback sets a null listener, which clears any listener set before.
 */
package app.music;

import android.animation.ValueAnimator;
import android.view.View;

class ViewAnimationUtil {

    public static void attachUpdateListener(View view, final UpdateCallback callback) {

        ValueAnimator.AnimatorUpdateListener listener = null;

        if (callback != null) {
            listener = new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    callback.onUpdate();
                }
            };
        }

        view.animate().setUpdateListener(listener);
    }
}
