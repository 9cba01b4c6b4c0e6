/*
 * Reads one manifest meta-data entry of this package and returns it as text.
 */
package com.elnorex.phonelocation.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ChannelUtils {

    /**
     * The market the build is for (manifest meta-data APP_MARKET), "" when absent.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing metaData bundle or a missing key both fall through to the empty string;
            // String.valueOf also turns a number-valued entry into text.
            if (ai.metaData != null && ai.metaData.get("APP_MARKET") != null) {
                return String.valueOf(ai.metaData.get("APP_MARKET"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
