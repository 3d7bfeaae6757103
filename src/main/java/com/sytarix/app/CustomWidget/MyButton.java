/*
 * A plain Button subclass whose two constructors pass straight to Button and add nothing more.
 */
package com.sytarix.app.CustomWidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class MyButton extends Button {

    public MyButton(Context context) {
        super(context);
    }

    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
