package com.sytarix.app.CustomWidget;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;

import com.gordonwong.materialsheetfab.AnimatedFab;

/**
 * The floating button that MaterialSheetFab morphs into its sheet: it hides while the sheet is open
 * and comes back at the anchor the sheet gives when it closes.
 */
public class Fab extends FloatingActionButton implements AnimatedFab {
    public Fab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void show(float translationX, float translationY) {
        setTranslationX(translationX);
        setTranslationY(translationY);
        show();
    }
}
