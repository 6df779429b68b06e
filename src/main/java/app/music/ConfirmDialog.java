/*
 * Builds a confirm dialog from the confirm_dialog layout on a transparent window, with chained
 * setters for texts and callbacks. Each button runs its callback if one is set. Otherwise confirm
 * plays the out animations through dismissWithAnimation, and cancel plays them with closedByCancel
 * set. The out animation's end listener posts the close to dialogView and chooses cancel or
 * dismiss from closedByCancel, so the flag must be set before the animation starts. A set callback
 * replaces this default close, so it must close the dialog itself, for example by calling
 * dismissWithAnimation.
 */
package app.music;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.skylarapps.music.player.R;

/**
 * A dialog asking to confirm: title, message, a confirm and a cancel button with their callbacks.
 * It closes when its out animation on dialogView ends.
 */
public final class ConfirmDialog extends Dialog {

    /**
     * Receives the dialog itself, so a callback can close it or change its views.
     */
    public interface DialogCallback {
        void onAction(ConfirmDialog dialog);
    }

    public String titleText;
    public String confirmText;
    public TextView titleView;
    public Button confirmButton;
    public View dialogView;
    final TextView messageView;
    final Button cancelButton;
    public DialogCallback confirmCallback;
    public DialogCallback cancelCallback;
    /** Whether the dialog is cancelled rather than dismissed once the out animation ends. */
    public boolean closedByCancel;
    public final Animation buttonOutAnimation;
    public final Animation dialogOutAnimation;

    public ConfirmDialog(Context context) {
        super(context);
        // Must come before setContentView, since window features have to be requested before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.confirm_dialog);
        // The transparent window background lets only the layout's own dialog shape show.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogView = findViewById(R.id.confirm_dialog);
        titleView = (TextView) findViewById(R.id.confirm_title);
        messageView = (TextView) findViewById(R.id.confirm_message);
        confirmButton = (Button) findViewById(R.id.confirm_ok);
        cancelButton = (Button) findViewById(R.id.confirm_cancel);

        buttonOutAnimation = new AlphaAnimation(1f, 0f);
        buttonOutAnimation.setDuration(150);
        // Fill-after keeps the button faded out, instead of reappearing, until the dialog closes.
        buttonOutAnimation.setFillAfter(true);

        // true makes scale and alpha share one interpolator; over 150 ms the view shrinks to 60%
        // about its center while fading to 0.
        AnimationSet out = new AnimationSet(true);
        out.addAnimation(new ScaleAnimation(1f, 0.6f, 1f, 0.6f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        out.addAnimation(new AlphaAnimation(1f, 0f));
        out.setDuration(150);
        out.setFillAfter(true);
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Closed after the current frame is drawn, not in the middle of it.
                dialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        // cancel also notifies any cancel listener before dismissing, which
                        // dismiss alone does not; this is the only difference between the two
                        // close paths.
                        if (closedByCancel) {
                            cancel();
                        } else {
                            dismiss();
                        }
                    }
                });
            }
        });
        dialogOutAnimation = out;

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmCallback != null) {
                    confirmCallback.onAction(ConfirmDialog.this);
                } else {
                    // With no callback, confirm takes the animated close with closedByCancel
                    // reset, so it ends in dismiss.
                    dismissWithAnimation();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelCallback != null) {
                    cancelCallback.onAction(ConfirmDialog.this);
                } else {
                    // Set before the animation starts, because its end listener reads it.
                    closedByCancel = true;
                    confirmButton.startAnimation(buttonOutAnimation);
                    dialogView.startAnimation(dialogOutAnimation);
                }
            }
        });
    }

    public ConfirmDialog setTitle(String text) {
        // The title and confirm texts are also kept in fields; the message and cancel texts live
        // only in their views.
        titleText = text;
        titleView.setText(text);
        return this;
    }

    public ConfirmDialog setMessage(String text) {
        messageView.setText(text);
        return this;
    }

    public ConfirmDialog setPositive(String text) {
        confirmText = text;
        confirmButton.setText(text);
        return this;
    }

    public ConfirmDialog setNegative(String text) {
        cancelButton.setText(text);
        return this;
    }

    public ConfirmDialog setCallback(DialogCallback callback) {
        confirmCallback = callback;
        return this;
    }

    public ConfirmDialog setCancelCallback(DialogCallback callback) {
        cancelCallback = callback;
        return this;
    }

    /** Plays the out animations; the dialog is dismissed when they end. */
    public void dismissWithAnimation() {
        // Reset in case an earlier cancel set it, so this path ends in dismiss rather than cancel.
        closedByCancel = false;
        confirmButton.startAnimation(buttonOutAnimation);
        dialogView.startAnimation(dialogOutAnimation);
    }
}
