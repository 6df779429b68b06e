/*
 * Text view whose background and text colours can be tinted. One helper tracks the background with
 * its tint list and mode, and the other reads text appearance attributes. Both helpers re-apply
 * their tints whenever the drawable state changes, so the colours follow states such as pressed or
 * focused.
 */
package app.music;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class TintedTextView extends TextView implements TintableView {
    private DrawableManager drawableManager =  DrawableManager.get(getContext());
    private BackgroundTintHelper backgroundHelper = new BackgroundTintHelper(this, drawableManager);
    private TextAppearanceHelper textHelper;

    public TintedTextView(Context context) {
        this(context, null);
    }

    public TintedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TintedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        backgroundHelper.loadFromAttributes(attrs, defStyleAttr);

        textHelper = TextAppearanceHelper.create(this);
        // Tints are applied once here because any drawableStateChanged call made during super ran
        // while textHelper was still null.
        textHelper.loadFromAttributes(attrs, defStyleAttr);
        textHelper.applyTints();
    }

    @Override
    public void setBackgroundResource(int resId) {
        super.setBackgroundResource(resId);

        // Field initializers run only after the superclass constructor returns, so the helpers are
        // still null if TextView's constructor calls these overridden setters; each override
        // checks for that.
        if (backgroundHelper != null) {
            backgroundHelper.onBackgroundResourceSet(resId);
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);

        if (backgroundHelper != null) {
            backgroundHelper.onBackgroundDrawableSet(background);
        }
    }

    @Override
    public void setSupportBackgroundTintList(ColorStateList tint) {
        // There is no super call here: the tint goes only to the helper, which applies it itself.
        if (backgroundHelper != null) {
            backgroundHelper.setTintList(tint);
        }
    }

    @Override
    public void setSupportBackgroundTintMode(PorterDuff.Mode tintMode) {
        if (backgroundHelper != null) {
            backgroundHelper.setTintMode(tintMode);
        }
    }

    @Override
    public void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);

        if (textHelper != null) {
            textHelper.onTextAppearanceSet(context, resId);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        if (backgroundHelper != null) {
            backgroundHelper.applyTint();
        }

        if (textHelper != null) {
            textHelper.applyTints();
        }
    }
}
