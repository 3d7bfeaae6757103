/*
 * Parallax list view that keeps touch gestures from its parent. On finger down it asks the parent,
 * or the parent given through setViewParent, to stop intercepting touches, and on finger up it
 * withdraws that request. This keeps an outer scrolling container from taking over the gesture
 * while the list is being touched.
 */
package com.sytarix.app.Utils;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.poliveira.apps.parallaxlistview.ParallaxListView;

public class CustomListView extends ParallaxListView {

    /**
     * Optional target for the disallow-intercept requests; when it is null, the direct parent from
     * getParent is used instead.
     */
    private ViewParent mViewParent;

    public CustomListView(Context context) {
        super(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setViewParent(@Nullable ViewParent viewParent) {
        mViewParent = viewParent;
    }

    // Keeps the parent from stealing the scroll gesture while the list is being touched
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mViewParent == null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    mViewParent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mViewParent == null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    mViewParent.requestDisallowInterceptTouchEvent(false);
                }
                break;


        }

        // Only the request to the parent changes here; whether the list itself intercepts is still
        // decided by the superclass.
        return super.onInterceptTouchEvent(ev);
    }

}
