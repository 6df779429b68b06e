package app.music;

import android.view.MenuItem;

/** A framework menu item, as the compat action providers see it. */
class MenuItemWrapper {
    final MenuItem menuItem;

    MenuItemWrapper(MenuItem menuItem) {
        this.menuItem = menuItem;
    }
}
