package app.music;

/** Told on every frame of a view's property animation. */
interface UpdateCallback {
    void onUpdate();
}
