package app.music;

import android.content.Context;
import android.view.ActionProvider;

/**
 * Wraps the framework action providers of a menu item as ActionProviderCompat; subclasses choose
 * the wrapper for their API level.
 */
abstract class ActionProviderWrapperBase {
    final Context context;
    final MenuItemWrapper menuItem;

    ActionProviderWrapperBase(Context context, MenuItemWrapper menuItem) {
        this.context = context;
        this.menuItem = menuItem;
    }

    abstract ProviderWrapper wrapProvider(ActionProvider actionProvider);

    /** An ActionProviderCompat over a framework ActionProvider. */
    abstract class ProviderWrapper extends ActionProviderCompat {
        final ActionProvider wrappedProvider;

        ProviderWrapper(Context context, ActionProvider actionProvider) {
            super(context);
            this.wrappedProvider = actionProvider;
        }
    }
}
