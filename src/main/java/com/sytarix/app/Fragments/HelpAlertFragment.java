/*
 * Keeps a server-side list of alert contacts and, on request, texts each one a map link to the
 * phone's last known position after a cancellable ten-second countdown. The getNo task loads the
 * list into alertArrayList and rebuilds the Adapter, and the setNo, getPrimary and deleteNo tasks
 * change the server list and then run getNo again so the screen matches. The coordinates are read
 * once in onCreateView and reused by every later send. On Android M and above, sending goes
 * through a permission request, and onRequestPermissionsResult does the actual sending for the
 * whole list.
 */
package com.sytarix.app.Fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gordonwong.materialsheetfab.MaterialSheetFab;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.sytarix.app.CustomWidget.Fab;
import com.sytarix.app.Networking.ApiModel;
import com.sytarix.app.R;
import com.sytarix.app.Utils.AppToast;
import com.sytarix.app.Utils.GPSTracker;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpAlertFragment extends Fragment
{
 ListView listView;
 Adapter adapter;
 /**
  * Shared by setNo, getNo and deleteNo: each onPreExecute replaces it and each onPostExecute
  * dismisses it, so it always refers to the most recently shown indicator.
  */
 KProgressHUD hud;
 MaterialSheetFab materialSheetFab;
  View sheetView;
    GPSTracker gpsTracker;
    /**
     * Stays 0 when the tracker cannot get a location, so the sent link then reads ?q=0.0,0.0.
     */
    double mLatitude = 0;
    double mLongitude = 0;
    String phone, name;
    /**
     * Written only in sendSms's M-and-above branch, just before the permission request; the
     * permission result handler rebuilds its numbers and text from alertArrayList instead.
     */
    String phonenumber, message;
    boolean check;
    int count;
    int select = 0;
    TextView countdown_text;
    CountDownTimer countDownTimer;
    ProgressBar circle_progress_bar;
  Button cancel;
    AlertDialog alertDialog;
    /**
     * Rows in server order; getNo refills it, the adapter reads it by position, and both send
     * paths loop over it.
     */
    ArrayList<Alert> alertArrayList = new ArrayList<>();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.help_alert_fragment, container, false);
        listView = rootView.findViewById(R.id.listView);
        Fab fab = rootView.findViewById(R.id.fab);
        sheetView = rootView.findViewById(R.id.fab_sheet);
        View overlay = rootView.findViewById(R.id.overlay);
        RelativeLayout rl_one = rootView.findViewById(R.id.rl_one);
        rl_one.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the system picker over phone-number rows; request code 10 identifies the
                // reply when the picker returns.
                Intent contactPickerIntent = new Intent(
                        Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(contactPickerIntent, 10);
            }
        });
        RelativeLayout rl_second = rootView.findViewById(R.id.rl_second);
        rl_second.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                count();
            }
        });
        int sheetColor =  Color.WHITE;
        int fabColor = getActivity().getResources().getColor(R.color.darkGreen);
        // The location is taken only here, so a send that happens much later still uses the
        // position from when the view was created.
        gpsTracker=new GPSTracker(getActivity());
        if(gpsTracker.canGetLocation())
        {
            mLongitude = gpsTracker.getLongitude();
            mLatitude = gpsTracker.getLatitude();
        }
        materialSheetFab = new MaterialSheetFab<>(fab, sheetView, overlay,sheetColor, fabColor);
        // The first load runs as soon as the view exists, so the list is filled asynchronously
        // after onCreateView returns.
        new getNo().execute();
        return rootView;
    }
    /**
     * Both values are stored in fields rather than passed to the task, because
     * setNo.doInBackground reads phone and name directly; a second call before the first task runs
     * can overwrite them.
     */
    public void setContact(String name, String phone)
    {
        this.phone = phone;
        this.name = name;
        new setNo().execute();
    }
    /**
     * Shows the countdown dialog and starts a 10000 ms timer ticking each 1000 ms; only a finished
     * countdown sends anything.
     */
    public void count()
    {
        sheetView.animate();

        View countdownDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_countdown, null);
        final AlertDialog countdownDialog = new AlertDialog.Builder(getActivity()).create();
        countdownDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        countdownDialog.setView(countdownDialogView);
        countdown_text=(TextView)countdownDialogView.findViewById(R.id.percentage);
       cancel=(Button) countdownDialogView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countdownDialog.dismiss();
                // Cancelling the timer stops onFinish from running, so a cancel during the
                // countdown sends no SMS and places no call.
                countDownTimer.cancel();
            }
        });
        circle_progress_bar=(ProgressBar)countdownDialogView.findViewById(R.id.circle_progress_bar);
        countdownDialog.show();
        countDownTimer = new CountDownTimer(10000,1000)
        {
            public void onTick(long millisUntilFinished)
            {
                // Integer division drops the remainder, so 9500 ms left shows 9 and 999 ms left
                // shows 0; the progress bar gets the same whole-second value.
                countdown_text.setText(millisUntilFinished/1000+"");
                circle_progress_bar.setProgress((int)(millisUntilFinished/1000));
            }

            public void onFinish()
            {
                countdown_text.setText("0");
                circle_progress_bar.setProgress(0);
                countdownDialog.dismiss();
                // One sendSms per row, with the row index, so a checked row can also be called; on
                // M and above each call issues its own permission request.
                for(int i=0;i<alertArrayList.size();i++)
                {

                    sendSms(alertArrayList.get(i).getMobile(),"To have alert  from this location  http://maps.google.com/?q="+mLatitude+","+mLongitude,alertArrayList.get(i).isCheck(),i);
                }
            }
        }.start();
    }
    /**
     * Below M it sends the SMS at once and, for a checked row, dials the number at index; from M
     * on it only stores the arguments and asks for SEND_SMS and CALL_PHONE under request code 1.
     */
    private void sendSms(String phonenumber,String message,boolean isCheck,int index)
    {


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                this.phonenumber=phonenumber;
                this.message=message;
                this.check=isCheck;
                this.count=index;
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.SEND_SMS,Manifest.permission.CALL_PHONE}, 1);

            }
            else
            {
                // On these versions permissions are granted at install, so the send and the call
                // happen right away.
                SmsManager smsManager = SmsManager.getDefault();
                smsManager.sendTextMessage(phonenumber, null, message, null, null);
                if(isCheck)
                {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    // The number is read again from the list at index rather than taken from the
                    // phonenumber argument; both come from the same row when called from the
                    // countdown loop.
                    intent.setData(Uri.parse("tel:" +  alertArrayList.get(index).getMobile()));
                    startActivity(intent);
                }
            }



    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // Request code 1 matches the one passed to requestPermissions in sendSms; other codes are
        // ignored.
        switch (requestCode) {
            case 1:
            {
                // grantResults[0], the SEND_SMS result, gates this branch. The CALL_PHONE result
                // at index 1 gates each call.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // Sends to every row of the list, not only the stored phonenumber, using the
                    // coordinates captured in onCreateView.
                    for (int i = 0; i < alertArrayList.size(); i++)
                    {
                        SmsManager smsManager =SmsManager.getDefault();
                        smsManager.sendTextMessage(alertArrayList.get(i).getMobile(), null, "To have alert  from this location  http://maps.google.com/?q=" + mLatitude+ ","+mLongitude, null, null);
                        if(alertArrayList.get(i).isCheck() && grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                        {
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:" +  alertArrayList.get(i).getMobile()));
                            startActivity(intent);
                        }
                    }

                }
            }
        }
    }
    /**
     * One alert contact as returned by the server; isCheck mirrors primary, true when primary is
     * "1".
     */
    class Alert
    {
        String type,
                name,
                mobile,
                primary;
        boolean
            isCheck=false;
        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public boolean isCheck() {
            return isCheck;
        }

        public void setCheck(boolean check) {
            isCheck = check;
        }

        public String getPrimary() {
            return primary;
        }

        public void setPrimary(String primary) {
            this.primary = primary;
        }
    }
    /**
     * Renders alertArrayList directly, so changes to that list show only after
     * notifyDataSetChanged or a fresh Adapter.
     */
    class Adapter extends BaseAdapter
    {
        @Override
        public int getCount() {
            return alertArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return alertArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are identified by position and mobile instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Recycled views are reused, but text, icon and both click listeners are set again
            // below so they always refer to the current position.
            if(convertView==null)
            {
                convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.checkbox_ui,null);
            }
            TextView titleName=convertView.findViewById(R.id.titleName);
            TextView snippet=convertView.findViewById(R.id.snippet);
            titleName.setText(alertArrayList.get(position).getName());
            snippet.setText(alertArrayList.get(position).getMobile());
             ImageView smooth=convertView.findViewById(R.id.smooth);
            // A checked row shows the check_notactive image and an unchecked row shows
            // check_active.
            if(alertArrayList.get(position).isCheck())
            {
                smooth.setImageResource(R.drawable.check_notactive);
            }
            else
            {
                smooth.setImageResource(R.drawable.check_active);
            }
            // The list is updated locally before the server answers, so the new mark shows at
            // once; getPrimary's success then reloads the list from the server.
            smooth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // The row whose mobile equals the tapped row's mobile is checked, and the rest
                    // are cleared; one getPrimary request carries that mobile.
                    for(int i=0;i<alertArrayList.size();i++)
                    {
                        if(alertArrayList.get(position).getMobile().equals(alertArrayList.get(i).getMobile()))
                        {
                            alertArrayList.get( i).setCheck(true);
                            new getPrimary().execute( alertArrayList.get(position).getMobile());
                        }
                        else
                        {
                            alertArrayList.get( i).setCheck(false);
                        }

                    }
                  notifyDataSetChanged();

                }
            });
                // Tapping the row body asks for confirmation before deleting that contact.
                RelativeLayout rl=convertView.findViewById(R.id.rl);
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                      new LovelyStandardDialog(getActivity())
        .setTopColorRes(R.color.darkGreen)
        .setButtonsColorRes(R.color.darkBlue)
        .setIcon(R.drawable.map_marker)
        .setTitle("Confirm")
        .setMessage("Are you sure you want to delete")
           .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mobile is read before remove, because removing shifts later rows down and
                // position would then point at the next contact.
                String mobile = alertArrayList.get(position).getMobile();
                alertArrayList.remove(position);
                new deleteNo().execute(mobile);
                adapter.notifyDataSetChanged();
            }
        })
        .setNegativeButton(android.R.string.no, null)
        .show();

                }
            });

            return convertView;
        }
    }

    /**
     * Saves the contact held in the phone and name fields; the task's own string arguments are not
     * used.
     */
    class setNo  extends AsyncTask<String, String, String>
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            hud=KProgressHUD.create(getActivity())
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(true)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f)
                    .show();
        }

        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);
            hud.dismiss();
            // A null response means doInBackground hit an exception, so only the indicator is
            // closed.
            if(s!=null)
            {
                System.out.println(s);

                try
                {
                    JSONObject jsonObject=new JSONObject(s);
                    // The server sends type as a string, which is parsed to an int; 1 means
                    // success, and any other value only shows msg.
                    int type=Integer.parseInt(jsonObject.getString("type"));
                    if(type==1)
                    {
                        AppToast.shortToast(jsonObject.getString("msg"));
                        // The list is reloaded only while this screen is still shown.
                        if(isAdded())
                        {
                            new getNo().execute();
                        }
                    }
                    else
                    {
                        AppToast.shortToast(jsonObject.getString("msg"));
                    }

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            String response=null;
            try
            {
                // Any exception, including a network failure, is printed and leaves response null.
                response= ApiModel.setAlertNo(phone,name);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return response;
        }
    }

    /**
     * Fetches the full alert list and replaces both the list contents and the adapter.
     */
    class getNo  extends AsyncTask<String, String, String>
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            hud=KProgressHUD.create(getActivity())
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(true)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f)
                    .show();
        }

        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);
            hud.dismiss();
            if(s!=null)
            {
                System.out.println(s);
                // The list is cleared only once a response arrives, so a failed request keeps the
                // previous rows on screen.
                alertArrayList.clear();
                try
                {
                    JSONObject jsonObject=new JSONObject(s);
                    JSONArray jsonArray=jsonObject.getJSONArray("alert_list");
                    for(int i=0;i<jsonArray.length();i++)
                    {
                        JSONObject c=jsonArray.getJSONObject(i);
                        Alert alert=new Alert();
                        alert.setType(c.getString("type"));
                        alert.setName(c.getString("name"));
                        alert.setMobile(c.getString("mobile"));
                        alert.setPrimary(c.getString("primary"));
                        // Only the exact string "1" marks a row as checked; any other primary
                        // value leaves it unchecked.
                        if(c.getString("primary").equals("1"))
                        {
                            alert.setCheck(true);
                        }
                        else
                        {
                            alert.setCheck(false);
                        }
                       alertArrayList.add(alert);
                    }

                    // A new Adapter is set on each successful load, so the old adapter object is
                    // discarded.
                    adapter=new Adapter();
                    listView.setAdapter(adapter);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected String doInBackground(String... strings)
        {
            String response=null;
            try
            {
                response= ApiModel.getAlertNo();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return response;
        }
    }

    /**
     * Marks one mobile as primary on the server; the number comes in as the first execute
     * argument.
     */
    class getPrimary  extends AsyncTask<String, String, String>
    {
        // Each request keeps its own indicator, so overlapping ones all close.
        KProgressHUD hud;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            hud=KProgressHUD.create(getActivity())
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(true)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f)
                    .show();
        }

        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);
            hud.dismiss();
            if(s!=null)
            {
                System.out.println(s);

                try
                {
                    JSONObject jsonObject=new JSONObject(s);
                    int type=Integer.parseInt(jsonObject.getString("type"));
                    if(type==1)
                    {
                        AppToast.shortToast(jsonObject.getString("msg"));
                        // A success reloads the list so the checks reflect what the server now
                        // stores.
                        new getNo().execute();
                    }
                    else
                    {
                        AppToast.shortToast(jsonObject.getString("msg"));
                    }

                }
                catch (Exception e)
                {

                }
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            String response=null;
            try
            {
                response= ApiModel.updatePrimary(strings[0]);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return response;
        }
    }
    /**
     * Deletes the mobile given as the first argument; the row has already been removed locally
     * before this runs.
     */
    class deleteNo  extends AsyncTask<String, String, String>
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            hud=KProgressHUD.create(getActivity())
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(true)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f)
                    .show();
        }

        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);
            hud.dismiss();
            if(s!=null)
            {
                System.out.println(s);

                try
                {
                    JSONObject jsonObject=new JSONObject(s);
                    int type=Integer.parseInt(jsonObject.getString("type"));
                    if(type==1)
                    {
                        AppToast.shortToast(jsonObject.getString("msg"));
                        // After a successful delete the list is fetched again, so the local
                        // removal is replaced by the server's copy.
                        new getNo().execute();
                    }
                    else
                    {
                        AppToast.shortToast(jsonObject.getString("msg"));
                    }

                }
                catch (Exception e)
                {

                }
            }
        }

        @Override
        protected String doInBackground(String... strings)
        {
            String response=null;
            try
            {
                // strings[0] is the mobile captured before the row was removed from
                // alertArrayList.
                response= ApiModel.deleteAlertNo(strings[0]);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return response;
        }
    }
}
