/*
 * Drives the app's sign-up under Robolectric as a manual run rather than an assertion test,
 * printing the visible texts of each screen it reaches. start walks register, code entry, password
 * creation and the navigation home in that order, idling the main looper between steps because
 * requests finish on background threads. show and print walk each view tree; without both the
 * email and mobile system properties the run stops after the first screen.
 */
package com.sytarix.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sytarix.backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app: the backend stand-in on 127.0.0.1 and the launcher under Robolectric, printing each
 * screen's visible texts. With -Demail=… -Dmobile=… it signs up as a person would, typing the code that
 * the backend's console shows, and goes on to the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Kept so codeFor can later read the code this backend issued for the mobile number.
        Backend backend = Backend.shared();
        Activity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        show(activity);
        String email = System.getProperty("email"), mobile = System.getProperty("mobile");
        if (email == null || mobile == null) {
            return;
        }
        ((EditText) activity.findViewById(R.id.et_email)).setText(email);
        ((EditText) activity.findViewById(R.id.et_mobile)).setText(mobile);
        activity.findViewById(R.id.bt_submit).performClick();
        View code = activity.findViewById(R.id.et_code);
        // The code field becomes visible only after the registration reply arrives; this loop has
        // no time limit and keeps going if that never happens.
        while (!code.isShown()) {
            idle();
        }
        show(activity);
        ((EditText) code).setText(backend.codeFor(mobile));
        activity.findViewById(R.id.bt_submit).performClick();
        Intent next;
        // Polls until the code submit starts the next activity; that intent then builds the
        // password screen with its extras.
        while ((next = shadowOf(activity).getNextStartedActivity()) == null) {
            idle();
        }
        activity = Robolectric.buildActivity(CreatePasswordActivity.class, next).setup().get();
        show(activity);
        // The password screen is submitted as it opens, and the intent it starts builds the home
        // screen directly, with no polling.
        activity.findViewById(R.id.bt_submit).performClick();
        activity = Robolectric.buildActivity(NavigationActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // A hundred idles of at least 30 ms give the home screen about three seconds for its
        // requests before printing.
        for (int i = 0; i < 100; i++) {
            idle();
        }
        show(activity);
    }

    static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // The sleep lets AsyncTask threads finish and post their results, which the next idle then
        // runs.
        Thread.sleep(30);
    }

    static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    static void print(View view) {
        // A hidden view is skipped with its whole subtree, so only what a user would see is
        // printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String text = textView.getText().toString();
            // An empty field prints its hint in parentheses: an empty field hinted Email prints
            // (Email).
            if (text.isEmpty() && textView.getHint() != null) {
                text = "(" + textView.getHint() + ")";
            }
            if (!text.isEmpty()) {
                // Fields and clickable texts print in brackets, so a Submit button prints as
                // [Submit].
                System.out.println(view instanceof EditText || view.isClickable() ? "[" + text + "]" : text);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
