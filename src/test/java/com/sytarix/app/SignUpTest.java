/*
 * Drives the sign-up screens under Robolectric and checks what they store and which screen they
 * open next. The main path enters an email and mobile, waits for the code field, and types the
 * code that the test backend issued for that mobile. It then expects the session token to be
 * stored and to belong to that email. Other tests cover an empty field or wrong code, an existing
 * session skipping sign-up, and the password mask toggle.
 */
package com.sytarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sytarix.app.Utils.AppSession;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SignUpTest extends AppTestBase {

    /**
     * Builds and sets up the activity, fills both fields and clicks submit once, so the caller
     * receives the screen after the first, code-requesting submit.
     */
    RegisterActivity launcher(String email, String mobile) {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_email)).setText(email);
        ((EditText) activity.findViewById(R.id.et_mobile)).setText(mobile);
        activity.findViewById(R.id.bt_submit).performClick();
        return activity;
    }

    @Test
    public void signUpStoresTheTokenAndGoesOnToCreatePassword() throws Exception {
        RegisterActivity activity = launcher("ann@example.com", "5550001");
        View code = activity.findViewById(R.id.et_code);
        // The code field becomes visible only after the first submit is answered, so the test
        // polls instead of reading it at once.
        waitFor(() -> code.getVisibility() == View.VISIBLE);
        ((EditText) code).setText(backend.codeFor("5550001"));
        activity.findViewById(R.id.bt_submit).performClick();
        // peek leaves the started intent queued, so the getNextStartedActivity call in the
        // assertion below still finds it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(CreatePasswordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        String token = AppSession.getUserSession(app(), AppSession.TOKEN_ID);
        // Posting the stored token as a userinfo request proves it belongs to the account with the
        // email typed above.
        assertEquals("ann@example.com", post("type", "userinfo", "tokenid", token).getString("emailid"));
    }

    @Test
    public void aWrongCodeOrAnEmptyFieldStoresNoToken() {
        // The expected toast text contains two spaces and is compared exactly.
        launcher("", "5550002");
        assertEquals("Please enter  required fields", ShadowToast.getTextOfLatestToast());

        RegisterActivity activity = launcher("bob@example.com", "5550002");
        View code = activity.findViewById(R.id.et_code);
        waitFor(() -> code.getVisibility() == View.VISIBLE);
        // Submitting while the code field is still empty must give the same toast before any code
        // is checked.
        activity.findViewById(R.id.bt_submit).performClick();
        assertEquals("Please enter  required fields", ShadowToast.getTextOfLatestToast());
        ((EditText) code).setText("x" + backend.codeFor("5550002"));
        activity.findViewById(R.id.bt_submit).performClick();
        waitFor(() -> "Invalid code".equals(ShadowToast.getTextOfLatestToast()));
        // The test expects an empty string when no token was stored.
        assertEquals("", AppSession.getUserSession(app(), AppSession.TOKEN_ID));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aStoredTokenOpensTheHomeAtOnce() throws Exception {
        logIn("cid");
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // No field is filled and nothing is clicked, so the redirect must come from setup itself.
        assertEquals(NavigationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void createPasswordTogglesTheMaskAndOpensTheHome() {
        CreatePasswordActivity activity = Robolectric.buildActivity(CreatePasswordActivity.class).setup().get();
        ArrayList<View> title = new ArrayList<>();
        activity.findViewById(R.id.toolbar).findViewsWithText(title, "Sytarix", View.FIND_VIEWS_WITH_TEXT);
        // get(0) throws if no toolbar view contains the text "Sytarix".
        assertEquals(Color.WHITE, ((TextView) title.get(0)).getCurrentTextColor());
        EditText password = activity.findViewById(R.id.et_createPassword);
        View eye = activity.findViewById(R.id.pass_eye);
        eye.performClick();
        // Shown as a text field: the text class with the visible-password variation.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        assertEquals(R.drawable.password_show_eye, shadowOf(((android.widget.ImageView) eye).getDrawable()).getCreatedFromResId());
        eye.performClick();
        // 129 is TYPE_CLASS_TEXT (1) plus TYPE_TEXT_VARIATION_PASSWORD (128), so the second click
        // restores the masked field.
        assertEquals(129, password.getInputType());
        // No password is typed, yet submit must still open the home screen.
        activity.findViewById(R.id.bt_submit).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
    }
}
