/*
 * Stores the unread chat list in a private preference file and helps decide whether and how to
 * notify a pushed message. The list is saved as a count under "size" plus one key per entry, from
 * "entry_0" onwards, and loadArray reads the same layout back. isApplicationSentToBackground
 * checks the importance of this app's process. sendMessagePush passes a message to
 * GCMPushReceiverService.sendLocalPush with the fields needed to reopen its conversation.
 */
package com.sytarix.app.Utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sytarix.app.Helpers.GCMPushReceiverService;
import com.sytarix.app.Model.ChatMessage;

import java.util.ArrayList;

/**
 * Keeps the unread chat entries ("memberid:circlecode") and helps with pushed messages.
 */
public class AppUtility {

    static SharedPreferences preferences(Context ctx) {
        return ctx.getSharedPreferences("unread_chat", Context.MODE_PRIVATE);
    }

    public static ArrayList<String> loadArray(Context ctx) {
        SharedPreferences sharedPreferences = preferences(ctx);
        ArrayList<String> strings = new ArrayList<>();
        // With no saved list, size is 0 and the result is empty; a missing entry key reads as "".
        int size = sharedPreferences.getInt("size", 0);
        for (int i = 0; i < size; i++) {
            strings.add(sharedPreferences.getString("entry_" + i, ""));
        }
        return strings;
    }

    public static void saveArray(Context ctx, ArrayList<String> strings) {
        // clear() first drops the keys of a longer old list: saving one entry after three removes
        // entry_1 and entry_2.
        SharedPreferences.Editor editor = preferences(ctx).edit().clear().putInt("size", strings.size());
        for (int i = 0; i < strings.size(); i++) {
            editor.putString("entry_" + i, strings.get(i));
        }
        // commit writes synchronously, so a loadArray straight afterwards sees the new list.
        editor.commit();
    }

    public static void clearAll(Context ctx) {
        preferences(ctx).edit().clear().commit();
    }

    /**
     * True when no screen of this app is in the foreground.
     */
    public static boolean isApplicationSentToBackground(Context ctx) {
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo process : activityManager.getRunningAppProcesses()) {
                if (process.processName.equals(ctx.getPackageName())) {
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // If there is no process list, or this app's process is not in it, the app counts as being
        // in the background.
        return true;
    }

    /**
     * Notifies a message whose conversation is not on screen; tapping it opens that conversation.
     */
    public static void sendMessagePush(Context ctx, ChatMessage chatMessage) {
        Bundle bundle = new Bundle();
        bundle.putString("circlecode", chatMessage.getCirclecode());
        bundle.putString("memberid", chatMessage.getMemberid());
        bundle.putString("msg", chatMessage.getMessage());
        bundle.putString("name", chatMessage.getFromName());
        bundle.putString("time", chatMessage.getTime());
        GCMPushReceiverService.sendLocalPush(ctx, chatMessage.getFromName(), chatMessage.getFromName(), chatMessage.getMessage(), bundle);
    }
}
