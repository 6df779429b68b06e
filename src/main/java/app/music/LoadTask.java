package app.music;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a TaskCallback: onPreExecute on the calling thread, doInBackground on a worker thread and
 * onPostExecute on the main thread.
 */
public class LoadTask {
    static final ExecutorService WORKERS = Executors.newCachedThreadPool();
    final TaskCallback callback;

    public LoadTask(TaskCallback callback) {
        this.callback = callback;
    }

    public final void execute() {
        callback.onPreExecute();
        final Handler main = new Handler(Looper.getMainLooper());
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                callback.doInBackground();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPostExecute();
                    }
                });
            }
        });
    }
}
