/*
 * Keeps a tint list and a PorterDuff mode for one view and reapplies them through
 * DrawableManager.tint to the view's current background. The view's drawable state is passed
 * along, so the color for that state is used. loadFromAttributes seeds both values from the layout
 * and theme. Every setter and background hook ends in applyTint.
 */
package app.music;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * The background tint of a TintableView: read from android:backgroundTint and backgroundTintMode
 * or set later, and applied to the background for the view's state whenever the background, the
 * tint or the state changes.
 */
class BackgroundTintHelper {
    private final View view;
    private final DrawableManager drawableManager;
    private ColorStateList tintList;
    /**
     * SRC_IN stays unless the attributes or setTintMode give another mode.
     */
    private PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;

    BackgroundTintHelper(View view, DrawableManager drawableManager) {
        this.view = view;
        this.drawableManager = drawableManager;
    }

    void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = view.getContext().obtainStyledAttributes(attrs, new int[] {
                android.R.attr.backgroundTint, android.R.attr.backgroundTintMode}, defStyleAttr, 0);
        // Indexes 0 and 1 follow the order of the attribute array above.
        tintList = a.getColorStateList(0);
        if (a.hasValue(1)) {
            tintMode = DrawableManager.parseTintMode(a.getInt(1, 0));
        }
        a.recycle();
        applyTint();
    }

    /**
     * The resource id itself is not used; the tint goes to whatever view.getBackground now
     * returns.
     */
    void onBackgroundResourceSet(int resId) {
        applyTint();
    }

    void onBackgroundDrawableSet(Drawable background) {
        applyTint();
    }

    void setTintList(ColorStateList tint) {
        tintList = tint;
        applyTint();
    }

    void setTintMode(PorterDuff.Mode mode) {
        tintMode = mode;
        applyTint();
    }

    void applyTint() {
        Drawable background = view.getBackground();
        // A view without a background has nothing to tint, so the call is skipped.
        if (background != null) {
            drawableManager.tint(background, tintList, tintMode, view.getDrawableState());
        }
    }
}
