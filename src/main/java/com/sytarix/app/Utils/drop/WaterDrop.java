package com.sytarix.app.Utils.drop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A small round red badge that shows a count, such as a member's unread messages.
 */
public class WaterDrop extends TextView {
    public WaterDrop(Context context, AttributeSet attrs) {
        super(context, attrs);
        ShapeDrawable drop = new ShapeDrawable(new OvalShape());
        drop.getPaint().setColor(Color.RED);
        setBackgroundDrawable(drop);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(12);
    }
}
