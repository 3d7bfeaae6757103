/*
 * Shows the circles held in NavigationActivity's static list, each row with a Leave button, and
 * handles logout. Leave runs the leaveCircle task, which posts the circle code off the main
 * thread; on success it drops the row and asks NavigationActivity to reload. The list and adapter
 * built in onCreateView are shared with that task, so the task depends on the view having been
 * created first. Logout clears the session and the static circle code, stops
 * LocationSendingService and returns to RegisterActivity.
 */
package com.sytarix.app.Fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.sytarix.app.Helpers.LocationSendingService;
import com.sytarix.app.Model.Circle;
import com.sytarix.app.NavigationActivity;
import com.sytarix.app.Networking.ApiModel;
import com.sytarix.app.R;
import com.sytarix.app.RegisterActivity;
import com.sytarix.app.Utils.AppSession;
import com.sytarix.app.Utils.AppToast;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's circles, each with Leave, and logs the user out.
 */
public class SettingFragment extends Fragment {
    /**
     * A copy of the shown circles, so removals made by leaveCircle never reach
     * NavigationActivity.spn_strings.
     */
    ArrayList<Circle> circles;
    ArrayAdapter<Circle> adapter;
    /**
     * Set in onPreExecute of a leave task and dismissed in its onPostExecute.
     */
    KProgressHUD hud;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setting, container, false);
        // The circle list without its two trailing action rows.
        circles = new ArrayList<>(NavigationActivity.spn_strings.subList(0, Math.max(0, NavigationActivity.spn_strings.size() - 2)));
        // Math.max above stops a list of fewer than two items from giving a negative end: size 1
        // gives subList(0, 0), an empty list, and size 5 gives the first 3 items.
        adapter = new ArrayAdapter<Circle>(getActivity(), R.layout.setting_circle_item, circles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.setting_circle_item, parent, false);
                }
                final Circle circle = getItem(position);
                ((TextView) convertView.findViewById(R.id.circle_name)).setText(circle.getNameCircle());
                // The listener is set on every bind, not only on inflation, so a recycled row
                // leaves the circle it now shows.
                convertView.findViewById(R.id.bt_leave).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new leaveCircle().execute(circle);
                    }
                });
                return convertView;
            }
        };
        ((ListView) rootView.findViewById(R.id.list_circles)).setAdapter(adapter);
        rootView.findViewById(R.id.bt_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session is cleared first because RegisterActivity, started below, chooses
                // its screen by the stored token.
                AppSession.clearSession(getActivity());
                // The static circle code would otherwise carry over to the next user.
                NavigationActivity.circleCode = "";
                getActivity().stopService(new Intent(getActivity(), LocationSendingService.class));
                startActivity(new Intent(getActivity(), RegisterActivity.class));
                // Finishing removes this activity, so Back from the sign-up screen does not return
                // to it.
                getActivity().finish();
            }
        });
        return rootView;
    }

    class leaveCircle extends AsyncTask<Circle, String, String> {
        /**
         * Set in doInBackground and read in onPostExecute, so the row removed is the one whose
         * Leave was tapped.
         */
        Circle circle;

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
        protected String doInBackground(Circle... params) {
            // Each click executes the task with exactly one circle, so params[0] is the only
            // element.
            circle = params[0];
            String responce = null;
            try {
                responce = ApiModel.leaveCircle(circle.getCodeCircle());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responce;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            hud.dismiss();
            // A null reply means ApiModel threw, so only the spinner closes and the list stays as
            // it was.
            if (s != null) {
                try {
                    JSONObject obj = new JSONObject(s);
                    if (obj.getString("type").equals("1")) {
                        // This is the same instance getItem returned for the row, so the removal
                        // finds it.
                        circles.remove(circle);
                        adapter.notifyDataSetChanged();
                        // The home reloads its circles and members, unless the user has left this screen
                        // already.
                        if (isAdded()) {
                            ((NavigationActivity) getActivity()).refresh();
                        }
                    }
                    // The backend's msg is shown whether the leave succeeded or not. A reply
                    // without type or msg ends in the catch below, with no toast.
                    AppToast.shortToast(obj.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
