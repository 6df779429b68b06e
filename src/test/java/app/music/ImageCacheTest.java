/*
 * Robolectric tests, with native graphics so bitmaps have real pixels, for image loading:
 * ImageCache as MainActivity configures it and as config builds it, KeyedMemoryCache,
 * LruMemoryCache, HashNameGenerator, the disk cache and executor from CacheFactory, and SafeQueue.
 * The artwork URL is fetched while MusicServiceStub runs, and the image it returns is 96 pixels
 * square. Display works on background executors, so waitFor idles the main looper until the engine
 * has no pending keys before the views are checked.
 */
package app.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.skylarapps.music.player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import app.launch.MainActivity;
import app.stubs.MediaStoreStub;
import app.stubs.MusicServiceStub;

/** The image loader: MainActivity's configuration, display, caches, disk names and limits, LIFO tasks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCacheTest {
    /**
     * The running service answers this URL with a 96 by 96 image.
     */
    private static final String ART = "http://i1.sndcdn.com/artworks-210001-crop.jpg";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void mainActivityConfigLoadsServedArtworkIntoBothCaches() throws Exception {
        MusicServiceStub stub = MusicServiceStub.start();
        MediaStoreStub.register();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Building MainActivity sets up the ImageCache configuration; load then returns the bitmap
        // and also stores it in memory and, under its hashed name, in images/ in the app cache
        // folder.
        Bitmap bitmap = ImageCache.getInstance().load(ART);
        stub.stop();

        assertEquals(96, bitmap.getWidth());
        assertEquals(96, bitmap.getHeight());
        File onDisk = new File(app.getCacheDir(), "images/" + new HashNameGenerator().generate(ART));
        assertTrue(onDisk.length() > 0);
        // With the server gone the image still comes from memory, then from disk.
        assertSame(bitmap, ImageCache.getInstance().load(ART));
        // The memory key is the URL followed by _400x400; removing it forces the next load to come
        // from the disk file while the server is stopped.
        ImageCache.getInstance().engine.config.memoryCache.remove(ART + "_400x400");
        assertEquals(96, ImageCache.getInstance().load(ART).getWidth());
    }

    @Test
    public void displayShowsPlaceholderThenImageAndFailureKeepsPlaceholder() throws Exception {
        MusicServiceStub stub = MusicServiceStub.start();
        // config(48) caps images decoded for the memory cache at 48 by 48.
        ImageCache.getInstance().init(config(48));
        DisplayOptions options = new DisplayOptions.DisplayOptionsBuilder().placeholder(R.drawable.music_note)
                .cacheInMemory(true).cacheOnDisk(true).build();
        ImageView served = new ImageView(app);
        ImageView missing = new ImageView(app);
        ImageView empty = new ImageView(app);
        // Three displays: a served image, a URL the server has no image for, and an empty string;
        // each shows the placeholder first.
        ImageCache.getInstance().display(ART, new ImageViewAware(served), options, null);
        ImageCache.getInstance().display("http://i1.sndcdn.com/no-such-image", new ImageViewAware(missing), options, null);
        ImageCache.getInstance().display("", new ImageViewAware(empty), options, null);

        assertEquals(R.drawable.music_note, shadowOf(served.getDrawable()).getCreatedFromResId());
        // Waits until every display task has finished and cleared its pending key before the
        // server is stopped.
        waitFor(() -> ImageCache.getInstance().engine.pendingKeys.isEmpty());
        stub.stop();

        // The 96 px image is decoded within the configured 48 px.
        assertEquals(48, ((BitmapDrawable) served.getDrawable()).getBitmap().getWidth());
        assertEquals(R.drawable.music_note, shadowOf(missing.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.music_note, shadowOf(empty.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void keyedCacheKeepsOneSizePerImage() {
        // KeyComparator treats keys equal up to the final _WxH suffix as one image, so adding a_b
        // at 40x40 replaces a_b at 100x100 while a_c stays.
        MemoryCache cache = new KeyedMemoryCache(new LruMemoryCache(1 << 20), new KeyComparator());
        cache.put("http://x/a_b.png_100x100", bitmap());
        cache.put("http://x/a_c.png_100x100", bitmap());
        cache.put("http://x/a_b.png_40x40", bitmap());

        assertEquals(new HashSet<String>(Arrays.asList("http://x/a_b.png_40x40", "http://x/a_c.png_100x100")),
                new HashSet<String>(cache.keys()));
    }

    @Test
    public void lruCacheEvictsLeastRecentlyUsedBySize() {
        // Room for exactly three 10x10 ARGB_8888 bitmaps of 400 bytes each, so a fourth put must
        // evict one.
        LruMemoryCache cache = new LruMemoryCache(3 * bitmap().getByteCount());
        cache.put("a", bitmap());
        cache.put("b", bitmap());
        cache.put("c", bitmap());
        // Reading a makes it recently used, so b, now the least recently used, is evicted when d
        // is added.
        cache.get("a");
        cache.put("d", bitmap());

        assertNull(cache.get("b"));
        assertEquals(new HashSet<String>(Arrays.asList("a", "c", "d")), new HashSet<String>(cache.keys()));
    }

    @Test
    public void hashNamesAreStableAndDistinct() {
        // A name depends only on the URL, changes when one digit changes, and holds only digits
        // and lowercase letters, so it can be used as a file name.
        String name = new HashNameGenerator().generate(ART);
        assertEquals(name, new HashNameGenerator().generate(ART));
        assertFalse(name.equals(new HashNameGenerator().generate(ART.replace("210001", "210002"))));
        assertTrue(name.matches("[0-9a-z]+"));
    }

    @Test
    public void diskCacheDropsOldestFilesOverCountOrSize() throws Exception {
        // A disk cache limited to 25 bytes and to 2 files.
        CacheFactory.DiskCache disk = CacheFactory.createDiskCache(app, new HashNameGenerator(), 25, 2);
        long time = 1_000_000_000_000L;
        for (String url : new String[] {"a", "b", "c"}) {
            disk.save(url, new byte[10]);
            // Modification times 1000 ms apart fix the age order; saving c makes three files, one
            // over the limit of two, so the oldest, a, goes.
            disk.get(url).setLastModified(time += 1000);
        }
        assertFalse(disk.get("a").exists());
        assertTrue(disk.get("b").exists() && disk.get("c").exists());

        // d alone is 20 bytes; dropping only b would still leave 30, over 25, so c is dropped too.
        disk.save("d", new byte[20]);
        assertFalse(disk.get("b").exists() || disk.get("c").exists());
        assertEquals(20, disk.get("d").length());
    }

    @Test
    public void defaultExecutorRunsLastSubmittedTaskFirst() throws Exception {
        // One thread, so every task after the first must queue.
        ExecutorService executor = (ExecutorService) CacheFactory.createExecutor(1, 3, Defaults.DEFAULT_TASKS_PROCESSING_TYPE);
        CountDownLatch gate = new CountDownLatch(1);
        List<Integer> order = Collections.synchronizedList(new ArrayList<Integer>());
        // This task blocks the only thread on the gate, so the next three wait in the queue until
        // countDown, then run last in, first out: 3, 2, 1.
        executor.execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        for (int i = 1; i <= 3; i++) {
            final int task = i;
            executor.execute(() -> order.add(task));
        }
        gate.countDown();
        executor.shutdown();
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList(3, 2, 1), order);
    }

    @Test(expected = NoSuchElementException.class)
    public void safeQueueRemoveThrowsWhenEmpty() {
        // SafeQueue hands back the last offered element first; the third remove, on an empty
        // queue, must throw NoSuchElementException.
        SafeQueue<String> queue = new SafeQueue<String>();
        queue.offer("first");
        queue.offer("second");
        assertEquals("second", queue.remove());
        assertEquals("first", queue.remove());
        queue.remove();
    }

    /**
     * Builds a loader config that caps memory-cached images at maxSize on each side, with two
     * executors, a 1 MiB disk cache and a keyed 1 MiB LRU memory cache.
     */
    private ImageLoaderConfig config(int maxSize) {
        ImageLoaderConfig.Builder builder = new ImageLoaderConfig.Builder(app);
        builder.maxImageWidthForMemoryCache = maxSize;
        builder.maxImageHeightForMemoryCache = maxSize;
        builder.taskExecutor = CacheFactory.createExecutor(2, 3, Defaults.DEFAULT_TASKS_PROCESSING_TYPE);
        builder.taskExecutorForCachedImages = CacheFactory.createExecutor(2, 3, Defaults.DEFAULT_TASKS_PROCESSING_TYPE);
        builder.diskCache = CacheFactory.createDiskCache(app, new HashNameGenerator(), 1 << 20, 0);
        builder.memoryCache = new KeyedMemoryCache(new LruMemoryCache(1 << 20), new KeyComparator());
        builder.downloader = new ImageDownloader(app);
        builder.decoder = new ImageDecoder(false);
        return new ImageLoaderConfig(builder);
    }

    private static Bitmap bitmap() {
        return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
    }

    /**
     * Polls up to 200 times, 50 ms apart, idling the main looper each round, then idles once more
     * so results posted by the last task are applied before the final check.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }
}
