// Stand-in for the Baidu map SDK's SDKInitializer (not served by any registry): the map stand-in
// needs no engine or key check, so it only remembers the coordinate type.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static CoordType coordType = CoordType.BD09LL;

    public static void initialize(Context context) {
    }

    public static void setCoordType(CoordType type) {
        coordType = type;
    }
}
