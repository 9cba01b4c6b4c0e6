package com.elnorex.phonelocation;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.elnorex.phonelocation.service.LocationService;
import com.elnorex.phonelocation.util.PackageUtils;
import com.elnorex.phonelocation.util.SharePreferenceUtils;
import com.facebook.soloader.SoLoader;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The host's part under Robolectric (what a phone and the outside world give the app): the stub
 * backend on the manifest's port, location permissions and a fix with its address, the LocationService binder,
 * SoLoader's test mode for Fresco, phone.db's fixed path, and waiting for background work.
 */
public final class TestHost {
    /**
     * Started once per JVM when the class loads. A failed start (for example, the port already in
     * use) makes this class unusable in that run. The port has to be the one API_BASE_URL names,
     * because both post and the app reach the server only through that URL.
     */
    public static final StubServer SERVER = startServer();
    public static final double LAT = 39.9087, LNG = 116.3975;
    /** What the phone's geocoder answers for the fix; HomeFragment asks the server whether PROVINCE + CITY is free. */
    public static final String PROVINCE = "北京市", CITY = "北京市";
    /**
     * The seed is the last three digits of nanoTime times 1000: a reading ending in 437 starts the
     * counter at 437000.
     */
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 1000) * 1000);

    private static StubServer startServer() {
        try {
            return new StubServer().start(18080);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A fresh phone number (11 digits starting with 1) for a new user. */
    public static String newPhone() {
        // Zero-padded to 8 digits after "138": counter 437001 gives 13800437001.
        return String.format("138%08d", PHONES.incrementAndGet());
    }

    public static Application prepare() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Puts SoLoader in test mode so that Fresco's setup in the app works under Robolectric.
        SoLoader.setInTestMode();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LNG);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // getFromLocation returns this address as it is when called, so it must be set before any
        // screen geocodes the fix.
        Geocoding.address = new Address(Locale.CHINA);
        Geocoding.address.setAdminArea(PROVINCE);
        Geocoding.address.setLocality(CITY);
        Geocoding.address.setAddressLine(0, PROVINCE + "东城区东长安街");
        // The bound binder comes from a real LocationService instance, so the app's bindService
        // connects to working service code.
        LocationService service = Robolectric.setupService(LocationService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationService.class),
                service.onBind(new Intent(app, LocationService.class)));
        // The app's fixed /data/data path for phone.db is made a symbolic link to Robolectric's
        // files directory.
        Path files = Paths.get("/data/data/" + app.getPackageName() + "/files");
        // The parent has to exist before the link can be created in it.
        Files.createDirectories(files.getParent());
        // createSymbolicLink fails if the path already exists, so any link from an earlier prepare
        // is removed first.
        Files.deleteIfExists(files);
        Files.createSymbolicLink(files, app.getFilesDir().toPath());
        return app;
    }

    /** Runs the home screen until its city check has stored the server's answer for the fix's city, as a user's start does. */
    public static void checkCity() {
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            // The two defaults differ, so the two reads agree only once "cityFree" has actually
            // been stored.
            await(() -> SharePreferenceUtils.get("cityFree", true).equals(SharePreferenceUtils.get("cityFree", false)));
        }
    }

    /** POSTs a JSON body to the stub backend, at the manifest's API_BASE_URL, as the token's user (null: none). */
    public static JsonObject post(String token, String endpoint, String json) {
        try {
            // API_BASE_URL must end with "/" for the endpoint path to join correctly.
            HttpURLConnection c = (HttpURLConnection) new URL(PackageUtils.getMetaDataValue("API_BASE_URL")
                    + "xly/webcloud/" + endpoint).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            if (token != null) {
                c.setRequestProperty("token", token);
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws for HTTP status 400 and above, so the stub's 404 for an
            // unknown endpoint surfaces as IllegalStateException.
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until the condition holds, running the main looper while background work goes on. */
    public static void await(BooleanSupplier condition) {
        // Polls about every 20 ms and gives up after 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling before each check lets results that background threads posted to the main
            // looper count.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets background calls finish and the main looper run what they posted. */
    public static void settle() {
        // Waits a fixed 10 × 30 ms (about 300 ms) with no condition; work that takes longer may
        // still be running afterwards.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs steps (a user leaving a screen) while the stub backend holds its answers, then lets them through and
     * returns what the app's background threads threw meanwhile.
     */
    public static List<Throwable> leaveWhileServerWaits(Runnable steps) {
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // This catches only threads that have no handler of their own. The previous handler is
        // restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        try {
            // StubServer.handle is synchronized on the server, so every request made during steps
            // blocks until this block exits.
            synchronized (SERVER) {
                steps.run();
            }
            // Runs after the lock is released, so the held replies reach the app while the handler
            // is still collecting.
            settle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        return thrown;
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Draws a window's decor view into target/screens/NAME.png. */
    public static File screenshot(View decor, String name) throws Exception {
        // Idles first so that pending layout and posted work are done before drawing.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("buildDir", "target"), "screens/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return out;
    }

    /** The phone's geocoder (named in robolectric.properties): the address that prepare gave for its fix. */
    @Implements(Geocoder.class)
    public static class Geocoding {
        static Address address;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Gives the same single address whatever the coordinates or maxResults are. Before
            // prepare has run, that address is null.
            return Collections.singletonList(address);
        }
    }

    private TestHost() {
    }
}
