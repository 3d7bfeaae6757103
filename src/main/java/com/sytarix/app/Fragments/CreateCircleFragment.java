/*
 * Inflates the circle-creation layout and binds its name field and submit button; each submit
 * click builds a new Circle and reads the typed circle name as a string.
 */
package com.sytarix.app.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytarix.app.CustomWidget.MyButton;
import com.sytarix.app.CustomWidget.MyEditText;
import com.sytarix.app.Model.Circle;
import com.sytarix.app.R;

public class CreateCircleFragment extends Fragment {

    MyEditText et_createCircle;
    MyButton bt_submit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_create_circle, container, false);

        et_createCircle = (MyEditText) rootView.findViewById(R.id.et_createCircle);
        bt_submit = (MyButton) rootView.findViewById(R.id.bt_submit);

        // The listener reads et_createCircle at click time, so it sees the text in the field when
        // the button is pressed, not when the view was built.
        bt_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Circle m = new Circle();

                String cName = et_createCircle.getText().toString();
            }
        });
        return rootView;
    }

}
