/*
 * Lets the user check in at the position GPSTracker reports when the screen opens. The typed place
 * name and the coordinates go into a parameter map. The checkIn task sends that map through
 * ApiModel.setCheckIn on a background thread while a progress spinner is shown. The reply's msg is
 * shown as a toast, and a type of "1" triggers the activity's back action.
 */
package com.sytarix.app.Fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.sytarix.app.CustomWidget.MyEditText;
import com.sytarix.app.CustomWidget.MyTextView;
import com.sytarix.app.Networking.ApiModel;
import com.sytarix.app.R;
import com.sytarix.app.Utils.AppToast;
import com.sytarix.app.Utils.GPSTracker;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks the user in at the current position under a place name the user types, then returns to
 * the screen it was opened from.
 */
public class CheckInFragment extends Fragment {
    MyEditText place_name;
    GPSTracker gpsTracker;
    KProgressHUD hud;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_check_in, container, false);
        place_name = (MyEditText) rootView.findViewById(R.id.place_name);
        gpsTracker = new GPSTracker(getActivity());
        ((MyTextView) rootView.findViewById(R.id.position)).setText("You are at " + gpsTracker.getLatitude() + ", " + gpsTracker.getLongitude());
        rootView.findViewById(R.id.bt_checkin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String place = place_name.getText().toString();
                // An empty name is refused with a toast and no request is made. A name made only
                // of spaces still passes this check.
                if (!place.equals("")) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("lat", String.valueOf(gpsTracker.getLatitude()));
                    params.put("lng", String.valueOf(gpsTracker.getLongitude()));
                    // The typed name is sent twice, under both vicinity and place_name.
                    params.put("vicinity", place);
                    params.put("place_name", place);
                    new checkIn().execute(params);
                } else {
                    AppToast.shortToast("Please enter the place name");
                }
            }
        });
        return rootView;
    }

    /**
     * hud is a fragment field. It is created in onPreExecute and dismissed in onPostExecute, both
     * on the main thread.
     */
    class checkIn extends AsyncTask<HashMap<String, String>, String, String> {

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
        protected String doInBackground(HashMap<String, String>... params) {
            String json = null;
            try {
                json = ApiModel.setCheckIn(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The spinner is dismissed before the null check, so it also closes when the request
            // failed.
            hud.dismiss();
            if (s == null) {
                return;
            }
            try {
                // A reply missing msg or type throws JSONException, which is caught below, so no
                // navigation happens.
                JSONObject jsonObject = new JSONObject(s);
                AppToast.shortToast(jsonObject.getString("msg"));
                // Back pops this screen, unless the user has left it already; landing on the map
                // reloads the member cards.
                if (jsonObject.getString("type").equals("1") && isAdded()) {
                    getActivity().onBackPressed();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
