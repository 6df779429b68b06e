package app.music;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Runs image loads: memory cache, then disk cache, then download and decode, storing the result
 * in both caches. Holds the executors, the key each view waits for and one lock per URL.
 */
final class ImageTaskEngine {
    private static final String TAG = "ImageTaskEngine";
    final ImageLoaderConfig config;
    final Executor taskExecutor;
    /** Runs the loads of images already on disk, so they do not wait behind downloads. */
    final Executor cachedTaskExecutor;
    /** The memory cache key each view waits for, by ImageViewAware id. */
    final Map<Integer, String> pendingKeys = Collections.synchronizedMap(new HashMap<Integer, String>());
    /** One lock per URL, so one image is fetched once even when several views ask for it. */
    final Map<String, ReentrantLock> uriLocks = Collections.synchronizedMap(new HashMap<String, ReentrantLock>());
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    ImageTaskEngine(ImageLoaderConfig config) {
        this.config = config;
        taskExecutor = config.taskExecutor;
        cachedTaskExecutor = config.taskExecutorForCachedImages;
    }

    static String keyOf(String url, int width, int height) {
        return url + "_" + width + "x" + height;
    }

    void submit(String url, Runnable task) {
        (config.diskCache.get(url).exists() ? cachedTaskExecutor : taskExecutor).execute(task);
    }

    /** The image decoded within width x height, or null when it cannot be had. */
    Bitmap loadBitmap(String url, int width, int height, boolean cacheInMemory, boolean cacheOnDisk,
            boolean considerExif) {
        String key = keyOf(url, width, height);
        ReentrantLock lock;
        synchronized (uriLocks) {
            lock = uriLocks.get(url);
            if (lock == null) {
                lock = new ReentrantLock();
                uriLocks.put(url, lock);
            }
        }
        lock.lock();
        try {
            Bitmap bitmap = config.memoryCache.get(key);
            if (bitmap != null) {
                return bitmap;
            }
            File file = config.diskCache.get(url);
            byte[] data;
            if (file.exists()) {
                data = readAll(new FileInputStream(file));
            } else {
                data = readAll(config.downloader.getStream(url));
                if (cacheOnDisk) {
                    data = saveOnDisk(url, data);
                }
            }
            bitmap = config.decoder.decode(data, width, height, considerExif);
            if (bitmap != null && cacheInMemory) {
                config.memoryCache.put(key, bitmap);
            }
            return bitmap;
        } catch (IOException e) {
            if (config.writeLogs) {
                Logger.d(TAG, "Cannot load " + url + ": " + e);
            }
            return null;
        } finally {
            lock.unlock();
        }
    }

    /** Stores the image, resized to the disk cache's maximum when one is set; returns what was stored. */
    private byte[] saveOnDisk(String url, byte[] data) throws IOException {
        if (config.maxImageWidthForDiskCache > 0 && config.maxImageHeightForDiskCache > 0) {
            Bitmap bitmap = config.decoder.decode(data, config.maxImageWidthForDiskCache,
                    config.maxImageHeightForDiskCache, false);
            if (bitmap == null) {
                // Not an image: nothing is stored.
                return data;
            }
            if (config.processorForDiskCache != null) {
                bitmap = config.processorForDiskCache.apply(bitmap);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            data = out.toByteArray();
        }
        config.diskCache.save(url, data);
        return data;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
