package app.music;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;

/** An action provider of a menu item, with its visibility told to a VisibilityCallback. */
public abstract class ActionProviderCompat {
    final Context context;

    ActionProviderCompat(Context context) {
        this.context = context;
    }

    public abstract View onCreateActionView(MenuItem menuItem);

    public abstract boolean overridesItemVisibility();

    public abstract boolean isVisible();

    public abstract void setVisibilityListener(VisibilityCallback callback);

    /** Told when the provider's visibility changes. */
    public interface VisibilityCallback {
        void onVisibilityChanged();
    }
}
