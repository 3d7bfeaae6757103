/*
 * Tests NavigationActivity's home screen against the backend that post reaches. It covers the
 * circle spinner, the member list and drawer, failed loads and refresh, creating and joining
 * circles, sharing invites, activating members, check-in, the location service and missing
 * location providers. Static helpers create and join circles through post, and home() builds the
 * activity and waits for member rows. card and text read fresh row views. Each test starts from an
 * empty NavigationActivity.circleCode, which is static.
 */
package com.sytarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sytarix.app.Helpers.LocationSendingService;
import com.sytarix.app.Model.Circle;
import com.sytarix.app.Model.Member;
import com.sytarix.app.Networking.ApiHelper;
import com.sytarix.app.Utils.AppUtility;
import com.sytarix.app.Utils.MemberActivateDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTestBase {

    @Before
    public void noCircleChosen() {
        // circleCode is static, so a circle chosen in an earlier test would otherwise preselect a
        // circle here.
        NavigationActivity.circleCode = "";
    }

    static String circle(String token, String name) throws Exception {
        // Returns the new circle's invite code, which the other helpers take as the circle key.
        return post("type", "newcircle", "tokenid", token, "circlename", name).getString("circlecode");
    }

    static void join(String token, String code) throws Exception {
        post("type", "joincircle", "tokenid", token, "circlecode", code);
    }

    /** Member i of the circle as the backend gives it to token. */
    static JSONObject member(String token, String code, int i) {
        try {
            return post("type", "circle_members", "tokenid", token, "circlecode", code).getJSONArray("members").getJSONObject(i);
        } catch (Exception e) {
            // Wraps checked exceptions so member can be called inside waitFor lambdas.
            throw new AssertionError(e);
        }
    }

    static NavigationActivity home() {
        NavigationActivity a = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        // The member list holds two rows beyond the members (one member gives 3, two give 4, four
        // give 6). More than two rows therefore means at least one member has loaded.
        waitFor(() -> list(a).getCount() > 2);
        return a;
    }

    static ListView list(Activity a) {
        return a.findViewById(R.id.list_members);
    }

    static String card(Activity a, int row, int id) {
        // A null convertView gives a freshly bound row for the given position.
        return text(list(a).getAdapter().getView(row, null, list(a)).findViewById(id));
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean toast(String text) {
        return ShadowToast.showedToast(text);
    }

    void battery(int level) {
        // The scale is 100, so the level is a percent directly: battery(80) is later read back as
        // "80" and battery(77) shows as "77%".
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    @Test
    public void homeShowsCirclesMembersAndUnreadAndSwitchesCircle() throws Exception {
        String ann = logIn("ann");
        String family = circle(ann, "Family"), work = circle(ann, "Work");
        join(newUser("bob"), family);
        // Stores two entries ending in the Family code; the drawer's Message item is expected to
        // show the count 2 for that circle.
        AppUtility.saveArray(app(), new ArrayList<>(Arrays.asList("x:" + family, "y:" + family)));
        NavigationActivity a = home();
        Spinner spinner = a.findViewById(R.id.spinner_nav);
        // Two circles plus two action rows. The last row, index 3, is "Enter an Invite Code", and
        // in a new user's empty spinner row 0 is "Create a New Circle".
        assertEquals(4, spinner.getCount());
        assertEquals("Work", text(spinner.getAdapter().getView(1, null, spinner)));
        // The selected view is drawn in white, while the drop-down rows use another colour.
        assertEquals(Color.WHITE, ((TextView) spinner.getSelectedView()).getCurrentTextColor());
        TextView row = (TextView) spinner.getAdapter().getDropDownView(3, null, spinner);
        assertEquals("Enter an Invite Code", text(row));
        assertTrue(row.getCurrentTextColor() != Color.WHITE);
        NavigationView nav = a.findViewById(R.id.nav_view);
        View header = nav.getHeaderView(0).findViewById(R.id.code);
        assertEquals("Invite Code : " + family, text(header));
        assertEquals("Message     2", nav.getMenu().findItem(R.id.nav_message).getTitle().toString());
        assertEquals(4, list(a).getCount());
        assertEquals("ann", card(a, 0, R.id.textView));
        // Bob has never reported a location or battery, so his card shows "GPS Off" and "0%".
        assertEquals("GPS Off", card(a, 1, R.id.status));
        assertEquals("0%", card(a, 1, R.id.textfield));

        // Picking Work reloads the list to three rows for its single member and updates both the
        // header code and the static circleCode.
        spinner.setSelection(1);
        waitFor(() -> list(a).getCount() == 3);
        assertEquals("Invite Code : " + work, text(header));
        assertEquals(work, NavigationActivity.circleCode);
    }

    @Test
    public void aFailedLoadShowsTheRefreshViewWhoseTapReloads() throws Exception {
        String code = circle(logIn("cat"), "Home");
        NavigationActivity a = home();
        // Reads the private static base URL by reflection and keeps it, so the finally block can
        // restore it for later steps and tests.
        Field url = ApiHelper.class.getDeclaredField("URL_PATH");
        url.setAccessible(true);
        Object real = url.get(null);
        // A closed loopback port makes the member load fail as a lost network would.
        url.set(null, "http://127.0.0.1:1/");
        View refresh = a.findViewById(R.id.refresh);
        try {
            a.onRefresh();
            waitFor(() -> refresh.getVisibility() == View.VISIBLE);
            // A home whose user info fails to load closes its progress dialog too.
            Robolectric.buildActivity(NavigationActivity.class).setup();
            settle();
            assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        } finally {
            url.set(null, real);
        }
        // With the URL restored, tapping the refresh view reloads. Cy's join makes four rows, and
        // the refresh view is hidden again.
        join(newUser("cy"), code);
        refresh.performClick();
        waitFor(() -> list(a).getCount() == 4);
        assertEquals(View.GONE, refresh.getVisibility());
    }

    @Test
    public void createACircleWithAPickedColourReloadsTheCircles() throws Exception {
        // A new user has no circle: row 0, "Create a New Circle", opens the create screen.
        logIn("dan");
        NavigationActivity a = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        Spinner spinner = a.findViewById(R.id.spinner_nav);
        // A user with no circle is sent straight to the create screen, started for result.
        waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CreateCircleActivtity.class.getName(), started.getComponent().getClassName());

        CreateCircleActivtity c = Robolectric.buildActivity(CreateCircleActivtity.class, started).setup().get();
        // Create with neither a typed name nor a picked colour gives a toast and makes no request.
        c.findViewById(R.id.bt_create).performClick();
        assertTrue(toast("Please enter or select circle"));
        c.findViewById(R.id.ch_chose).performClick();
        idle();
        // Picks the first entry of the picker, which later shows in the spinner as "Earth".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        c.findViewById(R.id.bt_create).performClick();
        waitFor(() -> toast("Circle created"));
        // The create screen finishes one second after the success toast, so the clock is advanced
        // that far.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(c.isFinishing());

        // Hands the create screen's result back to home; that result is what triggers the reload
        // of circles.
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, shadowOf(c).getResultIntent());
        // Three spinner rows (Earth plus the two action rows) and three list rows for the one
        // member.
        waitFor(() -> spinner.getCount() == 3 && list(a) != null && list(a).getCount() == 3);
        assertEquals("Earth", ((Circle) spinner.getItemAtPosition(0)).getNameCircle());
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void theTypedNameIsUsedWhenThePickerIsDismissed() throws Exception {
        String eve = logIn("eve");
        CreateCircleActivtity c = Robolectric.buildActivity(CreateCircleActivtity.class).setup().get();
        ((EditText) c.findViewById(R.id.circle_name)).setText("Neighbours");
        c.findViewById(R.id.ch_chose).performClick();
        idle();
        // The picker is dismissed without a choice, so the typed "Neighbours" is what gets
        // created, as the backend's userinfo confirms.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        c.findViewById(R.id.bt_create).performClick();
        waitFor(() -> toast("Circle created"));
        JSONObject info = post("type", "userinfo", "tokenid", eve);
        assertEquals("Neighbours", info.getJSONArray("circles").getJSONObject(0).getString("name"));
    }

    @Test
    public void joinACircleWithAnInviteCode() throws Exception {
        String fay = newUser("fay"), club = circle(fay, "Club");
        circle(logIn("gus"), "Mine");
        NavigationActivity a = home();
        Spinner spinner = a.findViewById(R.id.spinner_nav);
        // With one circle, index 2 is the last spinner row, "Enter an Invite Code", which opens
        // the join sheet.
        spinner.setSelection(2);
        View sheet = a.findViewById(R.id.join_sheet);
        waitFor(() -> sheet.getVisibility() == View.VISIBLE);
        EditText code = a.findViewById(R.id.et_code);
        a.findViewById(R.id.bt_join).performClick();
        assertTrue(toast("Please enter an invite code"));
        code.setText("NOCODE");
        a.findViewById(R.id.bt_join).performClick();
        waitFor(() -> toast("Invalid invite code"));
        // A rejected code leaves the sheet open for another try.
        assertEquals(View.VISIBLE, sheet.getVisibility());

        code.setText(club);
        a.findViewById(R.id.bt_join).performClick();
        waitFor(() -> spinner.getCount() == 4);
        assertEquals(View.GONE, sheet.getVisibility());
        // The joiner appears as member 1 of Fay's circle with location "Deactive".
        assertEquals("Deactive", member(fay, club, 1).getString("location"));
    }

    @Test
    public void theInviteCardShowsTheCodeAndSharesIt() throws Exception {
        String code = circle(logIn("hal"), "Team");
        NavigationActivity a = home();
        // With one member, row 1 is the invite card.
        list(a).getAdapter().getView(1, null, list(a)).findViewById(R.id.invite_rl).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        InviteMemberCodeActivity invite = Robolectric.buildActivity(InviteMemberCodeActivity.class, open).setup().get();
        assertEquals(code, text(invite.findViewById(R.id.invite_code)));
        invite.findViewById(R.id.bt_share).performClick();
        // Sharing starts a chooser, and the actual ACTION_SEND intent sits in its EXTRA_INTENT
        // extra.
        Intent send = shadowOf(invite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(code));
    }

    @Test
    public void activatingADeactiveMemberCostsPointsAndRefreshesUnlessShort() throws Exception {
        String ivy = logIn("ivy"), code = circle(ivy, "Gang");
        String jon = newUser("jon"), kay = newUser("kay");
        join(jon, code);
        join(kay, code);
        join(newUser("lee"), code);
        NavigationActivity a = home();
        // The user's own row, row 0, opens no activation dialog.
        list(a).performItemClick(null, 0, 0);
        assertFalse(ShadowDialog.getLatestDialog() instanceof MemberActivateDialog);
        list(a).performItemClick(null, 1, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("50 pts", text(dialog.findViewById(R.id.button2)));
        dialog.findViewById(R.id.btn_yes).performClick();
        waitFor(() -> toast("Member activated"));
        // After activation the list reloads and the activated member's location is empty.
        waitFor(() -> list(a).getCount() == 6 && ((Member) list(a).getAdapter().getItem(1)).getLocation().equals(""));

        // Kay is activated directly at the backend. The dialog for row 3 then quotes 30 pts and
        // the activation is refused; the same dialog closes and no new one replaces it.
        post("type", "activate", "tokenid", ivy, "memberid", kay, "circlecode", code);
        list(a).performItemClick(null, 3, 0);
        Dialog second = ShadowDialog.getLatestDialog();
        assertEquals("30 pts", text(second.findViewById(R.id.button2)));
        second.findViewById(R.id.btn_yes).performClick();
        waitFor(() -> toast("Insufficient points"));
        assertSame(second, ShadowDialog.getLatestDialog());
        assertFalse(second.isShowing());
    }

    @Test
    public void checkInFromTheToolbarPutsThePlaceOnTheCard() throws Exception {
        // Location and battery are set before home opens, so check-in and the stored member data
        // use 52.5, 13.4 and 80.
        giveLocation(52.5, 13.4);
        battery(80);
        String mo = logIn("mo"), code = circle(mo, "Trip");
        NavigationActivity a = home();
        a.findViewById(R.id.checkIn).performClick();
        // The check-in view appears only after the toolbar tap has been handled, so the test waits
        // for it.
        waitFor(() -> a.findViewById(R.id.bt_checkin) != null);
        assertEquals("You are at 52.5, 13.4", text(a.findViewById(R.id.position)));
        a.findViewById(R.id.bt_checkin).performClick();
        assertTrue(toast("Please enter the place name"));
        ((EditText) a.findViewById(R.id.place_name)).setText("Cafe");
        a.findViewById(R.id.bt_checkin).performClick();
        // Waits for the user's own card, row 0, to show the named place.
        waitFor(() -> list(a) != null && list(a).getCount() == 3 && card(a, 0, R.id.status).equals("At Cafe"));
        JSONObject me = member(mo, code, 0);
        assertEquals("52.5", me.getString("lat"));
        assertEquals("80", me.getString("battery"));
    }

    @Test
    public void theLocationServiceReportsPositionAndBatteryToTheCard() throws Exception {
        giveLocation(48.1, 11.6);
        String ned = logIn("ned"), code = circle(ned, "Pals");
        NavigationActivity a = home();
        // A location change after home opens updates the label and starts LocationSendingService.
        giveLocation(48.2, 11.7);
        idle();
        assertEquals("You are at 48.2, 11.7", text(a.findViewById(R.id.my_location)));
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(LocationSendingService.class.getName(), service.getComponent().getClassName());
        // A battery change and a boot broadcast each start the same service again.
        battery(77);
        idle();
        assertEquals(service.getComponent(), shadowOf(app()).getNextStartedService().getComponent());
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(service.getComponent(), shadowOf(app()).getNextStartedService().getComponent());

        // Runs the service with the captured intent, so its own Timer starts reporting.
        LocationSendingService sender = Robolectric.buildService(LocationSendingService.class, service).create().startCommand(0, 1).get();
        try {
            // The service posts from a java.util.Timer thread, which runs on real time rather than
            // the paused looper clock, so the test sleeps.
            Thread.sleep(9000);
            waitFor(() -> member(ned, code, 0).optString("lat").equals("48.2"));
        } finally {
            // The service never cancels its timer, which would go on posting during later tests.
            Field timer = LocationSendingService.class.getDeclaredField("timer");
            timer.setAccessible(true);
            ((Timer) timer.get(sender)).cancel();
        }
        // A refresh shows the battery and position the service sent: "77%" and "At 48.2, 11.7".
        a.onRefresh();
        waitFor(() -> card(a, 0, R.id.textfield).equals("77%"));
        assertEquals("At 48.2, 11.7", card(a, 0, R.id.status));
    }

    @Test
    public void noProviderOffersTheSettingsAndFailuresToast() throws Exception {
        circle(logIn("ola"), "Solo");
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // Both providers are off, so creating home raises the settings prompt.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        NavigationActivity a = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("GPS is not enabled. Do you want to go to settings menu?", shadowOf(alert).getMessage().toString());
        // The positive button opens the system location settings.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

        // Before giveLocation, getLocation toasts about permission. After it, with GPS switched
        // off again, the toast is about providers instead.
        a.getLocation();
        assertTrue(toast("Couldn't get location, because user didn't give permission!"));
        giveLocation(1, 1);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        a.getLocation();
        assertTrue(toast("Couldn't get location, because user didn't activate providers via settingsApi!"));
    }
}
