/*
 * Keeps the last known coordinates as strings in a preferences helper named "cache". When none are
 * stored, it returns fixed default coordinates. Values are written by string concatenation and
 * read back with Double.parseDouble.
 */
package com.elnorex.phonelocation.cache;

import android.content.Context;

import com.elnorex.phonelocation.util.PrefsHelper;

public class LocationCache {

    PrefsHelper storage;

    public LocationCache(Context context) {
        storage = new PrefsHelper(context, "cache");
    }

    public double getLatitude() {
        String result = storage.getString("latitude", null);

        // A missing or empty entry returns the fixed default instead of reaching parseDouble,
        // which would throw on empty text.
        if (result == null || result.isEmpty()) {
            return 39.915119;
        }

        return Double.parseDouble(result);
    }

    public double getLongitude() {
        String result = storage.getString("longitude", null);

        if (result == null || result.isEmpty()) {
            return 116.403963;
        }

        return Double.parseDouble(result);
    }

    public void setLatitude(double latitude) {
        // latitude + "" gives the Double.toString text, e.g. 39.9 becomes "39.9", which
        // parseDouble reads back unchanged.
        storage.putString("latitude", latitude + "");
    }

    public void setLongitude(double longitude) {
        storage.putString("longitude", longitude + "");
    }

}
