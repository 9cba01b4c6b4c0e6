/*
 * Static helpers that check whether a package is installed, open a URL through a VIEW intent, and
 * start another app's launcher activity.
 */
package com.elnorex.ad.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

public class AppUtils {

    public static boolean isAppInstalled(Context context, String packageName) {
        // Null or empty names return false without a lookup; otherwise getApplicationInfo either
        // succeeds, meaning installed, or throws NameNotFoundException, meaning not installed.
        if (packageName != null && !"".equals(packageName)) {
            try {
                context.getPackageManager().getApplicationInfo(packageName,
                        PackageManager.GET_UNINSTALLED_PACKAGES);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        } else {
            return false;
        }
    }
    /**
     * 打开网页
     */
    public static void openUrl(Activity activity, String url) {
        Uri uri = Uri.parse(url);
        // The VIEW action lets the system pick any activity registered for the URI's scheme.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "异常", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * getLaunchIntentForPackage returns null for a package that is not installed or has no launcher
     * activity; then nothing is started.
     */
    public static void launchApp(Context context, String pkgName) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
        if (launchIntent != null) {
            context.startActivity(launchIntent);
        }
    }
}
