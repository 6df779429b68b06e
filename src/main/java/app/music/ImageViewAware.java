package app.music;

import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * An ImageView held weakly, with the size an image for it is decoded to.
 */
public final class ImageViewAware {
    private final WeakReference<ImageView> viewRef;
    private final int id;

    public ImageViewAware(ImageView imageView) {
        viewRef = new WeakReference<ImageView>(imageView);
        id = System.identityHashCode(imageView);
    }

    /** The view, or null once it was collected. */
    ImageView getView() {
        return viewRef.get();
    }

    /** The same for every aware of one view, so a reused row view drops its older load. */
    int getId() {
        return id;
    }

    /** The laid-out width, else the layout width in pixels, else 0 (unknown). */
    int getWidth() {
        ImageView view = viewRef.get();
        if (view == null) {
            return 0;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        return view.getWidth() > 0 ? view.getWidth() : params != null && params.width > 0 ? params.width : 0;
    }

    /** The laid-out height, else the layout height in pixels, else 0 (unknown). */
    int getHeight() {
        ImageView view = viewRef.get();
        if (view == null) {
            return 0;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        return view.getHeight() > 0 ? view.getHeight() : params != null && params.height > 0 ? params.height : 0;
    }
}
