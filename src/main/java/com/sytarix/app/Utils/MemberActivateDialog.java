/*
 * Confirmation dialog for activating a member in a circle. It shows the stored TOTALPIN points,
 * and on yes runs a background call to ApiModel.activateUser with the member and circle ids given
 * at construction. It then toasts the server's message and, on success, refreshes the host
 * activity. The host must be a NavigationActivity, because the success path casts it. Pressing no
 * just dismisses the dialog.
 */
package com.sytarix.app.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.sytarix.app.NavigationActivity;
import com.sytarix.app.Networking.ApiModel;
import com.sytarix.app.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberActivateDialog  extends Dialog implements
        View.OnClickListener {

    public Activity activity;
    public Dialog dialog;
    public Button yes, no;
    ProgressBar progressBar;
    LinearLayout linearLayout;
    String memberid,circleid;

    public MemberActivateDialog(Activity context,String memberid,String circleid) {
        super(context);
        activity=context;
        this.memberid=memberid;
        this.circleid=circleid;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.custom_dialog);
        Button button2 = (Button) findViewById(R.id.button2);
        progressBar = (ProgressBar) findViewById(R.id.progressBar2);
        linearLayout = (LinearLayout) findViewById(R.id.lin);

        // If no points value is stored, the button shows only " pts", because getUserSession
        // returns "" for a missing key.
        button2.setText(AppSession.getUserSession(activity,AppSession.TOTALPIN) + " pts");
        button2.setTextColor(Color.WHITE);

        (yes = (Button) findViewById(R.id.btn_yes)).setOnClickListener(this);
        (no = (Button) findViewById(R.id.btn_no)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_yes:
                        // The task reads memberid and circleid from this dialog and reports its
                        // result through onPostExecute on the main thread.
                        new activateUser().execute();

                break;
            case R.id.btn_no:
                dismiss();
                break;
            default:
                break;
        }

    }

    class  activateUser extends AsyncTask<String,String,String>{

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog closes before the response is examined, so a null or failed response
            // still ends with it dismissed.
            dismiss();
            if(s!=null){
                try {
                    JSONObject jsonObject=new JSONObject(s);
                    // A type of "1" counts as accepted, but a msg starting with "Insufficient" is
                    // only toasted and skips the refresh. Any other type shows the msg as a long
                    // toast.
                    if(jsonObject.getString("type").equals("1")){
                            AppToast.shortToast(jsonObject.getString("msg"));
                            if(!jsonObject.getString("msg").startsWith("Insufficient")) {
                                ((NavigationActivity) activity).refresh();
                            }
                    }else{
                        AppToast.longToast(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            linearLayout.setVisibility(View.GONE);
            // The layout with id lin is hidden and the spinner shown while the request runs.
            // Afterwards the dialog is dismissed rather than restored.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            String s=null;
            try {
                // Any exception leaves s null, and onPostExecute then only dismisses the dialog.
                s= ApiModel.activateUser(memberid,circleid);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return s;
        }
    }

}
