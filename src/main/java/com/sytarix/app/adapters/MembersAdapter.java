/*
 * Fills member cards in a list, where a Member's name also selects the kind of row. "Status" shows
 * a status bar whose button opens CheckInFragment, and "Invite Member" shows an invite bar that
 * starts InviteMemberCodeActivity. Any other name shows a card with a photo or a letter tile,
 * battery percentage and wave level, and a location or GPS status line. The list can be emptied
 * with clearMe or swapped with notifyme, and both redraw the rows. The ViewHolder caches some
 * child views per inflated row, while the others are looked up on each bind.
 */
package com.sytarix.app.adapters;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fanrunqi.waveprogress.WaveProgressView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.sytarix.app.CustomWidget.MyTextView;
import com.sytarix.app.Fragments.CheckInFragment;
import com.sytarix.app.InviteMemberCodeActivity;
import com.sytarix.app.Model.Member;
import com.sytarix.app.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class MembersAdapter extends BaseAdapter {
    ArrayList<Member> data = new ArrayList<>();
    TextDrawable.IBuilder mDrawableBuilder;
    ColorGenerator colorGenerator;
    FragmentActivity activity;
    WaveProgressView waveProgressbar;
    ProgressBar pb;

    public MembersAdapter(TextDrawable.IBuilder mDrawableBuilder,ColorGenerator mColorGenerator,ArrayList<Member>arrayList,FragmentActivity activity){
        this.mDrawableBuilder = mDrawableBuilder;
        this.colorGenerator = mColorGenerator;
        // Keeps the caller's list reference, so the initial empty list is discarded.
        data = arrayList;
        this.activity = activity;
    }

    /**
     * Clears the shared list in place, so the caller's list holding the same object is emptied
     * too.
     */
    public void clearMe(){
        data.clear();
        notifyDataSetChanged();
    }
    /**
     * Replaces the reference rather than copying, so later changes to the passed list show on the
     * next refresh.
     */
    public void notifyme(ArrayList<Member>arrayList){
        data = arrayList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int pos) {
        return data.get(pos);
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 for every row.
        return 0;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup parent) {

        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.liat_item_layout, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder)view.getTag();
        }
        // These bars are looked up on each bind rather than held in the ViewHolder.
        final RelativeLayout relativeLayout=view.findViewById(R.id.rl);
        final LinearLayout linearLayout=view.findViewById(R.id.lin);
        final RelativeLayout invite_rl=view.findViewById(R.id.invite_rl);
        invite_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.startActivity(new Intent(activity, InviteMemberCodeActivity.class));
            }
        });
        CardView cardView=view.findViewById(R.id.card);
        // Visibility is reset to the normal member card first, because a recycled view may still
        // show the Status or Invite layout from an earlier row.
        relativeLayout.setVisibility(View.GONE);
        linearLayout.setVisibility(View.VISIBLE);
        invite_rl.setVisibility(View.GONE);
        // Matching is exact and case-sensitive. For example, the name "Invite Member" hides both
        // other bars and shows only invite_rl, while "invite member" gets a normal card.
        if (data.get(pos).getName().equals("Status")) {
            relativeLayout.setVisibility(View.VISIBLE);
            linearLayout.setVisibility(View.GONE);
            invite_rl.setVisibility(View.GONE);
        }
        if (data.get(pos).getName().equals("Invite Member")) {
            relativeLayout.setVisibility(View.GONE);
            linearLayout.setVisibility(View.GONE);
            invite_rl.setVisibility(View.VISIBLE);
        }

        ImageView bt_status=view.findViewById(R.id.bt_status);
        bt_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps container_body for a new CheckInFragment and adds it to the back stack, so
                // Back returns to this list.
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container_body, new CheckInFragment()).addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        // Any exception in this block is caught and the view is still returned, so the steps after
        // the failing line are skipped for that row.
        try {
            MyTextView invite =view.findViewById(R.id.invite);
            invite.setText("Invite Member");
            MyTextView textView = (MyTextView) view.findViewById(R.id.textView);
            textView.setText(data.get(pos).getName());
            MyTextView textField = (MyTextView) view.findViewById(R.id.textfield);
            MyTextView status = (MyTextView) view.findViewById(R.id.status);

            // The tile uses the first character of the name, with a colour the generator picks
            // from the whole name. For example, "Anna" gives an "A" tile. An empty name makes
            // charAt throw into the catch.
            TextDrawable drawable = mDrawableBuilder.build(String.valueOf(data.get(pos).getName().charAt(0)), colorGenerator.getColor(data.get(pos).getName()));
            System.out.println(data.get(pos).getPhoto());
            // An empty photo URL shows the letter tile. Otherwise Picasso loads the URL, resized
            // to 60x60 and centre-cropped, into the circular view. Toggling both views keeps
            // recycled rows from showing the wrong one.
            if(data.get(pos).getPhoto().equals(""))
            {
                holder.circle_image.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageView.setImageDrawable(drawable);
            }
            else {
                holder.circle_image.setVisibility(View.VISIBLE);
                holder.imageView.setVisibility(View.GONE);
                Picasso.with(parent.getContext()).load(data.get(pos).getPhoto()).resize(60, 60)
                        .centerCrop().into(holder.circle_image);
            }
            // Clears any background and check icon left on a recycled row.
            holder.view.setBackgroundColor(Color.TRANSPARENT);
            holder.checkIcon.setVisibility(View.GONE);

            // Battery is shown with a percent sign, so 85 becomes "85%". The same value sets the
            // wave level below.
            textField.setText(data.get(pos).getBattery() + "%");
            // With "GPS On", a location of "Deactive" is shown as is on a translucent grey card.
            // Any other location is shown as "At <location>" on a white card. Without "GPS On",
            // the raw GPS status text is shown on a white card.
            if(data.get(pos).getGps_status().equals("GPS On")) {
                if (data.get(pos).getLocation().equals("Deactive")) {
                    status.setText("" + data.get(pos).getLocation());
                    cardView.setBackgroundColor(Color.parseColor("#80cecece"));
                }
                else {
                    status.setText("At " + data.get(pos).getLocation());
                    cardView.setBackgroundColor(Color.WHITE);
                }
            }
            else {
                status.setText(data.get(pos).getGps_status());
                cardView.setBackgroundColor(Color.WHITE);
            }
            waveProgressbar =(WaveProgressView)view.findViewById(R.id.waveProgressbar);
            waveProgressbar.setWaveColor("#5b9ef4");
            waveProgressbar.setCurrent(data.get(pos).getBattery(),"");
            pb.setProgress(data.get(pos).getBattery());

        }
        catch (Exception ex) {ex.getMessage();}
        return view;
    }

    /**
     * Holds the views found once when a row is inflated and reused through the view's tag.
     */
    private static class ViewHolder {
        private View view;
        private ImageView imageView;
        private TextView textView;
        private ImageView checkIcon;
        private CircleImageView circle_image;

        private ViewHolder(View view) {
            this.view = view;
            imageView = (ImageView) view.findViewById(R.id.imageView);
            textView = (TextView) view.findViewById(R.id.textView);
            checkIcon = (ImageView)view.findViewById(R.id.check_icon);
            circle_image = (CircleImageView)view.findViewById(R.id.circle_image);
        }
    }
}
