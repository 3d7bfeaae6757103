package com.sytarix.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;

import com.sytarix.app.Networking.ApiModel;
import com.sytarix.app.Utils.AppSession;
import com.sytarix.backend.Backend;

import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs each test against the backend stand-in, which the app reaches through "api.url".
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final Backend backend = Backend.shared();

    /** Lets this test's requests finish, so that none lands in the next test. */
    @After
    public void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> pool.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, while AsyncTasks finish on their threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Posts one request to the backend, as the app's ApiModel does. */
    protected static JSONObject post(String... keysAndValues) throws Exception {
        JSONObject request = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            request.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new JSONObject(ApiModel.getMember(request));
    }

    /** Signs a new user up at the backend and returns the token. */
    protected static String newUser(String name) throws Exception {
        String mobile = String.valueOf(1000000000L + (UUID.randomUUID().getMostSignificantBits() & 0xfffffffL));
        String email = name + "@example.com";
        post("type", "registration", "emailid", email, "mobile", mobile, "refid", "");
        return post("type", "otp", "emailid", email, "mobile", mobile, "refid", "", "otp", backend.codeFor(mobile),
                "gcmid", "").getString("tokenid");
    }

    /** Signs a new user up and makes it the app's user. */
    protected String logIn(String name) throws Exception {
        String token = newUser(name);
        AppSession.createUserSession(app(), AppSession.TOKEN_ID, token);
        return token;
    }

    /** Grants location, enables GPS and gives it a fix. */
    protected void giveLocation(double latitude, double longitude) {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(location);
    }
}
