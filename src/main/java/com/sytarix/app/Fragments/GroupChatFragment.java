/*
 * Shows the members of the selected circle as a list and opens a chat screen, either with one
 * member or with the whole circle. The circle's display name is looked up in
 * NavigationActivity.spn_strings by NavigationActivity.circleCode. getChatList fetches the members
 * for that code off the main thread and refills listMessages. The circle code in the reply is kept
 * in circleCode and handed to every MessagingFragment opened here, so it stays empty until a
 * successful reply arrives. setRefresh repeats the name lookup and the fetch for the current
 * NavigationActivity.circleCode.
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
import com.sytarix.app.Utils.AppUtility;
import com.sytarix.app.adapters.GroupChatAdapter;
import com.sytarix.app.adapters.MessagesListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupChatFragment extends Fragment {

    private ListView listViewMessages;
    private List<Member> listMessages;
    private MessagesListAdapter adapter;

    KProgressHUD hud;

    /**
     * Circle code from the last successful member-list reply; it stays empty until then.
     */
    String circleCode = "";

    MyTextView chat_to_every, group_name;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;


    public GroupChatFragment() {

    }

    public static GroupChatFragment newInstance(String param1, String param2) {
        GroupChatFragment fragment = new GroupChatFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_group_chat, container, false);

        chat_to_every = (MyTextView)rootView.findViewById(R.id.chat_to_every);
        group_name = (MyTextView)rootView.findViewById(R.id.group_name);

        try {
            // The loop stops two entries short of the end, so the last two entries of spn_strings
            // are never matched. If several entries match, the last one's name stays. Any
            // exception, such as a null spn_strings, leaves the title as "No Group".
            for (int i = 0; i < NavigationActivity.spn_strings.size() - 2; i++) {

                if (NavigationActivity.spn_strings.get(i).getCodeCircle().equals(NavigationActivity.circleCode)) {
                    System.out.println(NavigationActivity.spn_strings.get(i).getNameCircle());
                    group_name.setText(NavigationActivity.spn_strings.get(i).getNameCircle());
                }
            }
        } catch (Exception e) {
            group_name.setText("No Group");
        }

        chat_to_every.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // A null member makes MessagingFragment open the circle-wide chat rather than
                    // a chat with one member.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_body, new MessagingFragment(null, circleCode)).addToBackStack(null).commit();

            }
        });


        listViewMessages = (ListView)rootView.findViewById(R.id.list_view_messages);

        // The list is created before the fetch starts. The task clears and refills this same list,
        // so the adapter built in onPostExecute shows it.
        listMessages = new ArrayList<>();

        new getChatList().execute();


        listViewMessages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // AppUtility.loadArray is called again for each check and each read. When a stored
                // entry names this circle and the tapped member's token, AppUtility.clearAll runs.
                // An entry without a colon throws ArrayIndexOutOfBoundsException; the empty catch
                // skips it and the loop moves on.
                for (int i = 0; i < AppUtility.loadArray(parent.getContext()).size(); i++) {
                    try {
                        System.out.println(AppUtility.loadArray(parent.getContext()).get(i));
                        String str = AppUtility.loadArray(parent.getContext()).get(i);

                        // stored entries have the form "token:circleCode"
                        String[] data = str.split(":");

                        if (NavigationActivity.circleCode.equals(data[1]) && listMessages.get(position).getToken().equals(data[0])) {
                            AppUtility.clearAll(getActivity());
                        }

                    } catch (Exception e) {
                    }
                }

                // position indexes listMessages, the list the adapter shows, so the chat opens
                // with the tapped member.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_body, new MessagingFragment(listMessages.get(position), circleCode)).addToBackStack(null).commit();

            }
        });



        return rootView;
    }

    /**
     * Unlike onCreateView, this lookup is not inside a try. A null spn_strings or a null circle
     * code therefore throws to the caller before the fetch starts.
     */
    public void setRefresh()
    {

        for (int i = 0; i < NavigationActivity.spn_strings.size()-2; i++) {

            if (NavigationActivity.spn_strings.get(i).getCodeCircle().equals(NavigationActivity.circleCode)) {
                System.out.println(NavigationActivity.spn_strings.get(i).getNameCircle());
                group_name.setText(NavigationActivity.spn_strings.get(i).getNameCircle());
            }

        }
        new getChatList().execute();
    }

    class getChatList extends AsyncTask<String, String, String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

             // hud holds the overlay so onPostExecute can dismiss it once the reply arrives.
             hud = KProgressHUD.create(getActivity())
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(true)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f)
                    .show();
        }

        @Override
        protected String doInBackground(String... params) {

            String str = null;
            try {
                // NavigationActivity.circleCode is read on the background thread. Any exception
                // yields null, and onPostExecute then only closes the overlay.
                str = ApiModel.getChatList(NavigationActivity.circleCode);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return str;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            hud.dismiss();

            if (s != null) {

                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(s);
                    int stat = Integer.parseInt(jsonObject.getString("type"));
                    // Only type 1 replaces the member list. Any other type shows the server's msg
                    // and keeps the old members.
                    if (stat == 1) {

                        circleCode= jsonObject.getString("circlecode");

                        JSONArray jsonArray = jsonObject.getJSONArray("members");

                        System.out.println("JSON ARR "+jsonArray);

                        listMessages.clear();

                        for (int i = 0; i < jsonArray.length(); i++) {

                            // Each member object must carry fullname, tokenid, photo and mobile. A
                            // missing key throws JSONException, which ends the loop; members
                            // parsed before it stay in the list, and no adapter is set.
                            JSONObject c = jsonArray.getJSONObject(i);

                            Member m = new Member();

                            m.setName(c.getString("fullname"));
                            m.setToken(c.getString("tokenid"));
                            m.setPhoto(c.getString("photo"));
                            m.setPhone(c.getString("mobile"));

                            listMessages.add(m);

                        }
                    } else {

                        AppToast.shortToast(jsonObject.getString("msg"));
                    }

                    // A new GroupChatAdapter is set for every parsed reply, non-success types
                    // included, so the list shows whatever listMessages holds.
                    listViewMessages.setAdapter(new GroupChatAdapter(getActivity(), listMessages));

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }
    }
}
