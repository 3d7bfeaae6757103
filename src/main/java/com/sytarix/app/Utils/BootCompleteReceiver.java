/*
 * Starts LocationSendingService on every broadcast this receiver gets. It never checks the
 * intent's action, so any broadcast routed here starts the service.
 */
package com.sytarix.app.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sytarix.app.Helpers.LocationSendingService;

public class BootCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("From the reciver");
        Intent i = new Intent(context, LocationSendingService.class);
        context.startService(i);
    }
}
