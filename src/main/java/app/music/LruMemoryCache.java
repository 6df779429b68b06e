/*
 * LruCache sizes each entry by its bitmap's byte count, so maxSize is a byte budget. For example,
 * 4194304 holds four 512×512 ARGB_8888 bitmaps of 1048576 bytes each.
 */
package app.music;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.Collection;

/**
 * Keeps bitmaps up to a total size in bytes, evicting the least recently used first.
 */
public final class LruMemoryCache implements MemoryCache {
    private final LruCache<String, Bitmap> cache;

    public LruMemoryCache(int maxSize) {
        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // LruCache needs an entry's size to stay fixed while it is cached, so a cached
                // bitmap must keep its byte count.
                return value.getByteCount();
            }
        };
    }

    @Override
    public Bitmap get(String key) {
        return cache.get(key);
    }

    @Override
    public void put(String key, Bitmap value) {
        cache.put(key, value);
    }

    @Override
    public void remove(String key) {
        cache.remove(key);
    }

    @Override
    public Collection<String> keys() {
        // snapshot returns a copy, so KeyedMemoryCache can remove keys while iterating over these.
        return cache.snapshot().keySet();
    }
}
