/*
 * Shows the circle code held in NavigationActivity.circleCode and shares it as plain text through
 * the system chooser; the Up arrow closes the screen.
 */
package com.sytarix.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.sytarix.app.CustomWidget.MyTextView;

/**
 * Shows the invite code of the current circle and shares it.
 */
public class InviteMemberCodeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_member_code);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Invite Member");

        // Read once at creation, and the listener uses this copy, so a later change to the static
        // field does not reach the shared text. After logout the field holds "".
        final String code = NavigationActivity.circleCode;
        ((MyTextView) findViewById(R.id.invite_code)).setText(code);
        findViewById(R.id.bt_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // With code ABC123, the shared text reads "Join my circle with the invite code
                // ABC123".
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Join my circle with the invite code " + code);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Select"));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up only finishes the activity; the call below still passes the item on to the
        // superclass.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}
