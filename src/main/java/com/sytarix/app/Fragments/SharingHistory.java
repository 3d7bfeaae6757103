/*
 * Shows, in the group chat layout, a list of members returned by a referral history request, with
 * the current circle's name as a heading. Both onCreateView and setRefresh look up the circle
 * whose code equals NavigationActivity.circleCode in the shared NavigationActivity.spn_strings
 * list and put its name in the heading. Each then starts a getChatList task. That task fetches
 * JSON through ApiModel in the background, then on the main thread rebuilds listMessages and sets
 * a new GroupChatAdapter on the list view.
 */
package com.sytarix.app.Fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.sytarix.app.CustomWidget.MyTextView;
import com.sytarix.app.Model.Member;
import com.sytarix.app.NavigationActivity;
import com.sytarix.app.Networking.ApiModel;
import com.sytarix.app.R;
import com.sytarix.app.Utils.AppToast;
import com.sytarix.app.adapters.GroupChatAdapter;
import com.sytarix.app.adapters.MessagesListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharingHistory extends Fragment {


    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";




    private MessagesListAdapter adapter;
    MyTextView chat_to_every, group_name;
    KProgressHUD hud;
    String circleCode="";
    private List<Member> listMessages;

    private ListView listViewMessages;
    private String mParam1;
    private String mParam2;


    /**
     * Factory that packs both strings into the arguments bundle, so they are still there when the
     * system re-creates the fragment through the empty constructor.
     */
    public static SharingHistory newInstance(String param1, String param2) {
        SharingHistory fragment = new SharingHistory();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Public no-argument constructor, which the framework needs to re-create the fragment; values
     * arrive through newInstance's arguments instead.
     */
    public SharingHistory() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the fragment was built through newInstance; otherwise both
        // fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_group_chat, container, false);

        // Hides view_rl from the shared chat layout for this screen.
        rootView.findViewById(R.id.view_rl).setVisibility(View.GONE);
        chat_to_every = (MyTextView) rootView.findViewById(R.id.chat_to_every);
        group_name = (MyTextView) rootView.findViewById(R.id.group_name);
        try {
            // Scans all but the last two spinner entries: with five entries only indices 0 to 2
            // are compared, and with two or fewer none are. When several codes match, the last
            // match's name stays in the heading, and with no match the layout's own text remains.
            for (int i = 0; i < NavigationActivity.spn_strings.size() - 2; i++) {
                if (NavigationActivity.spn_strings.get(i).getCodeCircle().equals(NavigationActivity.circleCode)) {
                    System.out.println(NavigationActivity.spn_strings.get(i).getNameCircle());
                    group_name.setText(NavigationActivity.spn_strings.get(i).getNameCircle());

                }
            }
        }catch (Exception e){
           group_name.setText("No Group");
        }
        listViewMessages = (ListView) rootView.findViewById(R.id.list_view_messages);
        // A fresh list for each view creation; getChatList later clears and refills this same
        // instance.
        listMessages = new ArrayList<Member>();
        new getChatList().execute();
        listViewMessages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        return rootView;
    }
    /**
     * Re-runs the heading lookup for the current NavigationActivity.circleCode and starts another
     * fetch. It relies on onCreateView having run first, because it uses group_name, and unlike
     * onCreateView it does not catch exceptions from the lookup.
     */
    public void setRefresh()
    {
        for (int i = 0; i < NavigationActivity.spn_strings.size() - 2; i++) {
            if (NavigationActivity.spn_strings.get(i).getCodeCircle().equals(NavigationActivity.circleCode)) {
                System.out.println(NavigationActivity.spn_strings.get(i).getNameCircle());
                group_name.setText(NavigationActivity.spn_strings.get(i).getNameCircle());

            }
        }
        new getChatList().execute();
    }

    /**
     * Fetches the members off the main thread. The HUD shown in onPreExecute is dismissed in
     * onPostExecute; each fetch keeps its own, so overlapping fetches close both.
     */
    class getChatList extends AsyncTask<String, String, String> {
        KProgressHUD hud;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Because the HUD is cancellable, the user can close it, but the request keeps
            // running.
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
            // The HUD is dismissed first, so it closes even when the response is null or not valid
            // JSON.
            hud.dismiss();
            if (s != null) {
                try {
                    JSONObject obj = new JSONObject(s);

                    // "type" is parsed as an integer, so "1" and "01" both count as success; any
                    // other value shows the server's "msg" as a toast.
                    if (Integer.parseInt(obj.getString("type")) == 1) {
                        JSONArray dataArray = obj.getJSONArray("members");
                        System.out.println("JSON ARR "+dataArray);
                        // A refresh replaces the members shown, rather than adding to them.
                        listMessages.clear();
                        for (int x = 0; x < dataArray.length(); x++) {
                            // Every entry must carry all four keys. A missing key throws
                            // JSONException, which stops the loop and skips the adapter update.
                            JSONObject c = dataArray.getJSONObject(x);
                            Member member = new Member();
                            member.setName(c.getString("fullname"));
                            member.setToken(c.getString("regdate"));
                            member.setPhoto(c.getString("photo"));
                            member.setPhone(c.getString("phone"));
                            listMessages.add(member);
                        }


                    } else {

                        AppToast.shortToast(obj.getString("msg"));
                    }
                    // The adapter is set in both branches, so when type is not 1 the previous
                    // contents of listMessages are shown again.
                    listViewMessages
                            .setAdapter(new GroupChatAdapter(getActivity(), listMessages));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }


        @Override
        protected String doInBackground(String... strings) {
            // Any exception from the request is printed and turned into a null result, which
            // onPostExecute skips after closing the HUD.
            String responce = null;
            try {
                responce = ApiModel.getReferralHistory();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responce;
        }
    }

}
