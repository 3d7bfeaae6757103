/*
 * Adds pull-down refresh to a ListView through a fixed header TextView. onTouchEvent records where
 * a drag starts once the list is at its top, and grows the header's top padding as the finger
 * moves down. On release it compares the drag distance with threshold. The refreshing flag blocks
 * a second refresh until onRefreshComplete clears it. Every touch event is passed on to ListView
 * afterwards, so normal scrolling keeps working.
 */
package com.sytarix.app.CustomWidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a "Pull to refresh" header row. Pulling the list down from its top past a threshold and
 * letting go shows "Loading…" and calls the OnRefreshListener; onRefreshComplete() puts the header back.
 */
public class PullToRefreshListView extends ListView {
    private final TextView header;
    private final int threshold;
    private OnRefreshListener listener;
    private boolean refreshing;
    private float startY = -1;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        // threshold is six times the padding. With density 2, padding is 20 px, so the pull must
        // exceed 120 px.
        threshold = 6 * padding;
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setPadding(0, padding, 0, padding);
        header.setText("Pull to refresh");
        // The header is added as non-selectable, so it always sits above the rows and cannot be
        // chosen like an item.
        addHeaderView(header, null, false);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
        header.setText("Pull to refresh");
    }

    private boolean atTop() {
        // Returns true when the first row is showing and not scrolled above the top edge. An empty
        // list counts as being at the top.
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The bottom padding is never changed, so it holds the base padding that the top is reset
        // to.
        int padding = header.getPaddingBottom();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // -1 means no pull is in progress. A drag that starts mid-list can still begin a
                // pull in ACTION_MOVE once the list reaches the top.
                startY = atTop() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (startY < 0 && atTop()) {
                    startY = ev.getY();
                }
                if (startY >= 0) {
                    // the header follows half the pull down
                    header.setPadding(0, padding + (int) Math.max(0, (ev.getY() - startY) / 2), 0, padding);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                header.setPadding(0, padding, 0, padding);
                // The threshold is measured on the full finger travel, not the halved header
                // growth. With a 120 px threshold, the header has grown by only about 60 px when
                // the refresh triggers.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && startY >= 0 && ev.getY() - startY > threshold
                        && !refreshing && listener != null) {
                    refreshing = true;
                    header.setText("Loading…");
                    listener.onRefresh();
                }
                startY = -1;
                break;
        }
        return super.onTouchEvent(ev);
    }
}
