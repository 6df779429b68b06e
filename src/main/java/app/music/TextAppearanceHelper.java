package app.music;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text tints of a TextView: the compound drawables' tint (android:drawableTint and
 * drawableTintMode), read from its text appearance and its own attributes or from a text
 * appearance set later, and applied for the view's state.
 */
class TextAppearanceHelper {
    private static final int[] TINT_ATTRS = {
            android.R.attr.drawableTint, android.R.attr.drawableTintMode};

    private final TextView view;
    private final DrawableManager drawableManager;
    private ColorStateList tintList;
    private PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;

    private TextAppearanceHelper(TextView view) {
        this.view = view;
        this.drawableManager = DrawableManager.get(view.getContext());
    }

    static TextAppearanceHelper create(TextView view) {
        return new TextAppearanceHelper(view);
    }

    /** The text appearance's tints first, then the view's own attributes over them. */
    void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        Context context = view.getContext();
        TypedArray a = context.obtainStyledAttributes(attrs,
                new int[] {android.R.attr.textAppearance}, defStyleAttr, 0);
        int appearance = a.getResourceId(0, 0);
        a.recycle();
        if (appearance != 0) {
            readTints(context.obtainStyledAttributes(appearance, TINT_ATTRS));
        }
        readTints(context.obtainStyledAttributes(attrs, TINT_ATTRS, defStyleAttr, 0));
    }

    void onTextAppearanceSet(Context context, int resId) {
        readTints(context.obtainStyledAttributes(resId, TINT_ATTRS));
        applyTints();
    }

    void applyTints() {
        for (Drawable drawable : view.getCompoundDrawables()) {
            if (drawable != null) {
                drawableManager.tint(drawable, tintList, tintMode, view.getDrawableState());
            }
        }
    }

    private void readTints(TypedArray a) {
        if (a.hasValue(0)) {
            tintList = a.getColorStateList(0);
        }
        if (a.hasValue(1)) {
            tintMode = DrawableManager.parseTintMode(a.getInt(1, 0));
        }
        a.recycle();
    }
}
