/*
 * Tests install-referrer handling, sign-up with a referrer, FIFO referral tasks, forgot password,
 * the contact detail screen, country search and ApiModel's plain calls. installReferrer broadcasts
 * the referrer and idles the main looper so the receiver's work is done before assertions. session
 * reads AppSession values, and roles picks the SearchMe weekly-task roles for one login id from
 * the backend's records. FakeContacts stands in for the contacts provider where it is registered.
 */
package com.sytarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytarix.app.Model.Country;
import com.sytarix.app.Networking.ApiModel;
import com.sytarix.app.Utils.AppSession;
import com.sytarix.app.adapters.SearchableAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ReferrerAndMoreTest extends AppTestBase {

    void installReferrer(String referrer) {
        app().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        // Idles so any work the receiver posts to the main looper finishes before the test reads
        // the session.
        shadowOf(Looper.getMainLooper()).idle();
    }

    String session(String key) {
        return AppSession.getUserSession(app(), key);
    }

    static List<String> roles(String loginid) {
        List<String> roles = new ArrayList<>();
        for (Map<String, String> task : backend.weeklyTasks()) {
            // Keeps only SearchMe weekly_task entries for this login id; their roles, such as
            // "download" and "click", are the events under test.
            if (loginid.equals(task.get("loginid")) && "SearchMe".equals(task.get("taskName")) && "weekly_task".equals(task.get("type"))) {
                roles.add(task.get("role"));
            }
        }
        return roles;
    }

    @Test
    public void aReferrerIsSentAtSignUpAndCountsForTheReferringUser() throws Exception {
        String referrer = newUser("rita");
        // The broadcast value is wrapped in quotes, yet the session holds "ref=" plus the code
        // without them.
        installReferrer("\"ref=" + referrer + "\"");
        assertEquals("ref=" + referrer, session(AppSession.REFERRER_CODE));

        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_email)).setText("ron@example.com");
        ((EditText) activity.findViewById(R.id.et_mobile)).setText("5550101");
        activity.findViewById(R.id.bt_submit).performClick();
        EditText code = activity.findViewById(R.id.et_code);
        waitFor(() -> code.getVisibility() == View.VISIBLE);
        // Enters the verification code the backend issued for this mobile number.
        code.setText(backend.codeFor("5550101"));
        activity.findViewById(R.id.bt_submit).performClick();
        // A stored token means sign-up has completed.
        waitFor(() -> !session(AppSession.TOKEN_ID).equals(""));

        // The new account is listed among the referring user's referrals.
        JSONArray members = post("type", "my_referrals", "tokenid", referrer).getJSONArray("members");
        assertEquals(1, members.length());
        assertEquals("ron", members.getJSONObject(0).getString("fullname"));
    }

    @Test
    public void aReferrerWithoutParametersClearsTheStoredCode() {
        AppSession.createUserSession(app(), AppSession.REFERRER_CODE, "ref=abc");
        // "abc" carries no parameters, so the stored "ref=abc" is replaced by an empty value.
        installReferrer("abc");
        assertEquals("", session(AppSession.REFERRER_CODE));
        // Neither a missing referrer nor an empty FIFO name stops the receiver.
        app().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
        AppSession.createUserSession(app(), AppSession.FIFO_REFERRER, "fay");
        // An empty fifoun value clears the stored FIFO name.
        installReferrer("utm_source=FIFO&fifoun=");
        assertEquals("", session(AppSession.FIFO_REFERRER));
    }

    @Test
    public void aFifoReferrerPostsTheDownloadAndEachHomeTheClick() throws Exception {
        installReferrer("utm_source=FIFO&fifoun=fay");
        // A FIFO referrer stores only the name and leaves REFERRER_CODE empty; the download task
        // is posted at once.
        assertEquals("fay", session(AppSession.FIFO_REFERRER));
        assertEquals("", session(AppSession.REFERRER_CODE));
        waitFor(() -> roles("fay").contains("download"));

        logIn("fay2");
        Robolectric.buildActivity(NavigationActivity.class).setup();
        // Opening home posts the click task, which makes exactly two tasks for fay.
        waitFor(() -> roles("fay").contains("click"));
        assertEquals(2, roles("fay").size());
    }

    @Test
    public void forgotPasswordPopsForAKnownUserAndStaysForAnUnknownOne() throws Exception {
        newUser("fred");
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        activity.findViewById(R.id.tv_forgot).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fragments = activity.getSupportFragmentManager();
        // Forgot password pushes one fragment onto the back stack.
        assertEquals(1, fragments.getBackStackEntryCount());
        View form = fragments.findFragmentById(android.R.id.content).getView();
        EditText field = form.findViewById(R.id.et_email);
        // A tap on the screen stops there, and reaches no hidden sign-up form beneath.
        assertTrue(form.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));

        form.findViewById(R.id.bt_submit).performClick();
        // An empty submit toasts and sends no request. An unknown email keeps the fragment, and a
        // known one pops it.
        assertEquals("Please enter  required fields", ShadowToast.getTextOfLatestToast());
        field.setText("nobody@example.com");
        form.findViewById(R.id.bt_submit).performClick();
        waitFor(() -> "No account found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, fragments.getBackStackEntryCount());

        field.setText("fred@example.com");
        form.findViewById(R.id.bt_submit).performClick();
        waitFor(() -> fragments.getBackStackEntryCount() == 0);
        assertEquals("Password sent to your registered email", ShadowToast.getTextOfLatestToast());
    }

    /** The contacts provider: contact id, name, number. */
    public static class FakeContacts extends ContentProvider {
        /**
         * Contact 1 has two numbers and contact 2 has one, so the detail screen must keep only
         * contact 1's numbers.
         */
        static final String[][] ROWS = {{"1", "Ann Lee", "555-1"}, {"2", "Bob", "555-9"}, {"1", "Ann Lee", "555-2"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Phone queries go to a "data" path and carry the contact id in the selection args;
            // contact queries carry it as the URI's last segment.
            boolean phones = uri.getPathSegments().get(0).equals("data");
            String id = phones ? args[0] : uri.getLastPathSegment();
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : ROWS) {
                // Phone queries get every matching row, e.g. 555-1 and 555-2 for id 1, while a
                // contact query gets only the first match, so the name appears once.
                if (row[0].equals(id) && (phones || cursor.getCount() == 0)) {
                    // Values are set by column name, and MatrixCursor skips any column the
                    // projection did not ask for.
                    cursor.newRow().add("_id", row[0]).add("contact_id", row[0]).add("display_name", row[1]).add("data1", row[2]);
                }
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void contactDetailShowsTheContactsNameAndOnlyItsNumbers() {
        Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
        Intent intent = new Intent(app(), ContactDetailActivity.class)
                .setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 1));
        ContactDetailActivity activity = Robolectric.buildActivity(ContactDetailActivity.class, intent).setup().get();
        assertEquals("Ann Lee", ((TextView) activity.findViewById(R.id.contact_name)).getText().toString());
        // Contact 1's two numbers are shown one per line; Bob's number is left out.
        assertEquals("555-1\n555-2", ((TextView) activity.findViewById(R.id.contact_numbers)).getText().toString());
    }

    @Test
    public void countriesFilterByNameAndFallBackToAllOnNoMatch() {
        ArrayList<Country> all = MyApp.getmInstance().getmCountriesMap();
        SearchableAdapter adapter = new SearchableAdapter(app(), all);
        assertEquals(all.size(), adapter.getCount());
        // Filtering runs asynchronously, so the count is awaited rather than read at once.
        adapter.getFilter().filter("IND");
        waitFor(() -> adapter.getCount() < all.size());
        int india = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            String name = ((Country) adapter.getItem(i)).getName();
            // Every remaining name contains "ind" in any case.
            assertTrue(name, name.toLowerCase().contains("ind"));
            india = name.equals("India") ? i : india;
        }
        View row = adapter.getView(india, null, null);
        assertEquals("India", ((TextView) row.findViewById(R.id.country_name)).getText().toString());
        assertEquals("91", ((TextView) row.findViewById(R.id.country_code)).getText().toString());
        assertEquals(R.drawable.flag, shadowOf(((ImageView) row.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
        // MyApp's selected list mirrors the filtered result.
        assertEquals(adapter.getCount(), MyApp.getmInstance().getMselectedList().size());
        // A broader search brings back what the narrower one left out.
        int matches = adapter.getCount();
        adapter.getFilter().filter("IN");
        waitFor(() -> adapter.getCount() > matches);

        // A filter with no match brings back the full list and empties the selected list.
        adapter.getFilter().filter("zzz");
        waitFor(() -> adapter.getCount() == all.size());
        assertTrue(MyApp.getmInstance().getMselectedList().isEmpty());
    }

    @Test
    public void apiModelsOtherCallsPostTheirObjectAsGiven() throws Exception {
        String token = newUser("gil");
        JSONObject profile = new JSONObject().put("type", "editprofile").put("tokenid", token).put("fullname", "Gil B");
        // ApiModel posts the given object unchanged, as the backend's last request shows.
        assertEquals("Gil B", new JSONObject(ApiModel.updateProfile(profile)).getString("fullname"));
        assertEquals(profile.toString(), backend.lastRequest().toString());
        JSONObject info = new JSONObject().put("type", "userinfo").put("tokenid", token);
        assertEquals("gil@example.com", new JSONObject(ApiModel.authentication(info)).getString("emailid"));
        assertEquals(info.toString(), backend.lastRequest().toString());
        JSONObject points = new JSONObject().put("type", "points").put("tokenid", token);
        // A new user's points come back as "50".
        assertEquals("50", new JSONObject(ApiModel.getMember(points)).getString("points"));
        assertEquals(points.toString(), backend.lastRequest().toString());
    }
}
