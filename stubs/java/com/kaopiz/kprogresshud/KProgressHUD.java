// Stand-in for the KProgressHUD library: a dimmed dialog holding a spinning ProgressBar.
package com.kaopiz.kprogresshud;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

public class KProgressHUD {

    public enum Style { SPIN_INDETERMINATE }

    private final Dialog dialog;
    private final ProgressBar bar;
    private final ObjectAnimator spin;

    private KProgressHUD(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        bar = new ProgressBar(context);
        dialog.setContentView(bar);
        // The window is transparent and the bare ProgressBar is its only content, so no dark
        // rounded panel sits behind the spinner, unlike KProgressHUD, which draws one by default.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Turns the spinner as a whole, on top of its own animation; setAnimationSpeed scales the pace.
        spin = ObjectAnimator.ofFloat(bar, View.ROTATION, 0f, 360f).setDuration(2000);
        spin.setRepeatCount(ValueAnimator.INFINITE);
        spin.setInterpolator(new LinearInterpolator());
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setStyle(Style style) {
        bar.setIndeterminate(style == Style.SPIN_INDETERMINATE);
        return this;
    }

    public KProgressHUD setCancellable(boolean cancellable) {
        dialog.setCancelable(cancellable);
        return this;
    }

    public KProgressHUD setAnimationSpeed(int scale) {
        spin.setDuration(2000 / scale);
        return this;
    }

    public KProgressHUD setDimAmount(float dimAmount) {
        dialog.getWindow().setDimAmount(dimAmount);
        return this;
    }

    public KProgressHUD show() {
        dialog.show();
        spin.start();
        return this;
    }

    public void dismiss() {
        spin.cancel();
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
