/*
 * Handles incoming push messages according to their "type" value. "lat_long" and "circlejoined"
 * ask the live NavigationActivity.activity to refresh. "chat" records the sender and circle in a
 * stored list and builds a ChatMessage. If the app is in the background the message becomes a
 * system notification through sendLocalPush; otherwise it goes to the activity's onFetchChat.
 * Calls to the activity go through RefreshListner, and a ClassCastException from an activity that
 * does not implement it is silently ignored.
 */
package com.sytarix.app.Helpers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.sytarix.app.Model.ChatMessage;
import com.sytarix.app.Model.UserType;
import com.sytarix.app.NavigationActivity;
import com.sytarix.app.R;
import com.sytarix.app.Utils.AppUtility;

import java.util.ArrayList;

public class GCMPushReceiverService extends GcmListenerService {
    @Override
    public void onMessageReceived(String from, Bundle data) {
        // The payload's "type" key selects the handling; it is compared with equals below, so it
        // must be present.
        String message = data.getString("type");
        // Refresh requests are delivered only while an activity instance is stored and are dropped
        // otherwise, while chat messages below are still processed.
        if (NavigationActivity.activity != null) {
            System.out.println("From Notification ");
            if (message.equals("lat_long")) {
                try {
                    ((RefreshListner) NavigationActivity.activity).onRefresh();
                } catch (ClassCastException e) {
                }
            } else if (message.equals("circlejoined")) {
                try {
                    ((RefreshListner) NavigationActivity.activity).onRefresh();
                } catch (ClassCastException e) {
                }
            }
        }

        if (message.equals("chat")) {

            // Copies the stored list, appends the new entry and saves the whole list back, so
            // earlier entries are kept.
            ArrayList<String> strings = new ArrayList<>();
            System.out.println(AppUtility.loadArray(getApplicationContext()).size());
            if (AppUtility.loadArray(getApplicationContext()).size() > 0) {
                for (int i = 0; i < AppUtility.loadArray(getApplicationContext()).size(); i++) {
                    strings.add(AppUtility.loadArray(getApplicationContext()).get(i));

                }

            }
          // Entry format is memberid:circlecode: memberid 7 in circle AB gives "7:AB". Another
          // message from the same pair adds a second identical entry.
          strings.add(data.getString("memberid") + ":" + data.getString("circlecode"));
            AppUtility.saveArray(getApplicationContext(), strings);
            try {
                ChatMessage msg = new ChatMessage();
                msg.setName(data.getString("name"));
                msg.setUserType(UserType.OTHER);
                msg.setMessageTime(data.getString("time"));
                msg.setMessageText(data.getString("msg"));
                msg.setMemberid(data.getString("memberid"));
                msg.setCirclecode(data.getString("circlecode"));
                // In the background the user gets a system notification; in the foreground the
                // activity receives msg directly and no notification is posted.
                if (AppUtility.isApplicationSentToBackground(getApplicationContext())) {

                    sendLocalPush(getApplicationContext(), data.getString("name"), data.getString("name"), data.getString("msg"), data);
                } else {
                    // If no activity instance is stored in the foreground case, the message is
                    // kept only in the saved list.
                    if (NavigationActivity.activity != null) {
                        ((RefreshListner) NavigationActivity.activity).onFetchChat(msg);
                    }
                }
            } catch (ClassCastException e) {
            }
        }

        System.out.println("Notify Message" + message);
    }

    /**
     * Builds a notification that opens NavigationActivity, with the chat fields copied from the
     * push bundle as intent extras.
     */
    public static void sendLocalPush(Context ctx, String ticker, String title, String mesg, Bundle message) {
        Intent in = new Intent(ctx, NavigationActivity.class);
        in.putExtra("circlecode",message.getString("circlecode"));
        in.putExtra("memberid",message.getString("memberid"));
        in.putExtra("msg",message.getString("msg"));
        in.putExtra("name",message.getString("name"));
        in.putExtra("time",message.getString("time"));
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, so its extras are
        // replaced by those of the latest message.
        PendingIntent pIntent = PendingIntent.getActivity(ctx, 0, in, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder b = new NotificationCompat.Builder(ctx);
        // The second setDefaults call replaces the first, leaving lights and sound but no
        // vibration.
        b.setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.app_icon)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(mesg)
                .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND)
                .setContentIntent(pIntent)
                .setContentInfo("Info");
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(NOTIFICATION_SERVICE);
        // Because the id is always 1, each new chat notification replaces the previous one instead
        // of stacking.
        notificationManager.notify(1, b.build());
    }


}
