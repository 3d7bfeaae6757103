package com.sytarix.app.adapters;

import android.content.Context;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getNameCircle());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
