/*
 * Hosts the contact detail fragment in the activity's root content view and passes it the data URI
 * from the launching intent. If there is no intent the activity finishes without showing anything.
 * The action bar home button is handled by navigating up to the parent activity.
 */
package com.sytarix.app;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import com.sytarix.app.Utils.Utils;

/**
 * An activity representing a single Contact detail screen.
 * 
 * This activity is mostly just a 'shell' activity containing nothing more than
 * a {@link ContactDetailFragment}.
 */
public class ContactDetailActivity extends FragmentActivity {
    private static final String TAG = "ContactDetailActivity";

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getIntent()!= null){

            if (Utils.hasHoneycomb()) {
            }

            Uri contactUri = getIntent().getData();
            // The lookup by tag keeps a second fragment from being added when the fragment manager
            // has already restored the existing one after a configuration change.
            if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
                FragmentTransaction ft = getSupportFragmentManager()
                        .beginTransaction();
                ft.add(android.R.id.content,
                        ContactDetailFragment.newInstance(contactUri), TAG);
                ft.commit();
            }
        }else{
            finish();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // navigateUpFromSameTask goes to the parent activity declared for this activity in the
            // manifest. Returning true marks the home press as handled.
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
