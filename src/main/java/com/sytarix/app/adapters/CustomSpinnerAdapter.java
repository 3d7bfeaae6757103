/*
 * Lists circles in a spinner with the platform's dropdown row layout, labelling each row with the
 * circle's name. The closed spinner's view is built through the same dropdown row code and only
 * recolours its text.
 */
package com.sytarix.app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sytarix.app.Model.Circle;

import java.util.ArrayList;

/**
 * Shows the circle names of the toolbar spinner.
 */
public class CustomSpinnerAdapter extends ArrayAdapter<Circle> {

    public CustomSpinnerAdapter(Context context, ArrayList<Circle> circles) {
        super(context, android.R.layout.simple_spinner_dropdown_item, circles);
    }

    /** The chosen circle stands on the green toolbar, so its text is white. */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reusing getDropDownView keeps the name labelling in one place; the white colour is set
        // again on every call, recycled views included.
        TextView view = (TextView) getDropDownView(position, convertView, parent);
        view.setTextColor(Color.WHITE);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        // Replaces the text the base ArrayAdapter wrote from the item's toString with the circle's
        // name.
        view.setText(getItem(position).getNameCircle());
        return view;
    }
}
