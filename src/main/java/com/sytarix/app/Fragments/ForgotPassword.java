/*
 * Shows a form with an email field and a submit button, with the layout's app bar hidden. A
 * non-empty email starts the submit task. The task shows a spinning progress overlay, sends the
 * email through ApiModel.forgotPassword off the main thread, then dismisses the overlay and parses
 * the JSON reply. The email travels through the ema field and the overlay through hud, and both
 * are set before the task needs them.
 */
package com.sytarix.app.Fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.sytarix.app.CustomWidget.MyButton;
import com.sytarix.app.CustomWidget.MyEditText;
import com.sytarix.app.Networking.ApiModel;
import com.sytarix.app.R;
import com.sytarix.app.Utils.AppToast;

import org.json.JSONObject;

/**
 * This class shows forgot password of users.
 */
public class ForgotPassword extends Fragment {

    MyEditText email, mobile;
    MyButton myButton;
    String mob, ema;
    KProgressHUD hud;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.forgot_passwod, container, false);
        myButton = (MyButton) rootView.findViewById(R.id.bt_submit);

        AppBarLayout barLayout = (AppBarLayout) rootView.findViewById(R.id.appbar);
        barLayout.setVisibility(View.GONE);

        email = (MyEditText) rootView.findViewById(R.id.et_email);


        myButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                ema = email.getText().toString();

                // Only the exact empty string is rejected; an email made only of spaces is still
                // sent.
                if (ema.equals("")){
                    AppToast.shortToast("Please enter  required fields");
                }
                else
                {
                    new submit().execute();
                }
            }
        });


        return rootView;
    }

    class submit extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The overlay is kept in hud so onPostExecute can dismiss it. It is cancellable, so
            // the user can close it while the request runs.
            hud = KProgressHUD.create(getActivity())
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(true)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f)
                    .show();


        }

        @Override
        protected String doInBackground(String... params) {
            String s = null;
            try {

                // Any exception leaves s null, which onPostExecute treats as no reply: it only
                // closes the overlay.
                s = ApiModel.forgotPassword(ema);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return s;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            hud.dismiss();


            if (s != null) {
                System.out.println(s);

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // type arrives as a string and is parsed to an int. A value of 1 means
                    // success, and any other value shows the server's msg. A missing key or a
                    // non-numeric type throws, and the empty catch swallows it, so nothing is
                    // shown.
                    int stat = Integer.parseInt(jsonObject.getString("type"));
                    if (stat == 1) {

                        AppToast.shortToast(jsonObject.getString("msg"));

                        // A screen the user has left already is not popped again.
                        if (isAdded()) {
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    } else {

                        AppToast.shortToast(jsonObject.getString("msg"));
                    }


                } catch (Exception e) {

                }

            }

        }
    }
}
