/*
 * Runs one content resolver query with arguments fixed at construction and returns its Cursor as
 * the load result.
 */
package app.music;

import android.content.Context;
import android.net.Uri;

/** Queries the content resolver and hands the cursor to the loader's callbacks. */
public class AlbumCursorLoader extends Loader {
    final Context context;
    final Uri uri;
    final String[] projection;
    final String selection;
    final String sortOrder;

    public AlbumCursorLoader(Context context, Uri uri, String[] projection, String selection, String sortOrder) {
        // The application context is kept, so the loader does not hold on to the activity that
        // created it.
        this.context = context.getApplicationContext();
        this.uri = uri;
        this.projection = projection;
        this.selection = selection;
        this.sortOrder = sortOrder;
    }

    @Override
    protected Object loadInBackground() {
        // No selection arguments are passed, so selection must carry its values inline or be null.
        return context.getContentResolver().query(uri, projection, selection, null, sortOrder);
    }
}
