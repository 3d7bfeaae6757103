/*
 * Shows the user's own position, the member list and the invite-code panel. Its public methods let
 * callers replace or clear the members, show the refresh view, update the location text, open a
 * panel or screen, and close the join panel. Tapping refresh, or a successful join, calls
 * NavigationActivity.refresh. Joining builds a Circle from the typed code and sends it through
 * ApiModel.createCircle on a background thread. The reply's msg is always toasted, and type "1"
 * closes and clears the panel.
 */
package com.sytarix.app.Fragments;

import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.sytarix.app.CreateCircleActivtity;
import com.sytarix.app.CustomWidget.MyEditText;
import com.sytarix.app.CustomWidget.MyTextView;
import com.sytarix.app.Model.Circle;
import com.sytarix.app.Model.Member;
import com.sytarix.app.NavigationActivity;
import com.sytarix.app.Networking.ApiModel;
import com.sytarix.app.R;
import com.sytarix.app.Utils.AppToast;
import com.sytarix.app.Utils.CustomListView;
import com.sytarix.app.Utils.GPSTracker;
import com.sytarix.app.Utils.MemberActivateDialog;
import com.sytarix.app.adapters.MembersAdapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen: the user's own position, the member cards of the current circle, the refresh view
 * shown after a failed load, and the panel to join a circle by its invite code.
 */
public class MapFragment extends Fragment {
    CustomListView list_members;
    MembersAdapter adapter;
    MyTextView my_location, refresh;
    View join_sheet;
    MyEditText et_code;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map, container, false);
        my_location = (MyTextView) rootView.findViewById(R.id.my_location);
        refresh = (MyTextView) rootView.findViewById(R.id.refresh);
        join_sheet = rootView.findViewById(R.id.join_sheet);
        et_code = (MyEditText) rootView.findViewById(R.id.et_code);
        list_members = (CustomListView) rootView.findViewById(R.id.list_members);
        // The adapter starts with an empty list. onMemberFetch fills it and clearAdapter empties
        // it.
        adapter = new MembersAdapter(TextDrawable.builder().round(), ColorGenerator.MATERIAL, new ArrayList<Member>(), getActivity());
        list_members.setAdapter(adapter);
        list_members.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only a member not yet activated in this circle can be tapped into the activation dialog.
                Member member = (Member) adapter.getItem(i);
                if (member.getLocation().equals("Deactive")) {
                    // The circle code comes from NavigationActivity's static field, so the dialog
                    // uses whatever circle is current at the moment of the tap.
                    new MemberActivateDialog(getActivity(), member.getMemberid(), NavigationActivity.circleCode).show();
                }
            }
        });
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view is hidden before the reload starts. showRefresh makes it visible again
                // when called.
                refresh.setVisibility(View.GONE);
                ((NavigationActivity) getActivity()).refresh();
            }
        });
        rootView.findViewById(R.id.bt_join).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = et_code.getText().toString();
                if (!code.equals("")) {
                    // isSelected false makes createCircle a join request for the code in nameCircle.
                    Circle circle = new Circle();
                    circle.setNameCircle(code);
                    circle.setSelected(false);
                    new joinCircle().execute(circle);
                } else {
                    AppToast.shortToast("Please enter an invite code");
                }
            }
        });
        // Sets the location text straight away when the tracker can provide a location. Otherwise
        // the text stays as laid out until updateLocation or onResumeActivity sets it.
        onResumeActivity();
        return rootView;
    }

    public void updateLocation(Location location) {
        my_location.setText("You are at " + location.getLatitude() + ", " + location.getLongitude());
    }

    /**
     * 1 opens the invite code panel; 2 opens the create-circle screen, whose result goes to the activity.
     */
    public void setSheet(int sheet) {
        // Any value other than 1 or 2 does nothing.
        if (sheet == 1) {
            join_sheet.setVisibility(View.VISIBLE);
        } else if (sheet == 2) {
            // Started on the activity with request code 2, so the result is delivered to the
            // activity and not to this fragment.
            getActivity().startActivityForResult(new Intent(getActivity(), CreateCircleActivtity.class), 2);
        }
    }

    public void clearAdapter() {
        adapter.clearMe();
    }

    public void onMemberFetch(ArrayList<Member> members) {
        // A successful fetch hides the refresh view left over from an earlier failure.
        refresh.setVisibility(View.GONE);
        adapter.notifyme(members);
    }

    public void showRefresh() {
        refresh.setVisibility(View.VISIBLE);
    }

    /**
     * requestCode is not read; every call closes the join panel.
     */
    public void onActivityResult(int requestCode) {
        join_sheet.setVisibility(View.GONE);
    }

    public void onResumeActivity() {
        // A new tracker is created on each call. When it cannot get a location, the previous text
        // is kept.
        GPSTracker gpsTracker = new GPSTracker(getActivity());
        if (gpsTracker.canGetLocation()) {
            my_location.setText("You are at " + gpsTracker.getLatitude() + ", " + gpsTracker.getLongitude());
        }
    }

    /**
     * Joins the circle; on success the panel closes and circles and members reload.
     */
    class joinCircle extends AsyncTask<Circle, String, String> {

        @Override
        protected String doInBackground(Circle... params) {
            String json = null;
            try {
                json = ApiModel.createCircle(params[0]);
            } catch (Exception e) {
                // Any exception leaves json null, and onPostExecute then drops the result without
                // a toast.
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s == null) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(s);
                AppToast.shortToast(jsonObject.getString("msg"));
                if (jsonObject.getString("type").equals("1")) {
                    // The panel is closed and the code cleared even when the fragment is detached.
                    // Only the activity call is guarded, because getActivity() returns null once
                    // the fragment is no longer added.
                    join_sheet.setVisibility(View.GONE);
                    et_code.setText("");
                    if (isAdded()) {
                        ((NavigationActivity) getActivity()).refresh();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
