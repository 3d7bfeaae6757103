/*
 * Hosts the app's main screen: a navigation drawer, a circle picker spinner and a fragment
 * container, while also receiving location fixes and battery broadcasts. At startup it starts the
 * location sending service and runs getUserInfo, which fills the shared spn_strings list with the
 * user's circles plus two action rows. Picking a real circle in the spinner stores its code in the
 * shared circleCode and runs getMembers, whose member list goes to the MapFragment when that
 * fragment is on screen. The progress HUD is created in getUserInfo.onPreExecute and later
 * dismissed by getMembers or by the spinner listener. Fragment callbacks, activity results and
 * permission results are routed to whichever fragment currently sits in R.id.container_body.
 */
package com.sytarix.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.google.android.gms.location.LocationRequest;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.sytarix.app.CustomWidget.MyTextView;
import com.sytarix.app.Fragments.CheckInFragment;
import com.sytarix.app.Fragments.EditProfileFragment;
import com.sytarix.app.Fragments.GroupChatFragment;
import com.sytarix.app.Fragments.HelpAlertFragment;
import com.sytarix.app.Fragments.HelpFragment;
import com.sytarix.app.Fragments.MapFragment;
import com.sytarix.app.Fragments.MessagingFragment;
import com.sytarix.app.Fragments.SettingFragment;
import com.sytarix.app.Fragments.ShareLocation;
import com.sytarix.app.Fragments.SharingHistory;
import com.sytarix.app.Fragments.SubmitPinFragment;
import com.sytarix.app.Helpers.ApiResponse;
import com.sytarix.app.Helpers.HitApi;
import com.sytarix.app.Helpers.K;
import com.sytarix.app.Helpers.LocationSendingService;
import com.sytarix.app.Helpers.RefreshListner;
import com.sytarix.app.Model.ChatMessage;
import com.sytarix.app.Model.Circle;
import com.sytarix.app.Model.Member;
import com.sytarix.app.NavigationDrawer.FragmentDrawer;
import com.sytarix.app.Networking.ApiModel;
import com.sytarix.app.Utils.AppSession;
import com.sytarix.app.Utils.AppToast;
import com.sytarix.app.Utils.AppUtility;
import com.sytarix.app.Utils.GPSTracker;
import com.sytarix.app.adapters.CustomSpinnerAdapter;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;
import com.yayandroid.locationmanager.LocationBaseActivity;
import com.yayandroid.locationmanager.LocationConfiguration;
import com.yayandroid.locationmanager.LocationManager;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavigationActivity extends LocationBaseActivity implements NavigationView.OnNavigationItemSelectedListener, RefreshListner {
    /**
     * Static handle on the activity, assigned to this in onCreate so other code can reach the most
     * recently created instance.
     */
    public static LocationBaseActivity activity;
    /**
     * Shared list behind the circle spinner. After a successful getUserInfo it holds the parsed
     * circles followed by two action rows, so code that looks up circle codes stops at size() - 2
     * to skip those rows.
     */
    public static ArrayList<Circle> spn_strings = new ArrayList<>();
    /**
     * Code of the selected circle. Empty means no circle has been chosen yet, and the battery
     * receiver only restarts the location service once it is non-empty. It is also the argument
     * given to every getMembers run.
     */
    public static String circleCode = "";
    private Toolbar mToolbar;
    Spinner spn_nav;
    MyTextView _inviteCode;
    SpannableString sColored;
    FragmentDrawer fragmentDrawer;
    GPSTracker gpsTracker;
    MenuItem element;
    Menu menuNav;
    MyTextView checkIn;
    private ProgressDialog progressDialog;
    private KProgressHUD hud;
    /**
     * Last battery level read from ACTION_BATTERY_CHANGED, or 0 when the extra is missing.
     */
    int level = 0;
    BatteryBroadcastReceiver mReceiver;
    /**
     * Members of the current circle. getMembers refills it in place and then hands the same list
     * instance to the MapFragment.
     */
    ArrayList<Member> arrayList = new ArrayList<>();
    /**
     * Last fix as text. Together with mlatitude it is written on every onLocationChanged call.
     */
    String mLongitude;
    String mlatitude;
    /**
     * method to get Location Coordinates
     *
     * @return the configuration used by the location manager
     */
    @Override
    public LocationConfiguration getLocationConfiguration() {
        // Keeps tracking after the first fix, accepts fixes within 200 of accuracy and no older
        // than 60 * 1000 = 60000 ms (one minute), and asks for updates every 1000 ms. A plain
        // LocationRequest is passed in, and Play Services and the settings dialog are both
        // allowed.
        return new LocationConfiguration()
                .keepTracking(true)
                .useOnlyGPServices(false)
                .askForGooglePlayServices(true)
                .askForSettingsApi(true)
                .failOnConnectionSuspended(true)
                .failOnSettingsApiSuspended(false)
                .doNotUseGooglePlayServices(false)
                .askForEnableGPS(true)
                .setMinAccuracy(200)
                .setWithinTimePeriod(60 * 1000)
                .setTimeInterval(1 * 1000)
                .setWaitPeriod(1, 5 * 1000)
                .setWaitPeriod(2, 1500)
                .setWaitPeriod(3, 1 * 1000)
                .setLocationRequest(new LocationRequest())
                .setGPSMessage("Would you mind to turn GPS on?")
                .setRationalMessage("Please check the permission!");
    }

    /**
     * handle location ErrorCode provdider types
     *
     * @param failType
     */
    @Override
    public void onLocationFailed(int failType) {
        // Types 2 and 3 share one message. Any value outside 1 to 7 falls through the switch and
        // shows no toast.
        switch (failType) {
            case 1: {
                AppToast.shortToast("Couldn't get location, because user didn't give permission!");
                break;
            }
            case 2:
            case 3: {
                AppToast.shortToast("Couldn't get location, because Google Play Services not available!");
                break;
            }
            case 4: {
                AppToast.shortToast("Couldn't get location, because network is not accessible!");
                break;
            }
            case 5: {
                AppToast.shortToast("Couldn't get location, and timeout!");
                break;
            }
            case 6: {
                AppToast.shortToast("Couldn't display settingsApi dialog!");
                break;
            }
            case 7: {
                AppToast.shortToast("Couldn't get location, because user didn't activate providers via settingsApi!");
                break;
            }
        }
    }

    /**
     * current location coordinates latlong value
     *
     * @param location
     */
    @Override
    public void onLocationChanged(Location location) {
        // Coordinates are kept as strings in mLongitude and mlatitude. The Location is only
        // forwarded when a MapFragment is the visible fragment; otherwise the fix is just stored.
        System.out.println("Location Change" + location.getLatitude());
        System.out.println(location.getLongitude());
        mLongitude = String.valueOf(location.getLongitude());
        mlatitude = String.valueOf(location.getLatitude());
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_body);
        if (fragment instanceof MapFragment) {
            ((MapFragment) fragment).updateLocation(location);

        }

    }

    /**
     * Activty LIfecycle Method
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // The location sending service is started on every creation, whether or not a circle has
        // been chosen.
        Intent i = new Intent(getApplicationContext(), LocationSendingService.class);
        startService(i);
        // Registered for battery changes here and unregistered in onDestroy, so the receiver's
        // lifetime matches the activity's.
        mReceiver = new BatteryBroadcastReceiver();
        registerReceiver(mReceiver,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        activity = this;
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // A launch with extras opens that conversation directly. The Member is built from the
        // extras, with "memberid" stored as its token, and circleCode is set from "circlecode"
        // before any spinner selection happens.
        if (getIntent().getExtras() != null) {
            Bundle b = getIntent().getExtras();
            Member message = new Member();
            message.setMessage(b.getString("msg"));
            message.setCirclecode(b.getString("circlecode"));
            message.setToken(b.getString("memberid"));
            message.setName(b.getString("name"));
            message.setTime(b.getString("time"));
            circleCode = b.getString("circlecode");
            // Added to the back stack, so pressing Back leaves an empty container and leads to the
            // exit dialog in onBackPressed.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container_body, new MessagingFragment(message, b.getString("circlecode"))).addToBackStack(null)
                    .commit();
        } else {
            setFragment(new MapFragment(), "Welcome");

        }
        checkIn = (MyTextView) findViewById(R.id.checkIn);
        checkIn.setOnClickListener(checkIn_listner);
        // The listener is attached before any adapter exists. It first fires once getUserInfo sets
        // the adapter, because the spinner then reports its selected row.
        spn_nav = (Spinner) findViewById(R.id.spinner_nav);
        spn_nav.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                System.out.println(spn_strings.get(i).getNameCircle());
                // The trailing action rows are recognised by their display text, not by position.
                // They open a MapFragment sheet instead of switching circles, and circleCode is
                // left as it was. No member list is asked for, so the progress HUD goes here.
                if (spn_strings.get(i).getNameCircle().equals("Create a New Circle")) {
                    hud.dismiss();
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_body);
                    if (fragment instanceof MapFragment) {
                        ((MapFragment) fragment).setSheet(2);

                    }
                } else if (spn_strings.get(i).getNameCircle().equals("Enter an Invite Code")) {
                    hud.dismiss();
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_body);
                    if (fragment instanceof MapFragment) {
                        ((MapFragment) fragment).setSheet(1);

                    }
                } else {
                    // A real circle: the header shows its invite code, the map list is cleared,
                    // and any visible group chat is refreshed. getMembers then loads the members,
                    // and its onPostExecute closes the HUD.
                    circleCode = spn_strings.get(i).getCodeCircle();
                    _inviteCode.setText("Invite Code : " + circleCode);
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_body);
                    if (fragment instanceof MapFragment) {
                        ((MapFragment) fragment).clearAdapter();

                    }
                    Fragment fragment1 = getSupportFragmentManager().findFragmentById(R.id.container_body);
                    if (fragment1 instanceof GroupChatFragment) {
                        ((GroupChatFragment) fragment1).setRefresh();

                    }
                    // circleCode is passed as strings[0] and becomes the circlecode field of the
                    // request.
                    new getMembers().execute(circleCode);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Its onPreExecute shows the HUD right away, while its result arrives only after onCreate
        // has returned. That is why _inviteCode, assigned further down, is already set when the
        // spinner listener first uses it.
        new getUserInfo().execute();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Uses the size of the list stored by AppUtility as an unread count. Example: a count of 3
        // gives the title "Message     3", with five spaces. A count of 0 leaves the title
        // unchanged, and any exception is ignored.
        int count = AppUtility.loadArray(getApplicationContext()).size();
        if (count == 0) {
        } else {
            try {
                menuNav = navigationView.getMenu();
                element = menuNav.findItem(R.id.nav_message);
                element.setTitle("Message" + "     " + "" + count);
            } catch (Exception ex) {

            }
        }
        // GPSTracker only decides below whether to ask for a location or to show the settings
        // dialog.
        gpsTracker = new GPSTracker(getApplicationContext());
        LocationManager.setLogType(1);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);

            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // When the count is 0, the menu item found earlier is reused. Any exception,
                // including no item having been found yet, is swallowed and the title stays as it
                // was. Otherwise the item is looked up now, also when none was stored at startup.
                try {
                    int count = AppUtility.loadArray(getApplicationContext()).size();
                    if (count == 0) {
                    } else {
                        element = navigationView.getMenu().findItem(R.id.nav_message);
                    }

                    element.setTitle("Message" + "     " + "" + count);
                } catch (Exception ex) {

                }

            }
        };
        // Registering the toggle makes the drawer callbacks above run; syncState then matches the
        // toolbar icon to the drawer's state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        // The invite code view lives in the drawer header, which is looked up through
        // getHeaderView(0) rather than findViewById on the activity.
        View header = navigationView.getHeaderView(0);
        _inviteCode = (MyTextView) header.findViewById(R.id.code);
        // When no provider is available, the user is sent to the system location settings and no
        // location request is made here.
        if (gpsTracker.canGetLocation()) {
            getLocation();
        } else {
            showSettingsAlert();
        }
        // Runs only when a referrer was stored. The first call asks for the referral data. Only
        // when its JSON "type" is "1" is a second POST sent, to the URL taken from that response,
        // and that reply is ignored.
        if (!AppSession.getUserSession(this, AppSession.FIFO_REFERRER).equals("")) {
            HashMap<String, String> params = new HashMap<>();
            params.put("type", K.Api.Type.fiforeferal);
            new HitApi(this, K.Api.base, params, "json", new ApiResponse<String>() {
                @Override
                public void startRequesting() {

                }

                @Override
                public void onReceiveResponse(String response) {
                    // The task parameters are built before parsing, and they are used only if the
                    // response's type is "1". A JSON error is printed and nothing further is sent.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("type", K.Api.Fifo.Type.weekly_task);
                    params.put("taskName", "SearchMe");
                    params.put("role", "click");
                    params.put("loginid", AppSession.getUserSession(NavigationActivity.this, AppSession.FIFO_REFERRER));
                    try {
                        JSONObject jObj = new JSONObject(response);
                        if (jObj.getString("type").equals("1")) {
                            new HitApi(NavigationActivity.this, jObj.getString("url"), params, "post", new ApiResponse<String>() {
                                @Override
                                public void startRequesting() {

                                }

                                @Override
                                public void onReceiveResponse(String response) {

                                }
                            }).execute();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }).execute();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mReceiver != null)
            unregisterReceiver(mReceiver);
    }

    /**
     * On each battery broadcast the level is stored and, once a circle is selected, startService
     * is called again. For a service that is already running, this delivers a new start command
     * rather than starting a second instance.
     */
    private class BatteryBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent i) {
            level = i.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            if (!circleCode.equals("")) {
                Intent ii = new Intent(getApplicationContext(), LocationSendingService.class);
                startService(ii);
            }
        }
    }
    /**
     * open settings for location coordinates
     *
     */
    public void showSettingsAlert() {
        // Offers a jump to the system location source settings. Cancel just closes the dialog,
        // with no other action.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("GPS is settings");
        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");
        alertDialog.setPositiveButton("Settings",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                });

        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        alertDialog.show();

    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the Back press by closing itself. Otherwise the back stack is
        // popped first, and the checks below look at whatever fragment is showing afterwards.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_body);
            // Returning to the map reloads the location and the members of the current circleCode.
            if (fragment instanceof MapFragment) {
                getLocation();
                new getMembers().execute(circleCode);
            }
            final FragmentManager fm = getSupportFragmentManager();

            System.out.println("0" + fm.getBackStackEntryCount());
            // A count of 0 means the last fragment transaction was popped and the container is
            // empty. "No" puts a fresh MapFragment back and reloads the user info, location and
            // members; OK finishes the activity.
            if (fm.getBackStackEntryCount() == 0) {
                Dialog dialog = new LovelyStandardDialog(this)
                        .setTopColorRes(R.color.darkGreen)
                        .setButtonsColorRes(R.color.darkBlue)
                        .setIcon(R.drawable.exit)
                        .setTitle("Confirm")
                        .setMessage("Are you sure you want to Exit")
                        .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();

                            }
                        })
                        .setNegativeButton(android.R.string.no, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setFragment(new MapFragment(), "Welcome");
                                refresh();

                            }
                        }).show();
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode,
                                         KeyEvent event) {
                        // Every key is consumed, Back included, so the keyboard cannot close this
                        // dialog; only its buttons can.
                        return true; // pretend we've processed it
                    }
                });


            }


        }

    }


    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The second argument of setFragment is ignored by it, so the labels passed here do not
        // affect what is shown.
        int id = item.getItemId();
        if (id == R.id.nav_message) {
            setFragment(new GroupChatFragment(), "Group List");
        } else if (id == R.id.nav_help_alert) {
            setFragment(new HelpAlertFragment(),"Help Alert");
        } else if (id == R.id.nav_location) {
            setFragment(new ShareLocation(),"Help Alert");
        }  else if (id == R.id.nav_setting) {
            setFragment(new SettingFragment(),"Help Alert");
        }  else if (id == R.id.nav_help) {
            setFragment(new HelpFragment(),"Welcome");
        } else if (id == R.id.nav_edit_Profile) {
            setFragment(new EditProfileFragment(),"Edit Profile");
        } else if (id == R.id.nav_purchase) {
            setFragment(new SubmitPinFragment(),"Edit Profile");
        } else if (id == R.id.nav_home) {
            // Home starts the location and member requests before the new MapFragment is
            // committed. getMembers only delivers its list if a MapFragment is showing when it
            // completes.
            getLocation();
            new getMembers().execute(circleCode);
            setFragment(new MapFragment(),"Welcome");
        } else if (id == R.id.nav_share) {
            // Shares a Play Store link carrying the user's TOKEN_ID as the referrer parameter,
            // through a plain-text chooser.
            String url = "https://play.google.com/store/apps/details?id=com.sytarix.app&referrer=" + AppSession.getUserSession(getApplicationContext(), AppSession.TOKEN_ID);
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, url);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Select"));

        } else if (id == R.id.nav_history) {
            setFragment(new SharingHistory(),"Share History");

        } else if (id == R.id.nav_rate) {
            // The stored agree flag is cleared before the rating setup, with zero install days and
            // one launch. showRateDialogIfMeetsConditions then decides whether the rating dialog
            // actually appears.
            AppRate.with(this).clearAgreeShowDialog();
            AppRate.with(this)
                    .setInstallDays(0)
                    .setLaunchTimes(1)
                    .setRemindInterval(10)
                    .setShowLaterButton(true)
                    .setDebug(false)
                    .setOnClickButtonListener(new OnClickButtonListener() { // callback listener.
                        @Override
                        public void onClickButton(int which) {
                            System.out.println("" + which);
                        }
                    })
                    .monitor();
            AppRate.showRateDialogIfMeetsConditions(this);
        }


        // The drawer closes for every item, including ones that match no branch. Returning true
        // marks the item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Reloads the location, then the user info (which shows the HUD and rebuilds the spinner),
     * then the members of the current circle.
     */
    public void refresh() {
        getLocation();
        new getUserInfo().execute();
        new getMembers().execute(circleCode);
    }


    /**
     * A null fragment is ignored. Every other one replaces the container and goes on the back
     * stack, so each screen adds one Back step.
     */
    public void setFragment(Fragment newFragment,String fragmentName) {
        if (newFragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container_body, newFragment).addToBackStack(null);
            fragmentTransaction.commit();
        }
    }


    public View.OnClickListener checkIn_listner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setFragment(new CheckInFragment(),"Check In");
        }
    };

    /**
     * The MapFragment always gets the request code first. A "result" extra of "create" reloads
     * everything and "circle" opens map sheet 2. Data without a result extra is treated as a
     * picked contact, and null data re-selects the current circle and is passed on to
     * EditProfileFragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_body);
        if (fragment instanceof MapFragment) {
            ((MapFragment) fragment).onActivityResult(requestCode);

        }
        if (data!=null) {
             String result=data.getStringExtra("result");
             if (result!=null) {
                 if (result.equals("create")) {
                     getLocation();
                     new getUserInfo().execute();
                     new getMembers().execute(circleCode);
                 } else if (result.equals("circle")) {
                     Fragment fragment1 = getSupportFragmentManager().findFragmentById(R.id.container_body);
                     if (fragment1 instanceof MapFragment) {
                         ((MapFragment) fragment1).setSheet(2);

                     }
                 }
             }else
             {
                 contactPicked(data);
             }
         }else {

            // Skips the two trailing action rows. Example: three circles give size 5, so indices 0
            // to 2 are checked; if two rows share the code, the later one wins.
            for (int i = 0; i < spn_strings.size() - 2; i++) {
                if (spn_strings.get(i).getCodeCircle().equals(circleCode)) {
                    System.out.println(spn_strings.get(i).getNameCircle());
                    spn_nav.setSelection(i);
                }
            }
            Fragment fragment1 = getSupportFragmentManager().findFragmentById(R.id.container_body);
            if (fragment1 instanceof EditProfileFragment) {
                ((EditProfileFragment) fragment1).onActivityResult(requestCode, resultCode, data);

            }
        }


    }
    /**
     * Reads the first row of the picked URI for its phone number and display name and passes them
     * to HelpAlertFragment when it is showing. Any exception, such as a missing URI or an empty
     * cursor, is printed, and no contact is delivered.
     */
    private void contactPicked(Intent data) {
        try {Uri uri = data.getData();
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            cursor.moveToFirst();
            int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            String phoneNo = cursor.getString(phoneIndex);
            String name = cursor.getString(nameIndex);
            cursor.close();
            System.out.println(phoneNo);
            System.out.println(name);
            Fragment fragment1 = getSupportFragmentManager().findFragmentById(R.id.container_body);
            if (fragment1 instanceof HelpAlertFragment) {
                ((HelpAlertFragment) fragment1).setContact(name,phoneNo);
        }
        } catch (Exception e) {
            e.printStackTrace();
               }
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (getLocationManager().isWaitingForLocation()
                && !getLocationManager().isAnyDialogShowing()) {
        }
        // The map is told the activity has resumed, so it can restart whatever it paused.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_body);
        if (fragment instanceof MapFragment) {
            ((MapFragment) fragment).onResumeActivity();

        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * RefreshListner callback: reloads the location and the members, but not the user info, so the
     * HUD is not recreated here.
     */
    @Override
    public void onRefresh() {
        getLocation();
        new getMembers().execute(circleCode);
    }

    @Override
    public void onFetchChat(ChatMessage chatMessage) {
        // An open conversation gets the message directly. On any other screen, a push notification
        // is raised through AppUtility instead.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_body);
        if (fragment instanceof MessagingFragment) {
            ((MessagingFragment) fragment).onFetchChat(chatMessage);

        } else {
            AppUtility.sendMessagePush(getApplicationContext(), chatMessage);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are forwarded only to HelpAlertFragment. For other fragments the
        // result is dropped here.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_body);
        if (fragment instanceof HelpAlertFragment) {
            ((HelpAlertFragment) fragment).onRequestPermissionsResult(requestCode,permissions,grantResults);

        }
    }

    /**
     * Fetches the user profile and circle list. Its parameters are unused, and any exception in
     * the request yields a null result.
     */
    class getUserInfo extends AsyncTask<String, String, String> {


        @Override
        protected String doInBackground(String... strings) {
            String result = null;
            try {
                result = ApiModel.Userinfo();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The HUD is stored in the field so getMembers or the spinner listener can dismiss it
            // later. It is cancellable, so the user can also close it.
            hud = KProgressHUD.create(NavigationActivity.this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(true)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f)
                    .show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null reply leaves the current circle list and spinner untouched, and closes the
            // progress HUD, since no member list follows. A JSON error keeps the circles parsed
            // before it.
            if (result != null) {
                // The list is cleared before parsing. A missing required key throws JSONException
                // partway through, leaving the circles parsed so far. The five profile values are
                // only saved if all of them are present.
                spn_strings.clear();
                System.out.println(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String email = jsonObject.getString("emailid");
                    String mobile = jsonObject.getString("mobile");
                    String fullname = jsonObject.getString("fullname");
                    String photo = jsonObject.getString("photo");
                    String points = jsonObject.getString("points");
                    AppSession.createUserSession(getApplicationContext(), AppSession.USER_EMAIL, email);
                    AppSession.createUserSession(getApplicationContext(), AppSession.USER_MOBILE, mobile);
                    AppSession.createUserSession(getApplicationContext(), AppSession.USER_NAME, fullname);
                    AppSession.createUserSession(getApplicationContext(), AppSession.PROFILE_IMAGE, photo);
                    AppSession.createUserSession(getApplicationContext(), AppSession.TOTALPIN, points);
                    JSONArray jsonArray = jsonObject.getJSONArray("circles");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String circle_owner="";
                        String group_owner="";
                        JSONObject c = jsonArray.getJSONObject(i);
                        String circleName = c.getString("name");
                        String circlecode = c.getString("circlecode");
                        String member_count = c.getString("member_count");
                        // The owner fields are optional per circle and default to "" when absent.
                        if(c.has("circleowner"))
                        {
                            circle_owner = c.getString("circleowner");
                        }
                        if(c.has("groupowner"))
                        {
                            group_owner = c.getString("groupowner");
                        }
                        Circle circle = new Circle();
                        circle.setNameCircle(circleName);
                        circle.setCodeCircle(circlecode);
                        circle.setMember_count(member_count);
                        circle.setCircle_owner(circle_owner);
                        circle.setGroup_owner(group_owner);
                        spn_strings.add(circle);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The two action rows are appended even after a JSON error. They have no circle
                // code set, which is why code lookups exclude the last two entries.
                for (int i = 0; i < 2; i++) {
                    Circle circle = new Circle();
                    if (i == 0) {
                        circle.setNameCircle("Create a New Circle");

                    } else {
                        circle.setNameCircle("Enter an Invite Code");

                    }
                    spn_strings.add(circle);


                }
                // A new adapter is built over the same static list on every run. Setting it makes
                // the spinner report a selection, which sends control into the listener set up in
                // onCreate.
                CustomSpinnerAdapter spinnerAdapter = new CustomSpinnerAdapter(getApplicationContext(), spn_strings);
                spn_nav.setAdapter(spinnerAdapter);
                // Restores the previous circle when its code is still in the list. Example: if
                // circleCode matches index 1, setSelection(1) selects it; if it is gone, the
                // spinner keeps its default row.
                if (!circleCode.equals("")) {
                    for (int i = 0; i < spn_strings.size() - 2; i++) {
                        if (spn_strings.get(i).getCodeCircle().equals(circleCode)) {
                            System.out.println(spn_strings.get(i).getNameCircle());
                            spn_nav.setSelection(i);
                        }
                    }

                }


            } else {
                hud.dismiss();
            }
        }
    }

    class getMembers extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        /**
         * Parses the member reply. On success the list goes to a visible MapFragment; a null reply
         * asks that fragment to show its refresh state instead.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The progress HUD is created in getUserInfo.onPreExecute and dismissed here, so the
            // spinner stays up until a member list (or a null result) comes back, or when the
            // spinner selects an action row, or when the user info itself fails.
            hud.dismiss();
            if (s != null) {
                System.out.println(s);
                // arrayList is cleared and then refilled. A JSON error stops the loop, keeps the
                // members parsed so far and skips the two placeholder rows.
                arrayList.clear();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONArray jsonArray = jsonObject.getJSONArray("members");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject c = jsonArray.getJSONObject(i);

                        Member member = new Member();
                        member.setName(c.getString("fullname"));
                        member.setPhone(c.getString("phone"));
                        member.setPhoto(c.getString("photo"));
                        member.setLocation(c.getString("location"));
                        member.setLat(c.getString("lat"));
                        member.setMemberid(c.getString("tokenid"));
                        member.setLng(c.getString("lng"));
                        member.setGps_status(c.getString("status"));
                        try {
                            // getString also returns numbers as text. Example: "87" becomes 87,
                            // while "" or "87.5" fails Integer.parseInt and is stored as 0.
                            member.setBattery(Integer.parseInt(c.getString("battery")));
                        } catch (NumberFormatException ex) {
                            member.setBattery(0);
                        }
                        arrayList.add(member);
                    }
                    // Two placeholder members, "Invite Member" then "Status", always follow the
                    // real members. Every other field is empty and battery is 0.
                    for (int i = 0; i < 2; i++) {
                        Member member = new Member();

                        switch (i) {
                            case 0:
                                member.setName("Invite Member");
                                break;
                            case 1:
                                member.setName("Status");
                                break;
                        }
                        member.setPhone("");
                        member.setPhoto("");
                        member.setLocation("");
                        member.setLat("");
                        member.setLng("");
                        member.setGps_status("");
                        member.setBattery(0);
                        arrayList.add(member);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_body);
                if (fragment instanceof MapFragment) {
                    ((MapFragment) fragment).onMemberFetch(arrayList);


                }
            } else {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_body);
                if (fragment instanceof MapFragment) {
                    ((MapFragment) fragment).showRefresh();


                }
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            // Builds the request body from the circle code passed to execute and the stored
            // TOKEN_ID. A JSON error or any failure in the request leaves getData null, which
            // leads onPostExecute to the showRefresh branch.
            JSONObject jsonObject = new JSONObject();
            System.out.println(AppSession.getUserSession(getApplicationContext(), AppSession.TOKEN_ID));
            String getData = null;
            try {
                jsonObject.put("type", "circle_members");
                jsonObject.put("circlecode", strings[0]);
                jsonObject.put("tokenid", AppSession.getUserSession(getApplicationContext(), AppSession.TOKEN_ID));
                getData = ApiModel.getMember(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return getData;
        }
    }

}
