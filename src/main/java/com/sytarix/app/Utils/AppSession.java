/*
 * Stores string values by key in the private SharedPreferences file "user_info", and can read,
 * remove or wipe them. Each method reopens that file from the given Context and writes with
 * commit, which is synchronous, so a value written is readable by the next call.
 */
package com.sytarix.app.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSession {

    /**
     * These fields are the key names callers pass to the methods below. Renaming one leaves values
     * already stored under the old name unreachable.
     */
    public static String TOKEN_ID="token_idd";
    public static String PROFILE_IMAGE="profile_image";
    public static String USER_MOBILE ="mobile_no";
    public static String USER_NAME="user_name";
    public static String USER_PASSWORD="password";
    public static String USER_EMAIL="user_email";
    public static String GCM_TOKEN="gcm_token";
    public static String REFERRER_CODE="referrer_code";
    public static String LOCATION_STATUS="location_status";
    public static String TOTALPIN="total_pin";
    public static String FIFO_REFERRER="fifo_referrer";

   static SharedPreferences sharedPreferences;
   static SharedPreferences.Editor editor;

    public static void createUserSession(Context ctx,String Key,String value){
        sharedPreferences= ctx.getSharedPreferences("user_info",ctx.MODE_PRIVATE);
        editor=sharedPreferences.edit();
        editor.putString(Key,value);
        editor.commit();

    }
    public static String getUserSession(Context ctx,String key){
        sharedPreferences=ctx.getSharedPreferences("user_info",ctx.MODE_PRIVATE);
        // A key that was never written, or was removed, reads back as an empty string rather than
        // null.
        return  sharedPreferences.getString(key,"");

    }
    public static void deleteSession(Context ctx,String key){
        sharedPreferences=ctx.getSharedPreferences("user_info",ctx.MODE_PRIVATE);
        sharedPreferences.edit().remove(key).commit();
    }
    public static void clearSession(Context ctx){
        sharedPreferences=ctx.getSharedPreferences("user_info",ctx.MODE_PRIVATE);
        sharedPreferences.edit().clear().commit();
    }
}
