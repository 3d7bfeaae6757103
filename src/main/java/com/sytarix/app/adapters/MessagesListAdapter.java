/*
 * Renders chat messages, inflating one layout for the user's own messages and another for everyone
 * else's. Each row is filled with the message text, sender name and time. A tick image shows the
 * delivery status: double for DELIVERED and single for SENT. Callers change the shared message
 * list and then call notifyMe to redraw.
 */
package com.sytarix.app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytarix.app.Model.Message;
import com.sytarix.app.Model.Status;
import com.sytarix.app.R;
import com.sytarix.app.emojicon.EmojiconTextView;

import java.util.List;

public class MessagesListAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller's list, read directly by count, item and view lookups.
     */
    private List<Message> messagesItems;
    String image;
    public MessagesListAdapter(Context context, List<Message> messagesItems,String image) {
        this.context = context;
        this.messagesItems = messagesItems;
        this.image = image;
    }

    /**
     * Redraws the rows after the caller has changed the shared list.
     */
    public void notifyMe()
    {
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messagesItems.size();
    }

    @Override
    public Object getItem(int position) {
        return messagesItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Message m = messagesItems.get(position);
        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vi = null;
        // A new row is inflated on every call instead of reusing convertView, so a recycled view
        // from one layout is never filled with a message needing the other.
        if(messagesItems.get(position).isSelf())
            vi = mInflater.inflate(R.layout.chat_user2_item, null);
        else
            vi = mInflater.inflate(R.layout.chat_user1_item, null);

        EmojiconTextView lblFrom = (EmojiconTextView) vi.findViewById(R.id.message_text);
        TextView lblName = (TextView) vi.findViewById(R.id.chat_company_reply_author);
        TextView lblDate = (TextView) vi.findViewById(R.id.time_text);
        ImageView messageStatus=(ImageView) vi.findViewById(R.id.user_reply_status);
        lblDate.setText(m.getTime());
        lblName.setText(m.getFromName());
        lblFrom.setText(m.getMessage());
        // A status other than DELIVERED or SENT leaves the layout's default image in place.
        if(m.getMessageStatus()== Status.DELIVERED){
            messageStatus. setImageDrawable( context.getResources().getDrawable(R.drawable.ic_double_tick));
        }
        else if(m.getMessageStatus()== Status.SENT){
            messageStatus. setImageDrawable( context.getResources().getDrawable(R.drawable.ic_single_tick));
        }
        return vi;

    }

}
