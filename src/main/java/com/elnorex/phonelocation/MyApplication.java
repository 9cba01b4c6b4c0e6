/*
 * Application object that, on creation, stores itself as the instance, sets up preferences and the
 * cache, pre-initialises Umeng while the protocol flag is unset, and fills the ad configuration.
 * Before that, attachBaseContext stops the finalizer watchdog on one manufacturer's devices. It
 * also keeps a static list of activities so all can be finished together, and exposes separate
 * set-up for libraries and the Baidu map.
 */
package com.elnorex.phonelocation;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.multidex.MultiDexApplication;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.MapView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;
import com.elnorex.ad.config.AdConfig;
import com.elnorex.ad.util.AdSettings;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.util.ChannelUtils;
import com.elnorex.phonelocation.util.FileUtils;
import com.elnorex.phonelocation.util.PackageUtils;
import com.elnorex.phonelocation.util.SharePreferenceUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MyApplication extends MultiDexApplication {

    public static MyApplication instance;
    /**
     * Activities stay listed until removeActivity is called with them.
     */
    private static List<Activity> activityStack = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public static void finishAllActivities() {
        // Walks from the end, finishing the most recently added activity first; the list is not
        // cleared.
        for (int i = activityStack.size() - 1; i >= 0; --i) {
            activityStack.get(i).finish();
        }
    }

    public static MyApplication getInstance() {
        return instance;
    }

    private static void initAdConfig(Context context) {
        ApplicationInfo ai = null;
        try {
            // GET_META_DATA is required for ai.metaData to be filled.
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            AdConfig.channel = ChannelUtils.getChannel(context);
            AdConfig.umengAppKey = ai.metaData.getString("UMENG_APPKEY");
            AdConfig.umengChannel = ai.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Assigned even when the package lookup failed.
        AdConfig.baseConfig = AdSettings.baseConfig;
    }

    public static void initLibraries(Context context) {
        Fresco.initialize(context);
        try {
            // Only obtains the instance, so a failure in its setup is printed and does not stop
            // initialisation.
            HttpUtils.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false);
    }

    public static void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        disableFinalizerWatchdog();
    }

    public void disableFinalizerWatchdog() {
        // Other manufacturers skip the reflection entirely.
        if ("OPPO".equals(Build.MANUFACTURER.toUpperCase())) {
            try {
                Class clazz = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
                // stop is declared on the daemon's superclass and invoked on the static INSTANCE;
                // any failure, caught as Throwable, is only printed.
                Method method = clazz.getSuperclass().getDeclaredMethod("stop");
                method.setAccessible(true);
                Field field = clazz.getDeclaredField("INSTANCE");
                field.setAccessible(true);
                method.invoke(field.get(null));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void initBaiduMap(Context context) {
        try {
            SDKInitializer.initialize(context);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed first initialise is retried once; a second failure propagates.
            SDKInitializer.initialize(context);
        }
        SDKInitializer.setCoordType(CoordType.GCJ02);
        // The style file is copied from assets into the Theme folder of the app's external storage
        // once; later runs reuse the copy.
        File file = new File(context.getExternalFilesDir(""), "Theme");
        if (!file.exists()) {
            file.mkdir();
        }
        File data = new File(file, "night_baidu.data");
        if (!data.exists()) {
            FileUtils.writeFile(data, FileUtils.readAsset(context, "night_baidu.data"));
        }
        // Checked again because the write may not have produced the file; the custom style is
        // enabled only if the file exists.
        if (data.exists()) {
            MapView.setCustomMapStylePath(data.getPath());
            MapView.setMapCustomEnable(true);
        }
    }

    public void onCreate() {
        super.onCreate();
        instance = this;
        SharePreferenceUtils.initSharePreference(this);
        CacheUtils.init(this);
        preInitUmeng(this);
        initAdConfig(this);

    }

    /**
     * 预初始化
     *
     * @param context 上下文参数
     */
    private void preInitUmeng(Context context) {
        String channel = PackageUtils.getMetaDataValue("APP_MARKET");
        // The value 360 is passed to Umeng as c360.
        if ("360".equals(channel)) {
            channel = "c360";
        }
        // The stored flag defaults to false when absent.
        boolean isAgree = (boolean) SharePreferenceUtils.
                get("is_read_protocol", false);
        if (!isAgree) {
            UMConfigure.preInit(
                    context,
                    PackageUtils.getMetaDataValue("UMENG_APPKEY"),
                    channel);
        }
    }
}
