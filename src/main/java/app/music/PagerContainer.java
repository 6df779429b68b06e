/*
 * Lays the pages out as one horizontal strip: page n sits at x = n × width, and the container's
 * own scrollX chooses what shows. In a 1080-pixel-wide pager, page 2 starts at 2160. populate
 * limits items to currentItem ± offscreenPageLimit and runs on every measure pass and from
 * setCurrentItem, setAdapter and dataSetChanged. The two touch methods share the drag fields. On
 * release, a target page goes to setCurrentItem, which animates scrollX there. Until the first
 * onLayout, changes only request a layout, because no width is known yet.
 */
package app.music;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Shows the adapter's pages one at a time, side by side, and moves between them by setCurrentItem
 * or a horizontal drag or fling. Pages further than the offscreen limit from the current one are
 * destroyed; the others are kept.
 */
public class PagerContainer extends ViewGroup {
    /**
     * These are passed to onPageScrollStateChanged; setScrollState reports only real changes.
     */
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    /** Told when a page is selected and as the pages scroll. */
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    /**
     * setAdapter is the path that destroys the old pages and links attachedPager both ways;
     * assigning this field directly does neither.
     */
    public PagerAdapterBase adapter;
    /**
     * This is the page shown or being settled to. setCurrentItem clamps it; direct writes are not
     * clamped.
     */
    public int currentItem;
    /**
     * Never below 1, so at least one neighbour on each side stays live.
     */
    private int offscreenPageLimit = 1;
    private OnPageChangeListener listener;
    /** The adapter's object of each live page, by position. */
    private final SparseArray<Object> items = new SparseArray<Object>();
    /**
     * Stays true until the first onLayout; while it is true, setAdapter and setCurrentItem only
     * request a layout.
     */
    private boolean firstLayout = true;
    private int scrollState = SCROLL_STATE_IDLE;
    /**
     * Holds the running settle animation, or null. The end listener compares against it by
     * identity, so a cancelled or replaced animator does not reset the state.
     */
    private ValueAnimator settleAnimator;

    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    /**
     * 25 dp in pixels, for example 75 at density 3. A release counts as a fling only if the finger
     * moved further than this from where it went down.
     */
    private final int flingDistance;
    private VelocityTracker velocityTracker;
    private boolean dragging;
    /**
     * downX and downY come from the down event for the slop tests; lastX is the previous x, used
     * for step-by-step scrolling.
     */
    private float downX, downY, lastX;

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        flingDistance = (int) (25 * context.getResources().getDisplayMetrics().density);
    }

    public void setAdapter(PagerAdapterBase adapter) {
        if (this.adapter != null) {
            // The old adapter's pages are destroyed while it still points here, so their views are
            // removed from this container.
            for (int i = 0; i < items.size(); i++) {
                this.adapter.destroyItem(this, items.keyAt(i), items.valueAt(i));
            }
            items.clear();
            this.adapter.attachedPager = null;
        }
        this.adapter = adapter;
        currentItem = 0;
        // Shows page 0 of the new adapter; no onPageSelected is sent for this reset.
        scrollTo(0, 0);
        if (adapter != null) {
            adapter.attachedPager = this;
            if (firstLayout) {
                requestLayout();
            } else {
                populate();
            }
        }
    }

    public void setOffscreenPageLimit(int limit) {
        // Values of 0 or below become 1.
        offscreenPageLimit = Math.max(1, limit);
        if (!firstLayout) {
            populate();
        }
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    /** Shows the page (kept within the adapter's range), scrolling to it once laid out. */
    public void setCurrentItem(int item) {
        // Without an adapter or pages, the call is ignored and currentItem is unchanged.
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        // With 5 pages, 9 becomes 4 and -3 becomes 0.
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean changed = item != currentItem;
        currentItem = item;
        if (firstLayout) {
            requestLayout();
        } else {
            populate();
            // The target is page × width, for example 3240 for page 3 at a width of 1080.
            smoothScrollTo(item * getWidth());
        }
        // This fires only when the index changed. A short drag that snaps back to the same page
        // reports nothing.
        if (changed && listener != null) {
            listener.onPageSelected(item);
        }
    }

    /** Rebuilds the pages the adapter no longer keeps, after its data changed. */
    void dataSetChanged() {
        // getItemPosition takes no page, so its answer is the same for every page: either all live
        // pages are destroyed and then rebuilt by populate, or none are. The loop walks backwards
        // so removeAt does not shift entries not yet visited.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (adapter.getItemPosition() == PagerAdapterBase.POSITION_NONE) {
                adapter.destroyItem(this, items.keyAt(i), items.valueAt(i));
                items.removeAt(i);
            }
        }
        // With 0 pages this gives max(0, -1) = 0. populate then gets an empty window and destroys
        // every remaining page.
        currentItem = Math.max(0, Math.min(currentItem, adapter.getCount() - 1));
        populate();
        requestLayout();
    }

    /** Makes the pages within the offscreen limit of the current one and drops the others. */
    private void populate() {
        if (adapter == null) {
            return;
        }
        // With currentItem 4, limit 1 and 5 pages, start is 3 and end is min(4, 5) = 4, so pages 3
        // and 4 are kept.
        int start = Math.max(0, currentItem - offscreenPageLimit);
        int end = Math.min(adapter.getCount() - 1, currentItem + offscreenPageLimit);
        // Pages outside the window are destroyed before new ones are made. Walking backwards keeps
        // removeAt from skipping entries.
        for (int i = items.size() - 1; i >= 0; i--) {
            int position = items.keyAt(i);
            if (position < start || position > end) {
                adapter.destroyItem(this, position, items.valueAt(i));
                items.removeAt(i);
            }
        }
        for (int position = start; position <= end; position++) {
            // Pages already live are not instantiated again.
            if (items.indexOfKey(position) < 0) {
                items.put(position, adapter.instantiateItem(this, position));
            }
        }
        // Runs on every populate; the adapter ignores a repeat of the same object.
        Object primary = items.get(currentItem);
        if (primary != null) {
            adapter.setPrimaryItem(this, currentItem, primary);
        }
    }

    /** The position of the page the child view belongs to, or -1. */
    private int positionOf(View child) {
        // A child that matches no live page gives -1 and is not laid out.
        for (int i = 0; i < items.size(); i++) {
            if (adapter.isViewFromObject(child, items.valueAt(i))) {
                return items.keyAt(i);
            }
        }
        return -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize with a minimum of 0 takes the spec's size for AT_MOST and EXACTLY, and 0
        // for UNSPECIFIED.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        // populate comes before the children are measured, so pages added now are measured in this
        // same pass.
        populate();
        // Every page is measured at exactly the container's size.
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = positionOf(child);
            if (position >= 0) {
                // With a width of 1080, position 2 spans 2160 to 3240, at full height.
                child.layout(position * width, 0, (position + 1) * width, b - t);
            }
        }
        // No jump while a drag or a settle animation moves the scroll. Otherwise it snaps to the
        // current page, as needed after a width change.
        if (!dragging && settleAnimator == null) {
            scrollTo(currentItem * width, 0);
        }
        firstLayout = false;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int width = getWidth();
        if (width > 0) {
            // With l = 1620 and a width of 1080, this reports position 1, offset 0.5 and
            // offsetPixels 540.
            onPageScrolled(l / width, (l % width) / (float) width, l % width);
        }
    }

    /** Called as the pages scroll: position is the page at the left edge. */
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, offset, offsetPixels);
        }
    }

    private void setScrollState(int state) {
        if (scrollState != state) {
            scrollState = state;
            if (listener != null) {
                listener.onPageScrollStateChanged(state);
            }
        }
    }

    private void smoothScrollTo(int x) {
        // The field is cleared before cancel, because cancel ends the animation and its end
        // listener would otherwise set IDLE while a new settle begins.
        if (settleAnimator != null) {
            ValueAnimator running = settleAnimator;
            settleAnimator = null;
            running.cancel();
        }
        // Already at the target, the pager goes straight to IDLE with no animation.
        if (getScrollX() == x) {
            setScrollState(SCROLL_STATE_IDLE);
            return;
        }
        setScrollState(SCROLL_STATE_SETTLING);
        final ValueAnimator animator = ValueAnimator.ofInt(getScrollX(), x);
        // The animation runs for 250 ms with ValueAnimator's default interpolator.
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the animator that is still current sets the state back to IDLE.
                if (settleAnimator == animator) {
                    settleAnimator = null;
                    setScrollState(SCROLL_STATE_IDLE);
                }
            }
        });
        settleAnimator = animator;
        animator.start();
    }

    private void startDrag() {
        dragging = true;
        // Grabbing a settling pager stops it where it is, so the drag continues from the current
        // scroll.
        if (settleAnimator != null) {
            ValueAnimator animator = settleAnimator;
            settleAnimator = null;
            animator.cancel();
        }
        if (getParent() != null) {
            // Stops ancestors from intercepting the rest of the gesture once paging starts.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        setScrollState(SCROLL_STATE_DRAGGING);
    }

    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            // One tracker serves each gesture; it is obtained lazily and recycled in endDrag.
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    private void endDrag() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /** Takes the touches over from the pages once they move sideways more than the touch slop. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = event.getY();
                trackVelocity(event);
                // A touch during a settle starts a drag at once, so the pages are caught
                // mid-animation instead of the touch going to a child.
                if (settleAnimator != null) {
                    startDrag();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getX() - downX);
                // The move must also be more horizontal than vertical. With a slop of 24, dx 30
                // and dy 40 do not intercept, so a child can scroll vertically. onTouchEvent tests
                // only the slop.
                if (!dragging && dx > touchSlop && dx > Math.abs(event.getY() - downY)) {
                    startDrag();
                    // lastX is reset here so the first drag step does not add the slop distance as
                    // a jump.
                    lastX = event.getX();
                }
                trackVelocity(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
        }
        // Returning true sends the rest of the gesture to onTouchEvent.
        return dragging;
    }

    /** Drags the pages with the finger; on release settles on the page a fling or the drag points at. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without pages, touches are not consumed and fall to whatever handles them next.
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        trackVelocity(event);
        int width = getWidth();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = event.getY();
                // Claiming the down keeps the gesture here when no child took it.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    startDrag();
                }
                if (dragging) {
                    // The scroll is clamped between 0 and the last page, for example 4320 for 5
                    // pages at a width of 1080.
                    int maxScroll = (adapter.getCount() - 1) * width;
                    // A finger moving left (x falling) raises the scroll, moving toward later
                    // pages.
                    float x = getScrollX() + lastX - event.getX();
                    lastX = event.getX();
                    scrollTo((int) Math.max(0, Math.min(x, maxScroll)), 0);
                }
                break;
            case MotionEvent.ACTION_UP:
                int target = currentItem;
                if (dragging) {
                    // The units of 1000 give pixels per second, capped at the maximum fling
                    // velocity.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float velocity = velocityTracker.getXVelocity();
                    int page = getScrollX() / width;
                    float offset = (getScrollX() % width) / (float) width;
                    // For a fling, a positive velocity (finger moving right) picks the page at the
                    // left edge and a negative one picks the next. At scroll 1300 and width 1080,
                    // page is 1, so a leftward fling goes to page 2.
                    if (Math.abs(event.getX() - downX) > flingDistance && Math.abs(velocity) > minFlingVelocity) {
                        target = velocity > 0 ? page : page + 1;
                    } else {
                        // Otherwise the pager rounds to the nearest page: an offset of 0.2 stays
                        // on page, and 0.6 goes to page + 1.
                        target = (int) (page + offset + 0.5f);
                    }
                }
                endDrag();
                // setCurrentItem clamps the target and animates the scroll to it.
                setCurrentItem(target);
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                // A cancelled gesture settles back on the current page.
                setCurrentItem(currentItem);
                break;
        }
        return true;
    }
}
