/*
 * Keeps one Loader per id. start asks the callbacks to create it, registers it at once, runs
 * loadInBackground on LoadTask's shared pool and posts the result to the main thread. The
 * SparseArray has no locking and the posted delivery reads it on the main thread, so calling
 * initLoader or restartLoader from another thread would race with that delivery.
 */
package app.music;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

/** Starts loaders by id for an activity or a fragment and delivers their results on the main thread. */
public class LoaderHost {
    public interface LoaderCallbacks {
        Loader onCreateLoader(int id, Bundle args);

        void onLoadFinished(Loader loader, Object data);

        void onLoaderReset(Loader loader);
    }

    final Context context;
    final SparseArray<Loader> loaders = new SparseArray<Loader>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public LoaderHost(Context context) {
        this.context = context;
    }

    /** Starts the loader with this id, or hands the data it already has to the callbacks. */
    public void initLoader(int id, LoaderCallbacks callbacks) {
        Loader loader = loaders.get(id);
        if (loader == null) {
            start(id, null, callbacks);
        } else {
            // Rebinding matters while a load is still running: delivery reads loader.callbacks
            // when it arrives, so the newest callbacks receive it. Cached data is handed over
            // synchronously.
            loader.callbacks = callbacks;
            if (loader.data != null) {
                callbacks.onLoadFinished(loader, loader.data);
            }
        }
    }

    /** Reruns, with the new args, the loader these callbacks started first. */
    public void restartLoader(Bundle args, LoaderCallbacks callbacks) {
        for (int i = 0; i < loaders.size(); i++) {
            Loader loader = loaders.valueAt(i);
            // Matches callbacks by identity. Only the first hit in key order is rerun, and if
            // nothing matches, nothing starts.
            if (loader.callbacks == callbacks) {
                start(loader.id, args, callbacks);
                return;
            }
        }
    }

    private void start(int id, Bundle args, LoaderCallbacks callbacks) {
        final Loader loader = callbacks.onCreateLoader(id, args);
        // A null loader leaves any earlier loader under this id registered.
        if (loader == null) {
            return;
        }
        loader.id = id;
        loader.callbacks = callbacks;
        final Loader previous = loaders.get(id);
        loaders.put(id, loader);
        LoadTask.WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                final Object data = loader.loadInBackground();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Drops the result of a replaced run: if start ran twice for one id, the
                        // first run's loader is no longer in the array. Null data is dropped too
                        // and leaves loader.data null, so initLoader does not redeliver it.
                        if (loaders.get(loader.id) != loader || data == null) {
                            return;
                        }
                        loader.data = data;
                        // The replaced loader is reset before the new data is delivered, and only
                        // if it had data.
                        if (previous != null && previous.data != null) {
                            loader.callbacks.onLoaderReset(previous);
                        }
                        loader.callbacks.onLoadFinished(loader, data);
                    }
                });
            }
        });
    }
}
