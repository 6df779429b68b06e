package app.music;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

/** A view whose background tint can be set, on any platform version. */
public interface TintableView {
    void setSupportBackgroundTintList(ColorStateList tint);

    void setSupportBackgroundTintMode(PorterDuff.Mode tintMode);
}
