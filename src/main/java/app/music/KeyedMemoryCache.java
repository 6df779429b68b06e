package app.music;

import android.graphics.Bitmap;

import java.util.Collection;
import java.util.Comparator;

/**
 * Wraps a memory cache so that it keeps one size per image: putting a key removes the keys the
 * comparator finds equal (the same image at other sizes).
 */
public final class KeyedMemoryCache implements MemoryCache {
    private final MemoryCache cache;
    private final Comparator<String> keyComparator;

    public KeyedMemoryCache(MemoryCache cache, Comparator<String> keyComparator) {
        this.cache = cache;
        this.keyComparator = keyComparator;
    }

    @Override
    public Bitmap get(String key) {
        return cache.get(key);
    }

    @Override
    public void put(String key, Bitmap value) {
        synchronized (cache) {
            for (String cachedKey : cache.keys()) {
                if (keyComparator.compare(key, cachedKey) == 0) {
                    cache.remove(cachedKey);
                }
            }
            cache.put(key, value);
        }
    }

    @Override
    public void remove(String key) {
        cache.remove(key);
    }

    @Override
    public Collection<String> keys() {
        return cache.keys();
    }
}
