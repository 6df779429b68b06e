package app.music;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * A PagerContainer that turns the two pages in view as they scroll: Tablet tilts them a little,
 * CubeOut turns them like the faces of a cube. The adapter registers each page's object with
 * setObjectForPosition so the effect can find the page's view.
 */
public class TransitionPager extends PagerContainer {

    public enum TransitionEffect {
        Tablet, CubeOut
    }

    private TransitionEffect effect;
    private final HashMap<Integer, Object> objects = new HashMap<Integer, Object>();

    public TransitionPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        this.effect = effect;
    }

    public void setObjectForPosition(Object object, int position) {
        objects.put(position, object);
    }

    /** The view of the page registered for the position, if it is still in the pager. */
    private View findViewFromObject(int position) {
        Object object = objects.get(position);
        if (object == null || adapter == null) {
            return null;
        }
        for (int i = 0; i < getChildCount(); i++) {
            if (adapter.isViewFromObject(getChildAt(i), object)) {
                return getChildAt(i);
            }
        }
        return null;
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        if (effect != null) {
            if (offset == 0) {
                // At rest every page stands straight again.
                for (int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).setRotationY(0);
                }
            } else {
                View left = findViewFromObject(position);
                View right = findViewFromObject(position + 1);
                if (effect == TransitionEffect.Tablet) {
                    turn(left, left == null ? 0 : left.getWidth() / 2f, 30 * offset);
                    turn(right, right == null ? 0 : right.getWidth() / 2f, -30 * (1 - offset));
                } else {
                    turn(left, left == null ? 0 : left.getWidth(), -90 * offset);
                    turn(right, 0, 90 * (1 - offset));
                }
            }
        }
        super.onPageScrolled(position, offset, offsetPixels);
    }

    private static void turn(View page, float pivotX, float degrees) {
        if (page != null) {
            page.setPivotX(pivotX);
            page.setPivotY(page.getHeight() / 2f);
            page.setRotationY(degrees);
        }
    }
}
