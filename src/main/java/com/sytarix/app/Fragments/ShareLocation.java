/*
 * Shows a switch for location sharing and a list of past locations. The switch starts from the
 * LOCATION_STATUS session value. Tapping it sends the new state through setSharing, which stores
 * the backend's share value on success and then redraws the switch from the session. History loads
 * once on creation and again on each More tap through getHistory. That task appends rows and
 * replaces the offset field with the one in the reply, so each request continues where the last
 * page ended.
 */
package com.sytarix.app.Fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Switch;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.sytarix.app.Networking.ApiModel;
import com.sytarix.app.R;
import com.sytarix.app.Utils.AppSession;
import com.sytarix.app.Utils.AppToast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns location sharing on or off and lists the user's location history, a page at a time from the
 * offset the backend returns.
 */
public class ShareLocation extends Fragment {
    Switch sharing;
    ArrayList<String> history;
    ArrayAdapter<String> adapter;
    /**
     * Offset for the next history request, kept exactly as the backend sent it; "0" requests the
     * first page.
     */
    String offset;
    KProgressHUD hud;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_share_location, container, false);
        sharing = (Switch) rootView.findViewById(R.id.sw_sharing);
        showSharing();
        sharing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked already reflects the tap, so the new state is the one requested:
                // turning the switch on sends "1", and turning it off sends "0".
                new setSharing().execute(sharing.isChecked() ? "1" : "0");
            }
        });
        history = new ArrayList<>();
        offset = "0";
        // The adapter wraps history itself, so rows added to that list show after
        // notifyDataSetChanged.
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, history);
        ((ListView) rootView.findViewById(R.id.list_history)).setAdapter(adapter);
        rootView.findViewById(R.id.bt_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new getHistory().execute(offset, AppSession.getUserSession(getActivity(), AppSession.TOKEN_ID));
            }
        });
        // The first page, requested at offset "0" with the stored token.
        new getHistory().execute(offset, AppSession.getUserSession(getActivity(), AppSession.TOKEN_ID));
        return rootView;
    }

    // Sharing is on unless the session keeps "0".
    void showSharing() {
        sharing.setChecked(!AppSession.getUserSession(sharing.getContext(), AppSession.LOCATION_STATUS).equals("0"));
    }

    void showHud() {
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
    }

    class setSharing extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showHud();
        }

        @Override
        protected String doInBackground(String... strings) {
            String responce = null;
            try {
                // Both states go through ApiModel.setLocationOff; strings[0] carries "1" or "0".
                responce = ApiModel.setLocationOff(strings[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responce;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            hud.dismiss();
            if (s != null) {
                try {
                    JSONObject obj = new JSONObject(s);
                    if (obj.getString("type").equals("1")) {
                        // The stored value is the backend's share field, not the requested one, so
                        // showSharing below shows what the backend accepted.
                        AppSession.createUserSession(sharing.getContext(), AppSession.LOCATION_STATUS, obj.getString("share"));
                    }
                    AppToast.shortToast(obj.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // A refused or failed request puts the switch back to the kept state.
            showSharing();
        }
    }

    /**
     * Loads one page of history from strings[0] (the offset) for the token in strings[1] and
     * keeps the next offset from the reply.
     */
    class getHistory extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showHud();
        }

        @Override
        protected String doInBackground(String... strings) {
            String responce = null;
            try {
                responce = ApiModel.getHistory(strings[0], strings[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responce;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            hud.dismiss();
            // A null reply, from an exception in ApiModel, leaves the list and the offset
            // unchanged.
            if (s != null) {
                try {
                    JSONObject obj = new JSONObject(s);
                    if (obj.getString("type").equals("1")) {
                        JSONArray dataArray = obj.getJSONArray("history");
                        for (int x = 0; x < dataArray.length(); x++) {
                            JSONObject c = dataArray.getJSONObject(x);
                            // A report has no address: its coordinates stand in for it.
                            String place = c.getString("address").equals("") ? c.getString("lat") + ", " + c.getString("lng") : c.getString("address");
                            // Each row has two lines, place then time. An entry with an empty
                            // address, lat 10.5 and lng 20.25 shows "10.5, 20.25" above its time.
                            history.add(place + "\n" + c.getString("time"));
                        }
                        // The offset moves only on a reply of type 1, so after a failure More asks
                        // for the same page again.
                        offset = obj.getString("offset");
                        adapter.notifyDataSetChanged();
                        // An empty page still takes the reply's offset and tells the user the list
                        // has ended.
                        if (dataArray.length() == 0) {
                            AppToast.shortToast("No more location history");
                        }
                    } else {
                        AppToast.shortToast(obj.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
