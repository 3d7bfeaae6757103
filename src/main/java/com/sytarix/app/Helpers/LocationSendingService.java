/*
 * Sends the device's GPS position to the server every ten seconds while the service is started.
 * onStartCommand replaces any running Timer with a new one. On each MyTimerTask tick, the timer
 * thread reads a GPSTracker and, if a location is available, starts a setLocation task that posts
 * it through ApiModel.sendCurrentLocation. onDestroy cancels the timer, and the binder gives
 * same-process clients the service object.
 */
package com.sytarix.app.Helpers;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;

import com.sytarix.app.Model.UserLocation;
import com.sytarix.app.Networking.ApiModel;
import com.sytarix.app.Utils.GPSTracker;

import java.util.Timer;
import java.util.TimerTask;

public class LocationSendingService extends Service {
    private final IBinder mBinder = new MyBinder();
    Timer timer;
    MyTimerTask myTimerTask;
    UserLocation userLocation;
    double latitude, longitude;

    int tobeShown = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        userLocation = new UserLocation();
        tobeShown = 1;
        // Cancelling the old timer keeps repeated start requests from running several send loops
        // at once.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        myTimerTask = new MyTimerTask();
        // The first send comes after 10 seconds, then one every 10 seconds; START_STICKY asks the
        // system to restart the service if it is killed.
        timer.schedule(myTimerTask, 10000,10000);
        return START_STICKY;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the service (log out) stops the sending too.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return mBinder;
    }


    public class MyBinder extends Binder {
        LocationSendingService getService() {
            return LocationSendingService.this;
        }
    }


    class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            //When the task is executed, this method will run
            GPSTracker gps = new GPSTracker(getApplicationContext());

            // check if GPS enabled
            if (gps.canGetLocation()) {
                System.out.println("From the Time");
                latitude = gps.getLatitude();
                longitude = gps.getLongitude();
                System.out.println(latitude);
                System.out.println(longitude);
                // Each tick fills a new userLocation, and each send keeps the one it was made with.
                userLocation = new UserLocation();
                userLocation.setLatitude(latitude);
                userLocation.setLongitude(longitude);
                new setLocation().execute();
            }
        }

    }


    class setLocation extends AsyncTask<String, String, String> {
        /**
         * Captured when the task object is built, before execute, so a later tick replacing
         * userLocation does not change what this task sends.
         */
        final UserLocation location = userLocation;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... strings) {
            return ApiModel.sendCurrentLocation(location);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {
                System.out.println("From " + s);
            }
        }
    }

}
