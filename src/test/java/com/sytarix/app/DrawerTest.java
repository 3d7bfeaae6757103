/*
 * Checks each drawer item of NavigationActivity against the backend: location history paging and
 * sharing, settings with leaving a circle and logging out, help, profile editing with a simulated
 * camera, points and pins, referral history, share, rate, and back on the home. Tests log a user
 * in, wait in home until the session's TOTALPIN is set, then open a screen through
 * onNavigationItemSelected. select idles the looper so the first requests can finish, while open
 * only runs the fragment transaction so a test can act while a request is still out. started
 * drains started intents to find one, and withText searches a view tree.
 */
package com.sytarix.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.sytarix.app.Fragments.HelpFragment;
import com.sytarix.app.Fragments.MapFragment;
import com.sytarix.app.Fragments.SharingHistory;
import com.sytarix.app.Helpers.LocationSendingService;
import com.sytarix.app.Model.Circle;
import com.sytarix.app.Model.Member;
import com.sytarix.app.Utils.AppSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DrawerTest extends AppTestBase {

    NavigationActivity home() {
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        // A non-empty TOTALPIN shows the home's load has come back from the backend.
        waitFor(() -> !session(AppSession.TOTALPIN).equals(""));
        return activity;
    }

    /** Picks the drawer item as the user does and returns the screen it opened. */
    static Fragment select(NavigationActivity activity, int id) {
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(id));
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    /** Opens the drawer item's screen at once, while its first request is still out. */
    static Fragment open(NavigationActivity activity, int id) {
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(id));
        // Runs the replace at once without idling the looper, so results posted back to the main
        // thread have not run yet.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    String session(String key) {
        return AppSession.getUserSession(app(), key);
    }

    static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The next started activity with this action or class (the home may open the create-circle screen first). */
    static Intent started(Activity activity, String what) {
        // Each call removes the intent it reads, so skipped intents are gone for later calls; null
        // when none matches.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // && binds tighter than ||, so either a matching action or a component with that class
            // name matches.
            if (what.equals(i.getAction()) || i.getComponent() != null && what.equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    static View withText(View view, String text) {
        // Searches depth first, a view before its children, and returns the first view whose text
        // equals the given text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The loop does not run for a view that is not a ViewGroup.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void locationHistoryPagesOnWithTheBackendsOffset() throws Exception {
        String token = logIn("hana");
        // Twelve reports with latitudes 1 to 12 and one checkin make thirteen entries, newest
        // first: Park, then 12, 2 down to 1, 2.
        for (int i = 1; i <= 12; i++) {
            post("type", "lat_long", "tokenid", token, "latitude", "" + i, "longitude", "2", "status", "GPS On", "battery", "50");
        }
        post("type", "checkin", "tokenid", token, "latitude", "3", "longitude", "4", "address", "", "status", "Park", "battery", "50");
        View view = select(home(), R.id.nav_location).getView();
        ListView list = view.findViewById(R.id.list_history);
        // The first page holds ten: Park and latitudes 12 down to 4.
        waitFor(() -> list.getCount() == 10);
        assertTrue(((String) list.getItemAtPosition(0)).startsWith("Park\n"));
        assertTrue(((String) list.getItemAtPosition(1)).startsWith("12, 2\n"));
        view.findViewById(R.id.bt_more).performClick();
        // More loads the remaining three, 3 down to 1, making 13.
        waitFor(() -> list.getCount() == 13);
        assertTrue(((String) list.getItemAtPosition(12)).startsWith("1, 2\n"));
        view.findViewById(R.id.bt_more).performClick();
        // The next page is empty and the list keeps its 13 rows.
        waitForToast("No more location history");
        assertEquals(13, list.getCount());
    }

    @Test
    public void sharingOffIsKeptHonouredAndARefusedSwitchGoesBack() throws Exception {
        String token = logIn("ivo");
        NavigationActivity activity = home();
        Switch sharing = select(activity, R.id.nav_location).getView().findViewById(R.id.sw_sharing);
        // The history load's toast marks the end of the screen's first requests, before the switch
        // is touched.
        waitForToast("No more location history");
        assertTrue(sharing.isChecked());
        sharing.performClick();
        // Turning sharing off is stored as LOCATION_STATUS "0".
        waitForToast("Location sharing off");
        assertEquals("0", session(AppSession.LOCATION_STATUS));
        post("type", "lat_long", "tokenid", token, "latitude", "1", "longitude", "2", "status", "GPS On", "battery", "50");
        // With sharing off the backend records no reported position, so the history stays empty.
        assertEquals(0, post("type", "location", "tokenid", token, "offset", "0").getJSONArray("history").length());

        // Reopening reads the stored "0", so the new switch starts off.
        Switch again = select(activity, R.id.nav_location).getView().findViewById(R.id.sw_sharing);
        assertFalse(again.isChecked());
        waitForToast("No more location history");
        // An unknown token makes the backend refuse the change.
        AppSession.createUserSession(app(), AppSession.TOKEN_ID, "nobody");
        again.performClick();
        waitForToast("Unknown user");
        // The refused switch goes back to off and the stored status stays "0".
        assertFalse(again.isChecked());
        assertEquals("0", session(AppSession.LOCATION_STATUS));
    }

    @Test
    public void settingsListTheCirclesAndLeaveOne() throws Exception {
        String token = logIn("jon");
        post("type", "newcircle", "tokenid", token, "circlename", "Family");
        post("type", "newcircle", "tokenid", token, "circlename", "Work");
        ListView list = select(home(), R.id.nav_setting).getView().findViewById(R.id.list_circles);
        assertEquals(2, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Family", ((TextView) row.findViewById(R.id.circle_name)).getText().toString());
        row.findViewById(R.id.bt_leave).performClick();
        // Leaving drops the list to the one remaining circle and the static spn_strings to three
        // entries.
        waitFor(() -> list.getCount() == 1 && NavigationActivity.spn_strings.size() == 3);
        assertEquals("Work", ((Circle) list.getItemAtPosition(0)).getNameCircle());
        // The backend confirms Work as the user's remaining circle.
        assertEquals("Work", post("type", "userinfo", "tokenid", token).getJSONArray("circles").getJSONObject(0).getString("name"));
    }

    @Test
    public void logOutClearsTheSessionStopsReportingAndOpensTheLauncher() throws Exception {
        logIn("kim");
        NavigationActivity activity = home();
        // Set by hand to show that logging out clears it.
        NavigationActivity.circleCode = "KIMS";
        select(activity, R.id.nav_setting).getView().findViewById(R.id.bt_logout).performClick();
        assertEquals("", session(AppSession.TOKEN_ID));
        assertEquals("", NavigationActivity.circleCode);
        // LocationSendingService is stopped, so position reporting ends.
        assertEquals(LocationSendingService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        // The home may have started other screens first, so started searches for the launcher.
        assertTrue(started(activity, RegisterActivity.class.getName()) != null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void helpShowsTheHelpPage() {
        // Built with no logIn and no home wait.
        Fragment help = select(Robolectric.buildActivity(NavigationActivity.class).setup().get(), R.id.nav_help);
        assertTrue(help instanceof HelpFragment);
        assertTrue(((TextView) help.getView().findViewById(R.id.help_text)).getText().toString().contains("circle"));
    }

    /** Plays the camera: writes the photo where the intent says (the provider's root is the cache) and returns. */
    void takePhoto(NavigationActivity activity, View view, byte[] photo, int result) throws Exception {
        view.findViewById(R.id.profile_image).performClick();
        // The profile image click starts the capture intent, whose output uri belongs to the app's
        // file provider.
        Intent camera = started(activity, MediaStore.ACTION_IMAGE_CAPTURE);
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.sytarix.app.fileprovider", output.getAuthority());
        // Written under the cache dir with the uri's last segment as its name, so the app finds
        // the file at that uri.
        try (OutputStream out = new FileOutputStream(new File(app().getCacheDir(), output.getLastPathSegment()))) {
            out.write(photo);
        }
        // Delivers the result code with no data, as a camera that writes to EXTRA_OUTPUT does.
        shadowOf(activity).receiveResult(camera, result, null);
    }

    @Test
    public void editProfileSavesNameAndPasswordAndOnlyATakenPhoto() throws Exception {
        logIn("lea");
        AppSession.createUserSession(app(), AppSession.USER_PASSWORD, "old");
        NavigationActivity activity = home();
        View view = select(activity, R.id.nav_edit_Profile).getView();
        EditText name = view.findViewById(R.id.et_name), password = view.findViewById(R.id.et_password);
        assertEquals("lea", name.getText().toString());
        assertEquals("old", password.getText().toString());
        // A cancelled capture leaves a file behind that must not be uploaded.
        takePhoto(activity, view, new byte[]{1, 2, 3}, Activity.RESULT_CANCELED);
        name.setText("");
        view.findViewById(R.id.bt_save).performClick();
        // An empty name is refused at once, before any request.
        assertEquals("Please enter your name", ShadowToast.getTextOfLatestToast());
        name.setText("Lea");
        view.findViewById(R.id.bt_save).performClick();
        waitForToast("Profile updated");
        // The photo goes out empty because the capture was cancelled.
        assertEquals("", backend.lastRequest().getString("photo"));
        assertEquals("", session(AppSession.PROFILE_IMAGE));

        byte[] photo = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        takePhoto(activity, view, photo, Activity.RESULT_OK);
        name.setText("Lea B");
        password.setText("secret");
        // Clears the earlier toast so the wait needs a new Profile updated.
        ShadowToast.reset();
        view.findViewById(R.id.bt_save).performClick();
        waitForToast("Profile updated");
        assertEquals("Lea B", session(AppSession.USER_NAME));
        assertEquals("secret", session(AppSession.USER_PASSWORD));
        // PROFILE_IMAGE now holds a URL from which the same bytes download.
        try (InputStream in = new URL(session(AppSession.PROFILE_IMAGE)).openStream()) {
            assertArrayEquals(photo, in.readAllBytes());
        }
    }

    @Test
    public void pointsShowAndOnlyAnAddedPinIsAccepted() throws Exception {
        logIn("ned");
        NavigationActivity activity = home();
        View view = select(activity, R.id.nav_purchase).getView();
        TextView total = view.findViewById(R.id.totle_amount);
        // A new user starts with 50 points.
        waitFor(() -> "50 pts".equals(total.getText().toString()));
        view.findViewById(R.id.earn_more).performClick();
        // An empty pin is refused at once.
        assertEquals("Please enter your pin", ShadowToast.getTextOfLatestToast());
        ((EditText) view.findViewById(R.id.pin)).setText("4242");
        view.findViewById(R.id.earn_more).performClick();
        // An unknown pin leaves the total at 50.
        waitForToast("Invalid pin");
        assertEquals("50 pts", total.getText().toString());
        // A 30 point pin makes 50 + 30 = 80.
        backend.addPin("4242", 30);
        view.findViewById(R.id.earn_more).performClick();
        waitForToast("Pin accepted");
        assertEquals("80 pts", total.getText().toString());
        // Points that come back after back has closed the screen are still kept.
        AppSession.createUserSession(app(), AppSession.TOTALPIN, "");
        // Opened without idling and closed by back while its points request is still out; settle
        // then lets that request finish.
        open(activity, R.id.nav_purchase);
        activity.onBackPressed();
        settle();
        // TOTALPIN was cleared above, so "80" shows the late reply was stored.
        assertEquals("80", session(AppSession.TOTALPIN));
    }

    @Test
    public void referralHistoryListsWhoSignedUpWithTheUsersToken() throws Exception {
        String token = logIn("ola");
        // pia signs up with refid "ref=" plus ola's token, so she is ola's referral; quin signs up
        // with none.
        post("type", "registration", "emailid", "pia@example.com", "mobile", "5550601", "refid", "ref=" + token);
        post("type", "otp", "emailid", "pia@example.com", "mobile", "5550601", "refid", "ref=" + token, "otp", backend.codeFor("5550601"), "gcmid", "");
        newUser("quin");
        SharingHistory history = (SharingHistory) open(home(), R.id.nav_history);
        ListView list = history.getView().findViewById(R.id.list_view_messages);
        // A refresh while the first load runs: the member is listed once, and no progress stays.
        history.setRefresh();
        settle();
        // pia alone, listed once; quin does not appear.
        assertEquals(1, list.getCount());
        assertEquals("pia", ((Member) list.getItemAtPosition(0)).getName());
        // No shown dialog is left showing.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void shareSendsTheStoreLinkWithTheTokenAsReferrer() throws Exception {
        String token = logIn("ria");
        NavigationActivity activity = home();
        select(activity, R.id.nav_share);
        // The share action wraps a SEND intent in a chooser; its text ends with the store query
        // naming the app and ria's token as referrer.
        Intent send = started(activity, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=com.sytarix.app&referrer=" + token));
    }

    @Test
    public void rateShowsTheRatingDialog() throws Exception {
        logIn("sam");
        select(home(), R.id.nav_rate);
        // The latest alert dialog is the rating prompt.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Rate this app", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void backOnAnEmptyStackAsksToExitNoReopensHomeOkFinishes() throws Exception {
        logIn("tia");
        NavigationActivity activity = home();
        // With nothing on the back stack, back asks before exiting.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No closes the dialog and leaves the map in the container, with the activity not
        // finishing.
        withText(dialog.getWindow().getDecorView(), activity.getString(android.R.string.no)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof MapFragment);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        // OK finishes the activity.
        withText(dialog.getWindow().getDecorView(), activity.getString(android.R.string.ok)).performClick();
        assertTrue(activity.isFinishing());
    }
}
