package app.music;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Creates the image loader's executors and its disk cache.
 */
public final class CacheFactory {

    private CacheFactory() {
    }

    /** A fixed pool; with Defaults.LIFO its queue is a SafeQueue, so the task submitted last runs first. */
    public static Executor createExecutor(int poolSize, final int priority, int processingType) {
        BlockingQueue<Runnable> queue = processingType == Defaults.LIFO
                ? new SafeQueue<Runnable>() : new LinkedBlockingQueue<Runnable>();
        final AtomicInteger count = new AtomicInteger();
        ThreadFactory factory = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "image-loader-" + count.incrementAndGet());
                thread.setDaemon(true);
                thread.setPriority(priority);
                return thread;
            }
        };
        return new ThreadPoolExecutor(poolSize, poolSize, 0L, TimeUnit.MILLISECONDS, queue, factory);
    }

    /** A disk cache in the "images" folder of the app's cache folder. */
    public static DiskCache createDiskCache(Context context, NameGenerator nameGenerator, long size, int fileCount) {
        return new DiskCache(new File(context.getCacheDir(), "images"), nameGenerator, size, fileCount);
    }

    /**
     * Image files by URL in one folder. After each save the oldest files are deleted while the
     * folder holds more than the size limit in bytes or the file-count limit (0: no limit); the
     * file just saved stays.
     */
    public static final class DiskCache {
        final File dir;
        private final NameGenerator nameGenerator;
        private final long sizeLimit;
        private final int fileCountLimit;

        DiskCache(File dir, NameGenerator nameGenerator, long sizeLimit, int fileCountLimit) {
            this.dir = dir;
            this.nameGenerator = nameGenerator;
            this.sizeLimit = sizeLimit;
            this.fileCountLimit = fileCountLimit;
        }

        /** The file of the URL; it exists only once the image was saved. */
        public File get(String url) {
            return new File(dir, nameGenerator.generate(url));
        }

        public synchronized void save(String url, byte[] data) throws IOException {
            dir.mkdirs();
            File file = get(url);
            // Written beside the target and renamed, so no reader sees a half-written file.
            File tmp = new File(dir, file.getName() + ".tmp");
            FileOutputStream out = new FileOutputStream(tmp);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            if (!tmp.renameTo(file)) {
                tmp.delete();
                throw new IOException("Cannot write " + file);
            }
            trim(file);
        }

        private void trim(File saved) {
            File[] files = dir.listFiles();
            if (files == null) {
                return;
            }
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(a.lastModified(), b.lastModified());
                }
            });
            long total = 0;
            for (File file : files) {
                total += file.length();
            }
            int count = files.length;
            for (File file : files) {
                if ((sizeLimit <= 0 || total <= sizeLimit) && (fileCountLimit <= 0 || count <= fileCountLimit)) {
                    break;
                }
                if (!file.equals(saved)) {
                    total -= file.length();
                    count--;
                    file.delete();
                }
            }
        }
    }
}
