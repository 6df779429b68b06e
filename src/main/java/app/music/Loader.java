package app.music;

/** A loader run by a LoaderHost: it loads off the main thread and hands its data to callbacks. */
public abstract class Loader {
    public int id;
    LoaderHost.LoaderCallbacks callbacks;
    Object data;

    /** Loads the data; called on a worker thread. */
    protected abstract Object loadInBackground();
}
