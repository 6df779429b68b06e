package app.music;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/**
 * The shared image loader: loads an image while the caller waits, or shows it in a view, loaded
 * on the engine's executor and set on the main thread.
 */
public final class ImageCache {
    private static ImageCache instance;
    ImageTaskEngine engine;

    /** Told on the main thread when a view's image was loaded (null when it failed). */
    public interface Listener {
        void onLoaded(String url, Bitmap bitmap);
    }

    private ImageCache() {
    }

    public static synchronized ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /** Starts the loader over the config; a later call (a new activity) replaces the earlier one. */
    public void init(ImageLoaderConfig config) {
        engine = new ImageTaskEngine(config);
    }

    /**
     * The image within the memory cache's maximum size, or null when it cannot be loaded. The load
     * runs on a worker while the caller waits, since the main thread may not use the network.
     */
    public Bitmap load(final String url) {
        final ImageLoaderConfig config = engine.config;
        try {
            return LoadTask.WORKERS.submit(new Callable<Bitmap>() {
                @Override
                public Bitmap call() {
                    return engine.loadBitmap(url, config.maxImageWidthForMemoryCache, config.maxImageHeightForMemoryCache,
                            true, true, false);
                }
            }).get();
        } catch (InterruptedException | ExecutionException e) {
            return null;
        }
    }

    /**
     * Shows the placeholder, then the image once loaded. An empty URL or a failed load leaves the
     * placeholder.
     */
    public void display(final String url, final ImageViewAware imageAware, DisplayOptions options,
            final Listener listener) {
        final ImageTaskEngine engine = this.engine;
        final DisplayOptions displayOptions = options != null ? options : engine.config.defaultDisplayOptions;
        ImageView view = imageAware.getView();
        if (view == null) {
            return;
        }
        final int id = imageAware.getId();
        engine.pendingKeys.remove(id);
        if (StringUtils.isEmpty(url)) {
            if (displayOptions.placeholder != 0) {
                view.setImageResource(displayOptions.placeholder);
            }
            return;
        }
        final int width = fit(imageAware.getWidth(), engine.config.maxImageWidthForMemoryCache);
        final int height = fit(imageAware.getHeight(), engine.config.maxImageHeightForMemoryCache);
        final String key = ImageTaskEngine.keyOf(url, width, height);
        Bitmap cached = engine.config.memoryCache.get(key);
        if (cached != null) {
            show(view, cached, displayOptions, false);
            if (listener != null) {
                listener.onLoaded(url, cached);
            }
            return;
        }
        if (displayOptions.placeholder != 0) {
            view.setImageResource(displayOptions.placeholder);
        } else if (displayOptions.resetBeforeLoading) {
            view.setImageDrawable(null);
        }
        engine.pendingKeys.put(id, key);
        engine.submit(url, new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = engine.loadBitmap(url, width, height, displayOptions.cacheInMemory,
                        displayOptions.cacheOnDisk, displayOptions.considerExif);
                engine.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A row view reused for another image meanwhile keeps its newer load.
                        if (!key.equals(engine.pendingKeys.get(id))) {
                            return;
                        }
                        engine.pendingKeys.remove(id);
                        ImageView target = imageAware.getView();
                        if (bitmap != null && target != null) {
                            show(target, bitmap, displayOptions, displayOptions.fadeIn);
                        }
                        if (listener != null) {
                            listener.onLoaded(url, bitmap);
                        }
                    }
                });
            }
        });
    }

    /** The view's side, or the maximum when the side is unknown or larger. */
    private static int fit(int side, int max) {
        return side <= 0 || side > max ? max : side;
    }

    private static void show(ImageView view, Bitmap bitmap, DisplayOptions options, boolean fadeIn) {
        if (options.cropCircle) {
            bitmap = circle(bitmap);
        }
        if (options.centerCrop) {
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        view.setImageBitmap(bitmap);
        if (fadeIn) {
            AlphaAnimation fade = new AlphaAnimation(0f, 1f);
            fade.setDuration(500);
            view.startAnimation(fade);
        }
    }

    /** The centre square of the bitmap, cut to a circle. */
    private static Bitmap circle(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        new Canvas(result).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return result;
    }
}
