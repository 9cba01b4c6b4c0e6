/*
 * Checks whether each of three map apps is installed and opens driving navigation or route
 * planning in them for a given coordinate. The installation checks all go through isAppInstalled
 * with the package constants. Each navigate method builds an app-specific URI from the latitude
 * and longitude and starts it, catching any failure so that callers never see an exception.
 */
package com.elnorex.phonelocation.help;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.elnorex.phonelocation.util.PackageUtils;

import java.util.ArrayList;
import java.util.List;

public class MapNavigationUtils {
    /**
     * 百度地图APP
     */
    private static final String PACKAGE_BAIDU_MAP = "com.baidu.BaiduMap";
    /**
     * 高德地图APP
     */
    private static final String PACKAGE_AMAP = "com.autonavi.minimap";
    /**
     * 腾讯地图APP
     */
    private static final String PACKAGE_TENCENT_MAP = "com.tencent.map";
    /**
     * 是否安装高德地图
     */
    public static boolean isAmapInstalled(Context context){
        return isAppInstalled(context, PACKAGE_AMAP);
    }

    /**
     * 检查包是不是存在
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        // Flag 0 asks only for basic package info. The names are copied into a list and searched
        // linearly, so a null list gives false.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名
        // 从pinfo中将包名字逐一取出，压入pName list中
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                pName.add(pinfo.get(i).packageName);
            }
        }
        return pName.contains(packageName);
    }

    /**
     * 是否安装百度地图
     */
    public static boolean isBaiduMapInstalled(Context context) {
        return isAppInstalled(context, PACKAGE_BAIDU_MAP);
    }

    /**
     * 是否安装腾讯地图
     */
    public static boolean isTencentMapInstalled(Context context) {
        return isAppInstalled(context, PACKAGE_TENCENT_MAP);
    }

    /**
     * 调用百度地图进行导航
     *
     * @param context context
     * @param latLng  latLng
     */
    public static void navigateWithBaiduMap(Context context, LatLng latLng) {
        try {
            // Intent.getIntent parses an intent: URI whose package part pins the target app. With
            // latitude 30.5 and longitude 114.3, the destination reads latlng:30.5,114.3, and
            // coord_type marks the coordinates as gcj02.
            Intent intent = Intent.getIntent("intent://map/direction?" + "destination=latlng:" + latLng.latitude + "," + latLng.longitude + "|name:"+"目的地" +        //终点
                    "&coord_type=gcj02&mode=driving&&src=appname"
                    + "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
            context.startActivity(intent); //启动调用
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * 导航
     *
     * @param context context
     * @param end     终点
     */
    public static void navigateWithAmap(Context context, LatLng end) {
        try {
            // Same pattern as the method above: a scheme URI is parsed by Intent.getIntent, with
            // latitude and longitude appended through Double.toString, and any failure is only
            // printed.
            Intent intent = Intent.getIntent("androidamap://navi?sourceApplication="+ PackageUtils.getAppName()+"&poiname="+"目的地"+"&lat="+end.latitude+"&lon="+end.longitude+"&dev=0");
            context.startActivity(intent); //启动调用
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 腾讯地图路线规划
     */
    public static void navigateWithTencentMap(Context context, LatLng latLng, String destinationName) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The destination name passes through Uri.encode so that spaces or symbols in it
            // cannot break the query; tocoord takes the latitude first, then the longitude.
            intent.setData(Uri.parse("qqmap://map/routeplan?type=drive&to=" + Uri.encode(destinationName) + "&tocoord=" + latLng.latitude +
                    "," + latLng.longitude));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // This toast appears for any failure, not only for a missing app.
            Toast.makeText(context, "未安装腾讯地图", Toast.LENGTH_SHORT).show();
        }
    }
}
