/*
 * Tests the Help Alert screen of NavigationActivity against the backend that post reaches. open
 * seeds alert contacts at the backend, feeds a location, picks the drawer item and waits until the
 * list holds one row per name and number pair. row, text and icon read freshly built adapter rows,
 * and saved reads the backend's stored list. press clicks a button in the latest dialog by its
 * text, and reload waits for the adapter to be replaced. The Sms shadow collects every message in
 * a static list that clearSms empties before each test.
 */
package com.sytarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.design.widget.NavigationView;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Registers the Sms shadow, so every SmsManager.sendTextMessage call in these tests lands in
 * Sms.sent instead of the platform.
 */
@Config(shadows = HelpAlertTest.Sms.class)
public class HelpAlertTest extends AppTestBase {
    /**
     * Expected message text. The leading space is the separator Sms puts between number and text,
     * and the coordinates are the ones open passes to giveLocation.
     */
    static final String LINK = " To have alert  from this location  http://maps.google.com/?q=12.5,77.25";
    /**
     * Token returned by logIn in open; saved uses it to read the same user's alert list back.
     */
    String token;
    NavigationActivity activity;
    ListView list;

    /** Records every SMS, not only the last. */
    @Implements(SmsManager.class)
    public static class Sms extends ShadowSmsManager {
        /**
         * Static, so it outlives both the shadow instance and the test; clearSms must empty it
         * before each test.
         */
        static final List<String> sent = new ArrayList<>();

        @Implementation
        @Override
        protected void sendTextMessage(String to, String center, String text, PendingIntent s, PendingIntent d) {
            // Each entry has the form "number text", e.g. "5551 To have alert ...", which is what
            // the sending tests compare against.
            sent.add(to + " " + text);
        }
    }

    /** The phone's contacts: every picked phone row is Ann's 5551. */
    public static class Contacts extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Ignores the URI, projection and selection and always returns one Ann/5551 row, so any
         * picked phone URI resolves to that contact.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {Phone.DISPLAY_NAME, Phone.NUMBER});
            c.addRow(new Object[] {"Ann", "5551"});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void clearSms() {
        // Without this, messages sent in an earlier test would still be in the static list and
        // break the isEmpty checks.
        Sms.sent.clear();
    }

    /** Saves the contacts (name, mobile pairs) at the backend, then opens Help Alert from the drawer. */
    void open(String... contacts) throws Exception {
        token = logIn("alert");
        // Arguments are read in pairs, e.g. ("Ann", "5551", "Bob", "5552") posts two add_alert
        // requests; an odd count would index past the end of the array.
        for (int i = 0; i < contacts.length; i += 2) {
            post("type", "add_alert", "tokenid", token, "name", contacts[i], "mobile", contacts[i + 1]);
        }
        giveLocation(12.5, 77.25);
        activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_help_alert));
        // The condition assigns the list field as a side effect. It needs contacts.length / 2
        // rows, so open() with no arguments waits for an empty adapter.
        waitFor(() -> (list = activity.findViewById(R.id.listView)) != null && list.getAdapter() != null
                && list.getAdapter().getCount() == contacts.length / 2);
    }

    View row(int i) {
        // Passing a null convertView builds a new row every call, so each read shows the adapter's
        // current data.
        return list.getAdapter().getView(i, null, list);
    }

    String text(int i) {
        View row = row(i);
        return ((TextView) row.findViewById(R.id.titleName)).getText() + " " + ((TextView) row.findViewById(R.id.snippet)).getText();
    }

    int icon(int i) {
        // Returns the drawable's source resource id, so rows can be compared with
        // R.drawable.check_active and check_notactive.
        return shadowOf(((ImageView) row(i).findViewById(R.id.smooth)).getDrawable()).getCreatedFromResId();
    }

    String saved() throws Exception {
        // Builds "mobile:primary" pairs in backend order, e.g. "5551:0 5552:1".
        JSONArray a = post("type", "get_alert_list", "tokenid", token).getJSONArray("alert_list");
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < a.length(); i++) {
            s.append(a.getJSONObject(i).getString("mobile")).append(':').append(a.getJSONObject(i).getString("primary")).append(' ');
        }
        return s.toString().trim();
    }

    void press(String button) {
        ArrayList<View> found = new ArrayList<>();
        // Searches only the latest dialog; get(0) throws if no view there carries the text.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    void reload(Runnable action) {
        // The wait only ends if the screen installs a new adapter object. Changing the data inside
        // the same adapter would never satisfy the condition.
        Object before = list.getAdapter();
        action.run();
        waitFor(() -> list.getAdapter() != before);
    }

    static void wait(int seconds) {
        // Moves the main looper's clock forward, so delayed posts such as countdown ticks run
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Opens the countdown from the sheet the Fab opens. */
    Dialog startSending() {
        activity.findViewById(R.id.fab).performClick();
        // Lets delayed main-looper work run before the sheet's visibility is checked.
        wait(1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab_sheet).getVisibility());
        activity.findViewById(R.id.rl_second).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theListShowsTheSavedContactsWithThePrimaryMarked() throws Exception {
        open("Ann", "5551", "Bob", "5552");
        assertEquals("Ann 5551", text(0));
        assertEquals("Bob 5552", text(1));
        assertEquals(R.drawable.check_notactive, icon(0));
        assertEquals(R.drawable.check_active, icon(1));
    }

    @Test
    public void aPickedContactIsAddedOnceAndTheListReloads() throws Exception {
        // Registers Contacts under the contacts authority, so the screen's resolver query for the
        // picked phone URI reaches it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        open();
        activity.findViewById(R.id.rl_one).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(Phone.CONTENT_URI, pick.intent.getData());
        // The id 7 is never read, because Contacts answers every query with Ann/5551.
        Intent picked = new Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, "7"));
        reload(() -> shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked));
        assertEquals("Contact added", ShadowToast.getTextOfLatestToast());
        assertEquals("Ann 5551", text(0));
        // The only saved contact is stored with primary 1.
        assertEquals("5551:1", saved());

        activity.findViewById(R.id.rl_one).performClick();
        // Picking the same number again brings a toast but no new row. The test waits for the
        // toast rather than for a reload.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        waitFor(() -> "Contact already added".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void theRowIconMakesThatContactTheOnlyPrimary() throws Exception {
        open("Ann", "5551", "Bob", "5552");
        reload(() -> row(1).findViewById(R.id.smooth).performClick());
        assertEquals("5551:0 5552:1", saved());
        assertEquals(R.drawable.check_active, icon(0));
        assertEquals(R.drawable.check_notactive, icon(1));
    }

    @Test
    public void aRowIsDeletedOnlyAfterConfirming() throws Exception {
        open("Ann", "5551", "Bob", "5552");
        // A tap on the row asks for confirmation, and answering no leaves both rows.
        row(0).findViewById(R.id.rl).performClick();
        press(activity.getString(android.R.string.no));
        assertEquals(2, list.getAdapter().getCount());
        row(0).findViewById(R.id.rl).performClick();
        reload(() -> press(activity.getString(android.R.string.ok)));
        assertEquals("Bob 5552", text(0));
        // Only Bob remains at the backend, stored with primary 0.
        assertEquals("5552:0", saved());
    }

    @Test
    public void after10SecondsEveryContactGetsTheLinkAndThePrimaryIsCalledOncePermitted() throws Exception {
        open("Ann", "5551", "Bob", "5552");
        Dialog countdown = startSending();
        // At nine seconds the countdown is still showing and no permission has been asked for; one
        // more second closes it and triggers the request.
        wait(9);
        assertTrue(countdown.isShowing());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        wait(1);
        assertFalse(countdown.isShowing());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // SMS comes first and calls second, so grant results below are read in that order.
        assertEquals(List.of(Manifest.permission.SEND_SMS, Manifest.permission.CALL_PHONE), List.of(request.requestedPermissions));
        assertTrue(Sms.sent.isEmpty());

        // Empties the started-activity queue, so the next started activity can only be the call.
        shadowOf(activity).clearNextStartedActivities();
        // Both results are 0, PackageManager.PERMISSION_GRANTED: every contact is sent the link
        // and 5551 is dialled exactly once.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {0, 0});
        assertEquals(List.of("5551" + LINK, "5552" + LINK), Sms.sent);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5551", call.getDataString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void cancellingOrADeniedPermissionSendsOrCallsNothing() throws Exception {
        open("Ann", "5551");
        Dialog countdown = startSending();
        wait(3);
        // Cancelling after three seconds, then letting ten more pass, shows that no permission
        // request is ever made.
        countdown.findViewById(R.id.cancel).performClick();
        wait(10);
        assertFalse(countdown.isShowing());
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // The second row alone starts a new countdown here, without the Fab.
        activity.findViewById(R.id.rl_second).performClick();
        wait(10);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity).clearNextStartedActivities();
        // -1 is PackageManager.PERMISSION_DENIED for both, so nothing is sent and nothing is
        // started.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {-1, -1});
        assertTrue(Sms.sent.isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // SMS allowed but calls denied: the primary gets the SMS and no call.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {0, -1});
        assertEquals(List.of("5551" + LINK), Sms.sent);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
