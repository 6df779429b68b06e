package app.music;

/** The three steps of a LoadTask: before, in the background, and after on the main thread. */
public interface TaskCallback {
    void onPreExecute();

    void doInBackground();

    void onPostExecute();
}
