/*
 * Adapts a platform ActionProvider to the ActionProviderCompat interface on Jelly Bean and later.
 * wrapProvider wraps each provider in a VisibilityWrapper. The wrapper forwards view creation and
 * visibility queries to the wrapped provider and passes the provider's visibility changes on to a
 * compat callback.
 */
package app.music;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.ActionProvider;
import android.view.MenuItem;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
class ActionProviderWrapper extends ActionProviderWrapperBase {
    ActionProviderWrapper(Context context, MenuItemWrapper menuItemWrapper) {
        super(context, menuItemWrapper);
    }

    class VisibilityWrapper extends ActionProviderWrapperBase.ProviderWrapper
            implements ActionProvider.VisibilityListener {
        /**
         * Compat callback stored by setVisibilityListener; while it is null, visibility changes
         * are not passed on.
         */
        ActionProviderCompat.VisibilityCallback visibilityListener;

        public VisibilityWrapper(Context context, ActionProvider actionProvider) {
            super(context, actionProvider);
        }

        @Override
        public View onCreateActionView(MenuItem menuItem) {
            return wrappedProvider.onCreateActionView(menuItem);
        }

        @Override
        public boolean overridesItemVisibility() {
            return wrappedProvider.overridesItemVisibility();
        }

        @Override
        public boolean isVisible() {
            return wrappedProvider.isVisible();
        }

        @Override
        public void setVisibilityListener(ActionProviderCompat.VisibilityCallback callback) {
            this.visibilityListener = callback;
            // The wrapper registers itself with the platform provider only while a compat callback
            // exists, so passing null also detaches it.
            wrappedProvider.setVisibilityListener(callback == null ? null : this);
        }

        @Override
        public void onActionProviderVisibilityChanged(boolean isVisible) {
            // The platform's isVisible flag is dropped, and the callback is only told that
            // visibility changed.
            if (this.visibilityListener != null) {
                this.visibilityListener.onVisibilityChanged();
            }
        }
    }

    @Override
    ProviderWrapper wrapProvider(ActionProvider actionProvider) {
        return new VisibilityWrapper(context, actionProvider);
    }
}
