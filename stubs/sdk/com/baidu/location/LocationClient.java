// Stand-in for the Baidu location SDK's LocationClient (not served by any registry): hands on to
// Android's LocationManager (last known GPS or network fix) and Geocoder, and delivers on the main
// thread.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started = false;

    /**
     * Reads a fix and hands it to the listeners; repeats every scan span while started.
     */
    private final Runnable locateTask = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = locate();
            for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                mainHandler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    /**
     * May be called from any thread; the first fix is delivered on the main thread.
     */
    public void start() {
        started = true;
        mainHandler.removeCallbacks(locateTask);
        mainHandler.post(locateTask);
    }

    public void stop() {
        started = false;
        mainHandler.removeCallbacks(locateTask);
    }

    private BDLocation locate() {
        BDLocation location = new BDLocation();
        Location fix = lastKnownFix();
        // Without a fix both coordinates stay Double.MIN_VALUE; this stub sets no error locType,
        // unlike the SDK.
        if (fix == null) {
            return location;
        }
        // Android gives WGS-84 here and coorType is ignored, unlike the SDK, which returns the
        // requested gcj02 or bd09ll.
        location.latitude = fix.getLatitude();
        location.longitude = fix.getLongitude();
        if (option.isNeedAddress) {
            try {
                List<Address> addresses = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    location.province = address.getAdminArea();
                    location.city = address.getLocality();
                    location.addrStr = address.getAddressLine(0);
                }
            } catch (Exception e) {
                // No geocoder answer: the fix is delivered without an address.
                e.printStackTrace();
            }
        }
        return location;
    }

    /**
     * The last GPS fix (when GPS is opened in the options), else the last network fix.
     */
    private Location lastKnownFix() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        try {
            Location fix = null;
            if (option.openGps) {
                fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (fix == null) {
                fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            return fix;
        } catch (SecurityException | IllegalArgumentException e) {
            // No location permission, or no such provider.
            return null;
        }
    }
}
