package app.music;

/**
 * Default values of the image loader configuration.
 */
public final class Defaults {
    /** Task processing type: the task submitted last runs first. */
    static final int LIFO = 1;
    /** The default task processing type (any other value runs tasks first-in-first-out). */
    public static final int DEFAULT_TASKS_PROCESSING_TYPE = LIFO;
    static final int POOL_SIZE = 3;
    static final int THREAD_PRIORITY = Thread.NORM_PRIORITY - 2;

    private Defaults() {
    }
}
