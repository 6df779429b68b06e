package app.music;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.concurrent.Executor;
import java.util.function.UnaryOperator;

/**
 * The image loader's settings, copied from a filled-in Builder.
 */
public final class ImageLoaderConfig {
    final int maxImageWidthForMemoryCache;
    final int maxImageHeightForMemoryCache;
    final int maxImageWidthForDiskCache;
    final int maxImageHeightForDiskCache;
    final UnaryOperator<Bitmap> processorForDiskCache;
    final Executor taskExecutor;
    final Executor taskExecutorForCachedImages;
    final boolean customExecutor;
    final boolean customCachedExecutor;
    final CacheFactory.DiskCache diskCache;
    final MemoryCache memoryCache;
    final ImageDownloader downloader;
    final ImageDecoder decoder;
    final DisplayOptions defaultDisplayOptions;
    final boolean writeLogs;

    public ImageLoaderConfig(Builder builder) {
        maxImageWidthForMemoryCache = builder.maxImageWidthForMemoryCache;
        maxImageHeightForMemoryCache = builder.maxImageHeightForMemoryCache;
        maxImageWidthForDiskCache = builder.maxImageWidthForDiskCache;
        maxImageHeightForDiskCache = builder.maxImageHeightForDiskCache;
        processorForDiskCache = builder.processorForDiskCache;
        taskExecutor = builder.taskExecutor;
        taskExecutorForCachedImages = builder.taskExecutorForCachedImages;
        customExecutor = builder.customExecutor;
        customCachedExecutor = builder.customExecutorForCachedImages;
        diskCache = builder.diskCache;
        memoryCache = builder.memoryCache;
        downloader = builder.downloader;
        decoder = builder.decoder;
        defaultDisplayOptions = builder.defaultDisplayOptions;
        writeLogs = builder.writeLogs;
    }

    /** Filled in field by field by its caller, which also creates the executors and caches. */
    public static final class Builder {
        public final Context context;
        public int maxImageWidthForMemoryCache;
        public int maxImageHeightForMemoryCache;
        /** Images are stored on disk within this size when both sides are set (0: as downloaded). */
        public int maxImageWidthForDiskCache;
        public int maxImageHeightForDiskCache;
        /** Applied to an image before it is stored on disk; null for none. */
        public UnaryOperator<Bitmap> processorForDiskCache;
        public Executor taskExecutor;
        public Executor taskExecutorForCachedImages;
        public boolean customExecutor;
        public boolean customExecutorForCachedImages;
        public int threadPoolSize = Defaults.POOL_SIZE;
        public int threadPriority = Defaults.THREAD_PRIORITY;
        public int tasksProcessingType = Defaults.DEFAULT_TASKS_PROCESSING_TYPE;
        public boolean denyMultipleSizesInMemory;
        public CacheFactory.DiskCache diskCache;
        public NameGenerator diskCacheFileNameGenerator;
        /** Bytes; 0 for no limit. */
        public long diskCacheSize;
        /** 0 for no limit. */
        public int diskCacheFileCount;
        public MemoryCache memoryCache;
        /** Bytes; 0 for an eighth of the heap limit. */
        public int memoryCacheSize;
        public ImageDownloader downloader;
        public ImageDecoder decoder;
        public DisplayOptions defaultDisplayOptions;
        public boolean writeLogs;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }
    }
}
