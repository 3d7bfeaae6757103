/*
 * Shows one conversation within a circle, either with a single member or, when member is null, the
 * circle-wide group chat. It lets the user send messages and pull to load older ones. onCreateView
 * starts getHistory at offset 0 behind a progress overlay. Each reply stores the next offset,
 * which the next pull-to-refresh passes to getHistory. Sending adds a SENT message at once and
 * runs sendMessage, which swaps it for a DELIVERED copy on success. onFetchChat appends pushed
 * messages that match this circle and member. chatMessages, the list behind the adapter, is shared
 * by all of these.
 */
package com.sytarix.app.Fragments;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.sytarix.app.CustomWidget.MyEditText;
import com.sytarix.app.CustomWidget.PullToRefreshListView;
import com.sytarix.app.Model.ChatMessage;
import com.sytarix.app.Model.Member;
import com.sytarix.app.Model.Message;
import com.sytarix.app.Model.UserType;
import com.sytarix.app.Networking.ApiModel;
import com.sytarix.app.R;
import com.sytarix.app.Utils.AppToast;
import com.sytarix.app.adapters.MessagesListAdapter;
import com.sytarix.app.emojicon.EmojiconEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to show all chat transactions with other user .
 *
 */

@SuppressLint("ValidFragment")
public class MessagingFragment extends Fragment {

    /**
     * The list the adapter shows. getHistory, sendMessage, the send button and onFetchChat all add
     * to it or replace its items.
     */
    private ArrayList<Message> chatMessages;
    private List<Message> listMessages;
    /**
     * Buffer for the page just parsed in getHistory. It is cleared at the start of each response.
     */
    private ArrayList<Message> submessage = new ArrayList<>();
    /**
     * Snapshot of chatMessages taken at the start of each history reply, so fetched messages can
     * be put in front of it.
     */
    private ArrayList<Message> arraylist = new ArrayList<>();
    private MessagesListAdapter adapter;
    private PullToRefreshListView listViewMessages;
    private EmojiconEditText chatEditText1;
    private String circleCode = "";
    ImageView btnSend;
    MyEditText _inputMsg;
    int count = 0;
    KProgressHUD hud;
    /**
     * Offset returned by the last history reply and sent with the next pull-to-refresh; it is null
     * until the first reply arrives.
     */
    String offset;

    Member member;
    String message;


    /**
     * Used when the screen is recreated; onCreate then reads member and code back from the
     * arguments.
     */
    public MessagingFragment() {
    }

    /**
     * member and code are kept in the arguments Bundle as well as the fields, so onCreate can
     * restore them when the fragment is rebuilt. A null member selects the group chat.
     */
    @SuppressLint("ValidFragment")
    public MessagingFragment(Member member, String code) {

       this.member=member;

        circleCode=code;

        Bundle args = new Bundle();
        args.putSerializable("member", member);
        args.putString("code", code);
        setArguments(args);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading the arguments overwrites the constructor's fields with the same values and
        // restores them after recreation.
        member = (Member) getArguments().getSerializable("member");
        circleCode = getArguments().getString("code");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.chat_fragment, container, false);
        listViewMessages = (PullToRefreshListView) rootView.findViewById(R.id.list_view_messages);

        rootView.findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = chatEditText1.getText().toString();
                // Only an exactly empty field is ignored. The field is cleared before the task
                // runs, so the task gets its own copy of the text as a parameter.
                if (!text.equals("")) {
                    // Shown at once as sent; the reply replaces it with the delivered copy.
                    Message sent = new Message();
                    sent.setMessage(text);
                    sent.setSelf(true);
                    sent.setMessageStatus(com.sytarix.app.Model.Status.SENT);
                    chatMessages.add(sent);
                    adapter.notifyDataSetChanged();
                    chatEditText1.setText("");
                    new sendMessage().execute(text);
                }
            }
        });


        chatMessages = new ArrayList<>();

        adapter = new MessagesListAdapter(getActivity(), chatMessages, null);
        listViewMessages.setAdapter(adapter);
        chatEditText1 = (EmojiconEditText) rootView.findViewById(R.id.chat_edit_text1);


        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();


        // count is 0 here, so the first request starts at offset 0. The overlay shown above is
        // dismissed in getHistory's onPostExecute.
        new getHistory().execute(String.valueOf(count));



        listViewMessages.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {

                new getHistory().execute(offset);
            }
        });


        return rootView;
    }


    /**
     * A pushed message is shown at once when it belongs to this conversation: the circle's group chat
     * ("group_chat") or the chat with this member.
     */
    public void onFetchChat(ChatMessage chatMessage) {
        // Group chat pushes carry the member id "group_chat". For example, with member null and
        // circleCode "abc", a push with circle code "abc" and member id "group_chat" is shown,
        // while a push for another circle is not.
        String memberid = member == null ? "group_chat" : member.getToken();
        if (circleCode.equals(chatMessage.getCirclecode()) && memberid.equals(chatMessage.getMemberid())) {
            chatMessages.add(chatMessage);
            adapter.notifyDataSetChanged();
        }
    }

    class sendMessage extends AsyncTask<String, String, String> {

        String messagetext;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected String doInBackground(String... params) {
            String responce = null;
            messagetext = params[0];
            try {

                if (member != null) {

                    // A null member sends to the whole circle by passing null as the recipient
                    // token.
                    responce = ApiModel.sendMessage(circleCode, member.getToken(), params[0]);
                } else
                    responce = ApiModel.sendMessage(circleCode, null, params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responce;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);


            if (s != null) {

                try {

                    JSONObject jsonObject = new JSONObject(s);
                    int stat = Integer.parseInt(jsonObject.getString("type"));
                    if (stat == 1) {

                        // The delivered copy gets the local device time, not a time from the
                        // server. It is formatted as year, month and day, then an underscore, then
                        // hours, minutes and seconds.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
                        String currentDateandTime = sdf.format(new Date());
                        // The last item is taken to be the SENT placeholder added by the send
                        // button, and it is replaced by a DELIVERED ChatMessage.
                        chatMessages.remove(chatMessages.size() - 1);
                        ChatMessage message = new ChatMessage();
                        message.setMessageStatus(com.sytarix.app.Model.Status.DELIVERED);
                        message.setMessageText(messagetext);
                        message.setUserType(UserType.SELF);
                        message.setMessageTime(currentDateandTime);
                        chatMessages.add(message);
                        adapter.notifyDataSetChanged();

                    } else {

                        // On any type other than 1, the SENT placeholder stays in the list and
                        // only the server's msg is shown.
                        AppToast.shortToast(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    class getHistory extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            String responce = null;
            try {
                if (member != null) {
                    responce = ApiModel.getChatHistory(circleCode, member.getToken(), params[0]);
                } else {
                    responce = ApiModel.getChatHistory(circleCode, null, params[0]);
                }

            } catch (Exception e) {

                e.printStackTrace();
            }
            return responce;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The overlay is dismissed on every reply, including pull-to-refresh replies, when it
            // was already closed by the first load.
            hud.dismiss();

            System.out.println(s);

            // The refresh spinner is stopped before the null check, so it also stops when the
            // request failed.
            listViewMessages.onRefreshComplete();

            if (s != null) {

                try {
                    submessage.clear();
                    arraylist.clear();

                    arraylist.addAll(chatMessages);

                    JSONObject object = new JSONObject(s);
                    // The next offset is stored before the chat array is read, so it advances even
                    // when the page is empty.
                    offset = object.getString("offset");
                    JSONArray jsonArray = object.getJSONArray("chat");


                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject c = jsonArray.getJSONObject(i);

                            Message message = new Message();

                            message.setFromName(c.getString("name"));
                            message.setMessage(c.getString("message"));
                            message.setTime(c.getString("time"));
                            message.setMessageStatus(com.sytarix.app.Model.Status.DELIVERED);

                            // A me value of "1" marks the message as sent by this user; any other
                            // value marks it as another sender's.
                            if (c.getString("me").equals("1"))
                                message.setSelf(true);
                            else
                                message.setSelf(false);


                            submessage.add(message);

                        }

                        // older messages go before the ones already shown
                        chatMessages.clear();

                        // Worked example: with 3 messages shown and 5 fetched, chatMessages
                        // becomes the 5 fetched, in reply order, followed by the 3 already shown,
                        // 8 in all.
                        chatMessages.addAll(submessage);

                        chatMessages.addAll(arraylist);

                        arraylist.clear();

                        adapter.notifyMe();

                    } else {

                        // An empty page leaves chatMessages unchanged and only shows a toast.
                        AppToast.shortToast("No  history to load");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            System.out.println(s);
        }
    }
}
