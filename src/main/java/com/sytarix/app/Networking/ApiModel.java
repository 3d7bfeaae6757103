/*
 * Builds JSON request bodies for the backend's actions and posts each one through
 * ApiHelper.doExecutePost, returning the raw response text. The bodies built here carry a "type"
 * field naming the action, and most add the session token read through AppSession with the shared
 * static context. That context, the GPS tracker and the battery level are static state set up by
 * the constructor, so an ApiModel must be built before any static method that reads them. A
 * registered battery receiver keeps the raw level current for location updates, while check-ins
 * read the level fresh.
 */
package com.sytarix.app.Networking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.sytarix.app.Model.Circle;
import com.sytarix.app.Model.Register;
import com.sytarix.app.Model.UserLocation;
import com.sytarix.app.Utils.AppSession;
import com.sytarix.app.Utils.GPSTracker;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiModel {
    /**
     * Shared by every static method that reads the session or the battery; it stays null until the
     * constructor runs, so those calls depend on an instance being built first.
     */
    static Context ctx;
    /**
     * Read only by sendCurrentLocation to choose the "GPS On" or "GPS Off" status.
     */
    static GPSTracker gpsTracker;
    BatteryBroadcastReceiver mReceiver;

    /**
     * Each new instance overwrites the static context and tracker and registers one more battery
     * receiver, so the latest instance's context is the one all static calls use.
     */
    public ApiModel(Context context) {
        ctx = context;
        gpsTracker = new GPSTracker(context);
        this.mReceiver = new BatteryBroadcastReceiver();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current state
        // at once and level is filled in without waiting for a change.
        ctx.registerReceiver(this.mReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * Holds the raw EXTRA_LEVEL value, not divided by EXTRA_SCALE, and stays 0 until the receiver
     * first fires; sendCurrentLocation sends it as is.
     */
    static int level = 0;

    /**
     * Serves both registration steps. With no code it asks the backend to start registration; with
     * a code it submits the OTP together with the stored GCM token. Either way the stored referrer
     * code goes along as "refid".
     */
    public static String register(Register register) throws Exception {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("emailid", register.getEmail());
            jsonObject.put("mobile", register.getMobile());
            jsonObject.put("refid", AppSession.getUserSession(ctx, AppSession.REFERRER_CODE));
            if (register.getCode() == null) {

                jsonObject.put("type", "registration");

            } else {
                jsonObject.put("otp", register.getCode());
                jsonObject.put("gcmid", AppSession.getUserSession(ctx, AppSession.GCM_TOKEN));
                jsonObject.put("type", "otp");
            }
        } catch (JSONException e) {
            // A failed put only drops that field; the request is still posted with whatever was
            // added before it.
            e.printStackTrace();
        }
        return ApiHelper.doExecutePost(jsonObject);
    }

    /**
     * As in most builders below, an exception while filling the body is caught and the partly
     * built body is still posted.
     */
    public static String getReferralHistory() throws Exception {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tokenid", AppSession.getUserSession(ctx, AppSession.TOKEN_ID));
            jsonObject.put("type", "my_referrals");
        } catch (Exception ex) {
            ex.getMessage();
        }
        return ApiHelper.doExecutePost(jsonObject);
    }

    public static String submitPin(String pin) throws Exception {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tokenid", AppSession.getUserSession(ctx, AppSession.TOKEN_ID));
            jsonObject.put("type", "submit_pin");
            jsonObject.put("pin", pin);
        } catch (Exception ex) {
            ex.getMessage();
        }
        return ApiHelper.doExecutePost(jsonObject);
    }

    public static String activateUser(String memberid, String circleCode) throws Exception {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tokenid", AppSession.getUserSession(ctx, AppSession.TOKEN_ID));
            jsonObject.put("type", "activate");
            jsonObject.put("memberid", memberid);
            jsonObject.put("circlecode", circleCode);
        } catch (Exception ex) {
            ex.getMessage();
        }
        return ApiHelper.doExecutePost(jsonObject);
    }

    /**
     * The action sent is "points"; the pin value itself is posted by submitPin.
     */
    public static String getPin() throws Exception {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tokenid", AppSession.getUserSession(ctx, AppSession.TOKEN_ID));
            jsonObject.put("type", "points");
        } catch (Exception ex) {
            ex.getMessage();
        }
        return ApiHelper.doExecutePost(jsonObject);
    }

    /**
     * isSelected picks the action. For example, a circle with isSelected true and name "Family"
     * posts circlename "Family" with type "newcircle". With isSelected false the same text goes
     * out as circlecode under type "joincircle".
     */
    public static String createCircle(Circle circle) throws Exception {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tokenid", AppSession.getUserSession(ctx, AppSession.TOKEN_ID));
            if (circle.isSelected()) {
                jsonObject.put("circlename", circle.getNameCircle());
                jsonObject.put("type", "newcircle");
            } else {
                jsonObject.put("circlecode", circle.getNameCircle());
                jsonObject.put("type", "joincircle");
            }

        } catch (Exception ex) {
            ex.getMessage();
        }
        return ApiHelper.doExecutePost(jsonObject);
    }

    /**
     * The caller supplies the whole body, including type and tokenid; nothing is added here.
     */
    public static String updateProfile(JSONObject jsonObject) throws Exception {
        return ApiHelper.doExecutePost(jsonObject);
    }

    /**
     * Unlike the methods above, any failure, network errors included, is caught here and null is
     * returned, so callers must treat null as failure.
     */
    public static String updateProfile(String name, String email, String photo) throws Exception {
        String res = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("tokenid", AppSession.getUserSession(ctx, AppSession.TOKEN_ID));
            jsonObject.put("type", "editprofile");
            jsonObject.put("fullname", name);
            jsonObject.put("password", email);
            jsonObject.put("photo", photo);
            res = ApiHelper.doExecutePost(jsonObject);
        } catch (Exception ex) {

        }
        return res;
    }

    /**
     * Returns null on any failure, in the same way as updateProfile.
     */
    public static String updatePrimary(String mobile) throws Exception {
        String res = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("tokenid", AppSession.getUserSession(ctx, AppSession.TOKEN_ID));
            jsonObject.put("type", "primary_alert");
            jsonObject.put("mobile", mobile);
            res = ApiHelper.doExecutePost(jsonObject);
        } catch (Exception ex) {

        }
        return res;
    }

    /**
     * The token comes from the caller, not from the session, and the offset is sent as given; any
     * failure yields null.
     */
    public static String getHistory(String offset, String token_id) throws Exception {
        String res = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("tokenid", token_id);
            jsonObject.put("type", "location");
            jsonObject.put("offset", offset);
            res = ApiHelper.doExecutePost(jsonObject);
        } catch (Exception ex) {

        }
        return res;
    }

    /**
     * Posts the caller's body unchanged; type and tokenid are the caller's job.
     */
    public static String authentication(JSONObject jsonObject) throws Exception {
        return ApiHelper.doExecutePost(jsonObject);
    }

    /**
     * Declares no exception and returns null on any failure. Latitude and longitude come from the
     * given UserLocation, and the GPS status reflects whether the static tracker can currently get
     * a location.
     */
    public static String sendCurrentLocation(UserLocation user) {
        String res = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("tokenid", AppSession.getUserSession(ctx, AppSession.TOKEN_ID));
            jsonObject.put("latitude", user.getLatitude());
            jsonObject.put("longitude", user.getLongitude());
            if (gpsTracker.canGetLocation()) {
                jsonObject.put("status", "GPS On");
            } else {
                jsonObject.put("status", "GPS Off");
            }
            // This is the raw receiver level rather than a percentage, unlike the check-in path.
            jsonObject.put("battery", level);
            jsonObject.put("type", "lat_long");
            res = ApiHelper.doExecutePost(jsonObject);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return res;
    }

    /**
     * Posts the caller's body unchanged.
     */
    public static String getMember(JSONObject object) throws Exception {
        return ApiHelper.doExecutePost(object);
    }

    /**
     * There is no catch here, so a JSONException or a network failure reaches the caller.
     */
    public static String Userinfo() throws Exception {

        JSONObject jsonObject = new JSONObject();

        jsonObject.put("type", "userinfo");
        jsonObject.put("tokenid", AppSession.getUserSession(ctx, AppSession.TOKEN_ID));
        return ApiHelper.doExecutePost(jsonObject);

    }

    /**
     * The value passed in is sent as the "share" field without checking.
     */
    public static String setLocationOff(String on) throws Exception {

        JSONObject jsonObject = new JSONObject();

        jsonObject.put("type", "location_sharing");
        jsonObject.put("share", on);
        jsonObject.put("tokenid", AppSession.getUserSession(ctx, AppSession.TOKEN_ID));
        return ApiHelper.doExecutePost(jsonObject);

    }


    /**
     * Reads the map keys "lat", "lng", "vicinity" and "place_name". With org.json, putting a null
     * value removes the key, so any missing entry is left out of the body rather than sent as
     * null.
     */
    public static String setCheckIn(HashMap<String, String> array) throws Exception {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "checkin");
            jsonObject.put("tokenid", AppSession.getUserSession(ctx, AppSession.TOKEN_ID));
            jsonObject.put("latitude", array.get("lat"));
            jsonObject.put("longitude", array.get("lng"));
            jsonObject.put("address", array.get("vicinity"));
            jsonObject.put("status", array.get("place_name"));
            // The percentage is cut to an int and sent as text. For example, a level of 67 on a
            // scale of 200 gives 33.5, which is sent as "33".
            jsonObject.put("battery", (int) getBatteryLevel() + "");
            System.out.println(getBatteryLevel());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ApiHelper.doExecutePost(jsonObject);
    }

    /**
     * The parameter is sent as the circle code.
     */
    public static String getChatList(String name) throws Exception {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "chat_list");
            jsonObject.put("tokenid", AppSession.getUserSession(ctx, AppSession.TOKEN_ID));
            jsonObject.put("circlecode", name);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ApiHelper.doExecutePost(jsonObject);
    }


    /**
     * The parameter is sent as the circle code of the circle to leave.
     */
    public static String leaveCircle(String name) throws Exception {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "leavecircle");
            jsonObject.put("tokenid", AppSession.getUserSession(ctx, AppSession.TOKEN_ID));
            jsonObject.put("circlecode", name);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ApiHelper.doExecutePost(jsonObject);
    }

    /**
     * The session token is included along with the email or mobile the user typed.
     */
    public static String forgotPassword(String email) throws Exception {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "forgotpassword");
            jsonObject.put("tokenid", AppSession.getUserSession(ctx, AppSession.TOKEN_ID));
            jsonObject.put("email_mobile", email);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ApiHelper.doExecutePost(jsonObject);
    }

    public static String getChatHistory(String circlecode, String memberid, String offset) throws Exception {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "chat_history");
            jsonObject.put("tokenid", AppSession.getUserSession(ctx, AppSession.TOKEN_ID));
            jsonObject.put("circlecode", circlecode);
            // A null member id means the group conversation, so the backend receives "group_chat"
            // in its place.
            if (memberid == null) {
                jsonObject.put("memberid", "group_chat");

            } else {
                jsonObject.put("memberid", memberid);
            }

            jsonObject.put("offset", offset);
        } catch (Exception ex) {

        }
        return ApiHelper.doExecutePost(jsonObject);
    }

    public static String sendMessage(String circlecode, String memberid, String message) throws Exception {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "chat");
            jsonObject.put("tokenid", AppSession.getUserSession(ctx, AppSession.TOKEN_ID));
            jsonObject.put("circlecode", circlecode);

            // The same null-to-"group_chat" mapping as getChatHistory, so group messages and
            // history use the same id.
            if (memberid == null) {
                jsonObject.put("memberid", "group_chat");

            } else {
                jsonObject.put("memberid", memberid);
            }
            jsonObject.put("message", message);
        } catch (Exception ex) {

        }
        return ApiHelper.doExecutePost(jsonObject);
    }


    /**
     * Adds a mobile number and name to the alert list; JSON errors are only printed and the
     * request still goes out.
     */
    public static String setAlertNo(String mobile, String name) throws Exception {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "add_alert");
            jsonObject.put("tokenid", AppSession.getUserSession(ctx, AppSession.TOKEN_ID));
            jsonObject.put("mobile", mobile);
            jsonObject.put("name", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ApiHelper.doExecutePost(jsonObject);
    }

    public static String getAlertNo() throws Exception {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "get_alert_list");
            jsonObject.put("tokenid", AppSession.getUserSession(ctx, AppSession.TOKEN_ID));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ApiHelper.doExecutePost(jsonObject);
    }

    /**
     * The entry to delete is picked out by its mobile number alone.
     */
    public static String deleteAlertNo(String mobile) throws Exception {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "delete_alert");
            jsonObject.put("tokenid", AppSession.getUserSession(ctx, AppSession.TOKEN_ID));
            jsonObject.put("mobile", mobile);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ApiHelper.doExecutePost(jsonObject);
    }

    /**
     * An inner class that writes the outer static level on each battery broadcast; a missing extra
     * sets it to 0.
     */
    private class BatteryBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        }
    }


    /**
     * Passing a null receiver only fetches the last sticky battery intent without registering
     * anything. The percentage is level divided by scale times 100, so a level of 150 on a scale
     * of 200 gives 75.0.
     */
    public static float getBatteryLevel() {
        Intent batteryIntent = ctx.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Fall back to 50% when the battery state is unknown
        if (level == -1 || scale == -1) {
            return 50.0f;
        }
        return ((float) level / (float) scale) * 100.0f;

    }
}
