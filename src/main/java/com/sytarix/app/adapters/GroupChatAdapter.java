/*
 * Binds each Member in the list to a row showing name, phone and, when present, a photo. Each row
 * also carries a WaterDrop badge counting the stored "token:circleCode" entries from
 * AppUtility.loadArray that match both this member's token and the current
 * NavigationActivity.circleCode. Rows alternate between two grey backgrounds by position. Count
 * and items are read straight from the list reference passed to the constructor.
 */
package com.sytarix.app.adapters;

import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.sytarix.app.CustomWidget.MyTextView;
import com.sytarix.app.Model.Member;
import com.sytarix.app.NavigationActivity;
import com.sytarix.app.R;
import com.sytarix.app.Utils.AppUtility;
import com.sytarix.app.Utils.drop.WaterDrop;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class GroupChatAdapter extends BaseAdapter {
  /**
   * The caller's list itself, not a copy, so changes the caller makes show on the next refresh.
   */
  List<Member> listMessages;
  FragmentActivity activity;
  public GroupChatAdapter(FragmentActivity activity,List<Member> data) {
    this.activity =activity;
    listMessages = data;
  }


  @Override
  public int getCount() {
    return listMessages.size();
  }

  @Override
  public Object getItem(int location) {
    return listMessages.get(location);
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(final int pos, View convertView, ViewGroup parent) {
    if (convertView == null) {
      // Inflated without a parent, so the layout's root layout params are not applied.
      convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_chat_layout, null);
    }
    MyTextView tv_name = convertView.findViewById(R.id.tv_name);
    MyTextView tv_no = convertView.findViewById(R.id.tv_no);
    WaterDrop drop = convertView.findViewById(R.id.drop);
    CircleImageView image = convertView.findViewById(R.id.image);
    tv_name.setText(listMessages.get(pos).getName());
    tv_no.setText(listMessages.get(pos).getPhone());
    if(!listMessages.get(pos).getPhoto().equals(""))
      Picasso.with(activity).load(listMessages.get(pos).getPhoto()).into(image);
    LinearLayout lin=convertView.findViewById(R.id.lin);
    // Counted again on every bind, so the badge reflects the stored entries at that moment.
    int count =0;
    // Hidden until an entry is counted, also on a recycled row that showed one.
    drop.setVisibility(View.GONE);
    // entries are stored as "token:circleCode"
    for(int i=0;i<AppUtility.loadArray(parent.getContext()).size();i++) {
      // An entry without a colon makes sp[1] throw; the catch skips just that entry. For example,
      // "abc:X1" with circleCode "X1" and member token "abc" raises count to 1 and shows "1".
      try {
        System.out.println(AppUtility.loadArray(parent.getContext()).get(i));
        String[] sp = AppUtility.loadArray(parent.getContext()).get(i).split(":");
        if (NavigationActivity.circleCode.equals(sp[1]) && listMessages.get(pos).getToken().equals(sp[0])) {
          count+=1;
          drop.setVisibility(View.VISIBLE);
          drop.setText(""+count);

        }
      }catch (Exception e){}
    }

    // Even positions get LTGRAY and odd ones "#9f9f9f"; for example, position 3 is odd and gets
    // the darker grey.
    if(pos%2 ==0)
      lin.setBackgroundColor(Color.LTGRAY);
    else
      lin.setBackgroundColor(Color.parseColor("#9f9f9f"));

    return convertView;
  }
}
