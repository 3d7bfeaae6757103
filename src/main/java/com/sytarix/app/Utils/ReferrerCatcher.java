/*
 * Handles install-referrer broadcasts and then forwards the same intent to
 * CampaignTrackingReceiver. It either stores a referrer code or, for referrers containing FIFO,
 * stores the fifoun value and runs two chained API calls. The first HitApi call sends the
 * fiforeferal type to the base URL. If that reply's JSON type is "1", a second call posts a weekly
 * SearchMe download task, with the stored fifoun value as loginid, to the url taken from that
 * reply.
 */
package com.sytarix.app.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.sytarix.app.Helpers.ApiResponse;
import com.sytarix.app.Helpers.HitApi;
import com.sytarix.app.Helpers.K;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferrerCatcher extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        handleIntent(context, intent);
        Log.d("YES", "IT WORKS!!");
        new CampaignTrackingReceiver().onReceive(context, intent);
    }
    public void handleIntent(final Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        Log.i("TAG", "referrer: " + referrer);
        // A broadcast without a referrer has nothing to keep; the campaign receiver still gets it.
        if (referrer == null) {
            return;
        }
        // A referrer with neither "=" nor "&" stores an empty code; for example, "abc" leaves
        // REFERRER_CODE as "".
        if (!referrer.contains("=") && !referrer.contains("&")) {
            AppSession.createUserSession(context, AppSession.REFERRER_CODE,"");
        } else if (referrer.contains("FIFO")) {
            // The FIFO match is case-sensitive. For "FIFO&fifoun=abc&x=1" the parts are "FIFO",
            // "fifoun=abc" and "x=1". The first part containing fifoun= supplies the value, and
            // the break then ends the loop.
            String[] fifoRef = referrer.split("&");
            for (String refs : fifoRef) {
                if (refs.contains("fifoun=")) {
                    // -1 keeps an empty name after "=", so "fifoun=" gives "".
                    String fifoUn = refs.split("=", -1)[1];
                    AppSession.createUserSession(context, AppSession.FIFO_REFERRER, fifoUn);


                    final HashMap<String, String> params = new HashMap<>();
                    params.put("type", K.Api.Type.fiforeferal);

                    HitApi hitApi = new HitApi(context, K.Api.base, params, "json", new ApiResponse<String>() {
                        @Override
                        public void startRequesting() {

                        }

                        @Override
                        public void onReceiveResponse(String s) {

                            final HashMap<String, String> params = new HashMap<>();
                            params.put("type", K.Api.Fifo.Type.weekly_task);
                            params.put("taskName", "SearchMe");
                            params.put("role", "download");
                            // loginid is read back from preferences, where the fifoun value was
                            // stored before the first request started.
                            params.put("loginid", AppSession.getUserSession(context, AppSession.FIFO_REFERRER));

                            try {

                                JSONObject jObj = new JSONObject(s);
                                // The second request runs only when the first reply's type is "1",
                                // and its own reply is ignored. A first reply that is not JSON
                                // just prints the exception.
                                if (jObj.getString("type").equals("1")) {
                                    new HitApi(context, jObj.getString("url"), params, "post", new ApiResponse<String>() {
                                        @Override
                                        public void startRequesting() {

                                        }

                                        @Override
                                        public void onReceiveResponse(String s) {

                                        }
                                    }).execute();
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    hitApi.execute();
                    break;
                }
            }
        } else {
            // Any other referrer is stored whole with double quotes removed; for example,
            // code="X1"&utm=a becomes code=X1&utm=a.
            AppSession.createUserSession(context, AppSession.REFERRER_CODE, referrer.replace("\"", ""));
        }
    }
}
