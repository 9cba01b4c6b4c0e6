package com.elnorex.phonelocation.util;

import android.content.Context;
import android.content.Intent;

import com.elnorex.phonelocation.net.net.CacheUtils;

public class ShareUtils {

    /**
     * Opens the system share chooser with the app's name and its download address (the
     * "app_download_url" config).
     */
    public static void share(Context context) {
        // With no url config, the text ends in the app name and a trailing space.
        String url = CacheUtils.getLoginData().getConfig("app_download_url", "");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, PackageUtils.getAppName());
        intent.putExtra(Intent.EXTRA_TEXT, PackageUtils.getAppName() + " " + url);
        Intent chooser = Intent.createChooser(intent, "分享");
        // NEW_TASK lets a context that is not an activity start the chooser.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
