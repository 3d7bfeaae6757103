// Stand-in for the ArcAnimator library: moves a view's centre to a point along a quarter-circle arc.
package io.codetail.animation.arcanimator;

import android.view.View;
import android.view.animation.Interpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

public class ArcAnimator {

    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);

    // destX/destY: where the view's centre ends, in its parent's coordinates. The arc is always a quarter
    // circle; degree is accepted for the callers and not used.
    private ArcAnimator(final View view, float destX, float destY, Side side) {
        final float startTx = view.getTranslationX();
        final float startTy = view.getTranslationY();
        float ax = view.getX() + view.getWidth() / 2f;
        float ay = view.getY() + view.getHeight() / 2f;
        float dx = destX - ax;
        float dy = destY - ay;
        // The circle's centre sits half the chord away from the chord's middle, so the arc spans 90 degrees.
        float sign = side == Side.RIGHT ? 1 : -1;
        final float cx = ax + dx / 2 - sign * dy / 2;
        final float cy = ay + dy / 2 + sign * dx / 2;
        final double radius = Math.hypot(ax - cx, ay - cy);
        final double from = Math.atan2(ay - cy, ax - cx);
        final double arc = Math.IEEEremainder(Math.atan2(destY - cy, destX - cx) - from, 2 * Math.PI);
        animator.addUpdateListener(animation -> {
            double angle = from + arc * animation.getAnimatedFraction();
            view.setTranslationX(startTx + (float) (cx + radius * Math.cos(angle)) - ax);
            view.setTranslationY(startTy + (float) (cy + radius * Math.sin(angle)) - ay);
        });
    }

    public static ArcAnimator createArcAnimator(View view, float destX, float destY, float degree, Side side) {
        return new ArcAnimator(view, destX, destY, side);
    }

    public ArcAnimator setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public void setInterpolator(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    public void addListener(Animator.AnimatorListener listener) {
        animator.addListener(listener);
    }

    public void start() {
        animator.start();
    }
}
