/*
 * Static helpers read this app's label, version and manifest meta-data and check whether another
 * package is installed, all through the PackageManager of MyApplication.instance, which must be
 * set before any call.
 */
package com.elnorex.phonelocation.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.elnorex.phonelocation.MyApplication;

/**
 * Package and manifest information of this app, read through MyApplication.instance.
 */
public class PackageUtils {

    public static String getAppName() {
        MyApplication app = MyApplication.instance;
        // loadLabel resolves the label resource, giving the displayed name rather than the package
        // name.
        return app.getApplicationInfo().loadLabel(app.getPackageManager()).toString();
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        // An empty string is returned when the package info cannot be read.
        return info == null ? "" : info.versionName;
    }

    public static PackageInfo getPackageInfo() {
        MyApplication app = MyApplication.instance;
        try {
            // Flags 0 asks for the basic info only, which already includes versionName.
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A manifest meta-data value as text, or "" when the key is absent.
     */
    public static String getMetaDataValue(String key) {
        MyApplication app = MyApplication.instance;
        try {
            ApplicationInfo ai = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null && ai.metaData.get(key) != null) {
                // String.valueOf turns non-string meta-data, such as a number, into text.
                return String.valueOf(ai.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean isAppInstalled(String packageName) {
        try {
            MyApplication.instance.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is reported as an exception, which this method turns into false.
            return false;
        }
    }
}
