package app.music;

/** A single action handed to a caller, run when the caller decides. */
public interface ActionCallback {
    void onAction();
}
