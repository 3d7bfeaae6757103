/*
 * Shows the user's point total and lets them submit a pin to earn more, using the share-and-earn
 * layout. onCreateView starts getPoint at once, and the earn_more button starts submitPin with the
 * entered text. Both tasks call ApiModel in the background and show a spinner held in the shared
 * hud field. When "type" is "1", they save the returned "points" in AppSession under TOTALPIN and
 * then display them on totle_amount.
 */
package com.sytarix.app.Fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.sytarix.app.Networking.ApiModel;
import com.sytarix.app.R;
import com.sytarix.app.Utils.AppSession;
import com.sytarix.app.Utils.AppToast;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitPinFragment extends Fragment {
    EditText pin;
    Button totle_amount;
    /**
     * Shared by getPoint and submitPin: each task's onPreExecute assigns it, and each
     * onPostExecute dismisses whatever it holds at that moment.
     */
    KProgressHUD hud;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_share_and_earn, container, false);
        pin = (EditText) rootView.findViewById(R.id.pin);
        totle_amount = (Button) rootView.findViewById(R.id.totle_amount);
        new getPoint().execute();

        rootView.findViewById(R.id.earn_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pin_text = pin.getText().toString();
                // Only the empty string is rejected; a pin made of spaces is still sent.
                if (!pin_text.equals("")) {
                    // The text is passed as the task's only parameter and read back as strings[0].
                    new submitPin().execute(pin_text);
                } else {
                    AppToast.shortToast("Please enter your pin");
                }
            }
        });

        return rootView;
    }

    class getPoint extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            hud = KProgressHUD.create(getActivity())
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(true)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f)
                    .show();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            hud.dismiss();
            if (s != null) {
                try {
                    JSONObject obj = new JSONObject(s);
                    // Success is an exact string match, so only "1" counts; any other type leaves
                    // the label unchanged and shows no message.
                    if (obj.getString("type").equals("1")) {
                        // Points are stored in the session first, and the label then reads them
                        // back. For example, a stored "120" displays as "120 pts". The label's
                        // context still works after the screen is left.
                        AppSession.createUserSession(totle_amount.getContext(), AppSession.TOTALPIN, obj.getString("points"));
                        totle_amount.setText(AppSession.getUserSession(totle_amount.getContext(), AppSession.TOTALPIN) + " pts");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        }


        /**
         * Returns null when the request throws, and onPostExecute then does nothing beyond closing
         * the HUD.
         */
        @Override
        protected String doInBackground(String... strings) {
            String responce = null;
            try {
                responce = ApiModel.getPin();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responce;
        }
    }

    /**
     * Submits one pin and, on success, updates the stored and displayed points the same way
     * getPoint does.
     */
    class submitPin extends AsyncTask<String, String, String> {
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            hud.dismiss();
            if (s != null) {
                try {
                    JSONObject obj = new JSONObject(s);
                    // The server's "msg" is toasted on both success and failure; only success
                    // touches the points.
                    if (obj.getString("type").equals("1")) {
                        AppSession.createUserSession(totle_amount.getContext(), AppSession.TOTALPIN, obj.getString("points"));
                        totle_amount.setText(AppSession.getUserSession(totle_amount.getContext(), AppSession.TOTALPIN) + " pts");
                        AppToast.shortToast(obj.getString("msg"));

                    } else {
                        AppToast.shortToast(obj.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Overwrites the shared hud, so the spinner dismissed later is the most recently shown
            // one.
            hud = KProgressHUD.create(getActivity())
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(true)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f)
                    .show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String responce = null;
            try {
                // strings[0] is the pin text from the click handler; executing with no parameter
                // throws here, is caught, and yields null.
                responce = ApiModel.submitPin(strings[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responce;
        }
    }
}
