package app.music;

/**
 * How an image is shown: its placeholder, whether it is cached in memory and on disk, and how it
 * is drawn.
 */
public final class DisplayOptions {
    final int placeholder;
    final boolean cropCircle;
    final boolean cacheOnDisk;
    final boolean cacheInMemory;
    final boolean centerCrop;
    final boolean fadeIn;
    final boolean resetBeforeLoading;
    final boolean considerExif;

    public DisplayOptions(DisplayOptionsBuilder builder) {
        placeholder = builder.placeholder;
        cropCircle = builder.cropCircle;
        cacheOnDisk = builder.cacheOnDisk;
        cacheInMemory = builder.cacheInMemory;
        centerCrop = builder.centerCrop;
        fadeIn = builder.fadeIn;
        resetBeforeLoading = builder.resetBeforeLoading;
        considerExif = builder.considerExif;
    }

    /** Fields set directly or through the chained methods. */
    public static final class DisplayOptionsBuilder {
        /** Drawable resource shown while loading and when loading fails; 0 for none. */
        int placeholder;
        boolean cropCircle;
        boolean cacheOnDisk;
        boolean cacheInMemory;
        boolean centerCrop;
        boolean fadeIn;
        /** Without a placeholder, clears the view before loading instead of keeping its old image. */
        boolean resetBeforeLoading;
        /** Turns the image as its EXIF orientation says. */
        boolean considerExif;

        public DisplayOptionsBuilder() {
        }

        public DisplayOptionsBuilder placeholder(int resId) {
            placeholder = resId;
            return this;
        }

        public DisplayOptionsBuilder cacheInMemory(boolean value) {
            cacheInMemory = value;
            return this;
        }

        public DisplayOptionsBuilder cacheOnDisk(boolean value) {
            cacheOnDisk = value;
            return this;
        }

        public DisplayOptionsBuilder resetBeforeLoading(boolean value) {
            resetBeforeLoading = value;
            return this;
        }

        public DisplayOptionsBuilder considerExif(boolean value) {
            considerExif = value;
            return this;
        }

        public DisplayOptions build() {
            return new DisplayOptions(this);
        }
    }
}
