package app.music;

import android.graphics.Bitmap;

import java.util.Collection;

/**
 * A memory cache of bitmaps by key (the image URL with its size).
 */
public interface MemoryCache {
    Bitmap get(String key);

    void put(String key, Bitmap value);

    void remove(String key);

    Collection<String> keys();
}
