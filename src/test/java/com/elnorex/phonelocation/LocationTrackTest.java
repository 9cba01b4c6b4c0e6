/*
 * Sets up a stub backend where two new users become friends and the friend uploads the three TRACK
 * points, then logs the app in as the first user. The tests drive LocationActivity,
 * HistoryActivity and a PanoramaActivity subclass under Robolectric, checking map overlays, map
 * status, tab labels, toasts, dialogs and started intents. The setup runs in a fixed order:
 * register, take tokens, send and accept the friend request, upload the points, then log the app
 * in. Each test uses the fields it fills and the shared TRACK table, and expected positions,
 * centres and zooms are derived from TRACK.
 */
package com.elnorex.phonelocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.elnorex.phonelocation.activity.HistoryActivity;
import com.elnorex.phonelocation.activity.LocationActivity;
import com.elnorex.phonelocation.activity.PanoramaActivity;
import com.elnorex.phonelocation.activity.request.LoginService;
import com.elnorex.phonelocation.dialog.MapChooserDialog;
import com.elnorex.phonelocation.fragment.HistoryFragment;
import com.elnorex.phonelocation.fragment.LocationFragment;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.common.vo.LocationHistory;
import com.elnorex.phonelocation.util.DateUtil;
import com.google.gson.JsonObject;
import com.zxierbazi.sjhdw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import de.greenrobot.event.EventBus;

/**
 * A friend's location, the track (HistoryFragment in LocationActivity, HistoryActivity)
 * and the street panorama, for a user whose friend uploaded three points today; then the track's
 * zoom-from-distance table and empty-day toast.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationTrackTest {
    /**
     * Used both for backend registration and login and for the app's own LoginService login, so
     * all of them must agree.
     */
    private static final String PASSWORD = "pass1234";
    /**
     * Sent with every uploaded point; seeing it in tvAddress is how the tests know the location
     * screen has loaded its data.
     */
    private static final String ADDRESS = "北京市东城区测试路1号";
    /** The friend's uploads today, oldest first: about 4.2 km from first to last. */
    private static final double[][] TRACK = {{39.90, 116.39}, {39.91, 116.40}, {39.93, 116.42}};

    /**
     * Filled anew before each test by the setup method.
     */
    private Application app;
    private String me;
    private String friend;
    /**
     * Backend tokens for direct calls; they are separate from the app's cached login, which is
     * switched with LoginService.
     */
    private String myToken;
    private String friendToken;

    @Before
    public void friendsWithTrack() throws Exception {
        app = TestHost.prepare();
        me = TestHost.newPhone();
        friend = TestHost.newPhone();
        myToken = registerAndLogin(me);
        friendToken = registerAndLogin(friend);
        call(myToken, "friend/request_friend", "{\"otherUserName\":\"" + friend + "\"}");
        // Takes the first pending request in the friend's list; a newly created phone should have
        // only the one just sent.
        long requestId = call(friendToken, "friend/request_list", "{\"pageIndex\":0}").getAsJsonObject("data")
                .getAsJsonArray("content").get(0).getAsJsonObject().get("id").getAsLong();
        call(friendToken, "friend/process_request", "{\"requestId\":" + requestId + ",\"accept\":true}");
        for (double[] p : TRACK) {
            // Locale.US keeps the decimal separator a dot so the JSON numbers parse; the keys are
            // sent with the exact spelling the backend reads.
            call(friendToken, "location/add_location", String.format(Locale.US,
                    "{\"latituide\":%s,\"logituide\":%s,\"address\":\"%s\"}", p[0], p[1], ADDRESS));
        }
        LoginService.login(me, PASSWORD);
        // The app's login is asynchronous, so the test awaits until the cached login data names
        // this user before any screen opens.
        TestHost.await(() -> me.equals(CacheUtils.getLoginData().getUserName()));
    }

    /**
     * The friend's last location, address and time, the navigation chooser and the panorama button; a friend
     * who never reported a fix gets the offer to locate the number's city.
     */
    @Test
    public void friendLocationShowsLastFixNavigatesAndOpensPanorama() throws Exception {
        // The controller is opened inside try-with-resources, so it is closed when the block ends,
        // even if an assertion fails.
        try (ActivityController<LocationActivity> c = Robolectric.buildActivity(LocationActivity.class,
                new Intent(app, LocationActivity.class).putExtra("extra_bean", friend)).setup()) {
            LocationActivity a = c.get();
            TextView address = a.findViewById(R.id.tvAddress);
            // The address arrives from the backend later, so the test awaits it before reading the
            // other fields.
            TestHost.await(() -> ADDRESS.contentEquals(address.getText()));
            assertEquals(friend, ((TextView) a.findViewById(R.id.tvPhone)).getText().toString());
            // The backend reports locationTime as an ISO-8601 UTC string; parsing it here gives
            // the same instant the app formats, so the expected label does not depend on the
            // device time zone.
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            long time = iso.parse(call(myToken, "location/last_location", "{\"otherUserName\":\"" + friend + "\"}")
                    .getAsJsonObject("data").get("locationTime").getAsString()).getTime();
            assertEquals("定位时间:" + DateUtil.format(time, "MM-dd HH:mm"),
                    ((TextView) a.findViewById(R.id.tvLocationTime)).getText().toString());
            BaiduMap map = map(a);
            // The friend's marker is expected to be the last overlay added to the map.
            Marker marker = (Marker) map.getOverlays().get(map.getOverlays().size() - 1);
            assertLatLng(TRACK[2], marker.getPosition());
            assertEquals(R.mipmap.ic_icon, marker.getIcon().getResourceId());
            assertLatLng(TRACK[2], map.getMapStatus().target);
            // A single location is shown at zoom 18, unlike the track view, where zoom depends on
            // distance.
            assertEquals(18f, map.getMapStatus().zoom, 0);

            // Navigation: Baidu Map installed gets the friend's point; Tencent Map missing gets a toast.
            PackageInfo baidu = new PackageInfo();
            baidu.packageName = "com.baidu.BaiduMap";
            shadowOf(app.getPackageManager()).installPackage(baidu);
            a.findViewById(R.id.navi).performClick();
            Dialog chooser = TestHost.latestDialog();
            assertTrue(chooser instanceof MapChooserDialog && chooser.isShowing());
            chooser.findViewById(R.id.tvBaidu).performClick();
            assertFalse(chooser.isShowing());
            Intent nav = TestHost.nextStarted(a);
            assertEquals("com.baidu.BaiduMap", nav.getPackage());
            // Only the prefix is checked: the destination is the last TRACK point, and whatever
            // follows the separator is left open.
            assertTrue(nav.getDataString(), nav.getDataString().startsWith("bdapp://map/direction?destination=latlng:39.93,116.42|"));
            a.findViewById(R.id.navi).performClick();
            TestHost.latestDialog().findViewById(R.id.tvTencent).performClick();
            assertEquals("未安装腾讯地图", ShadowToast.getTextOfLatestToast());
            // A missing app only raises a toast, so no further activity is started.
            assertNull(TestHost.nextStarted(a));

            a.findViewById(R.id.btPanorama).performClick();
            Intent panorama = TestHost.nextStarted(a);
            assertEquals(PanoramaActivity.class.getName(), panorama.getComponent().getClassName());
            assertLatLng(TRACK[2], panorama.getParcelableExtra("latLng"));
        }
        // The second half swaps roles: logged in as the friend, the test opens the first user, who
        // never uploaded a point.
        LoginService.login(friend, PASSWORD);
        TestHost.await(() -> friend.equals(CacheUtils.getLoginData().getUserName()));
        try (ActivityController<LocationActivity> c = Robolectric.buildActivity(LocationActivity.class,
                new Intent(app, LocationActivity.class).putExtra("extra_bean", me)).setup()) {
            // The dialog may appear only after the backend replies, so the test polls until it
            // shows a message with the expected prefix.
            TestHost.await(() -> {
                TextView message = TestHost.latestDialog().findViewById(android.R.id.message);
                return message != null && message.getText().toString().startsWith("该号码未使用过本软件");
            });
            assertEquals("该好友暂未使用定位", ShadowToast.getTextOfLatestToast());
        }
    }

    /** The track tab of LocationActivity (HistoryFragment): day tabs, track, empty day, back. */
    @Test
    public void trackTabDrawsTodayAndReturnsToLocationTab() {
        try (ActivityController<LocationActivity> c = openTrackTab()) {
            LocationActivity a = c.get();
            // The location screen's title bar is hidden while the track fragment is shown and
            // comes back after return.
            assertEquals(View.GONE, a.findViewById(R.id.rlTitleLayout).getVisibility());
            BaiduMap map = map(a);
            // Three overlays means the track is drawn: the polyline plus the start and end
            // markers.
            TestHost.await(() -> map.getOverlays().size() == 3);
            assertTodaysTrack(map);
            TabLayout tabs = a.findViewById(R.id.tabLayout);
            // Inside LocationActivity, the first two tabs carry only a day word and the third
            // carries only a date, in contrast to HistoryActivity's two-line labels.
            assertTabs(tabs, "今天", "昨天", DateUtil.getDisplayDate(-2));

            tabs.getTabAt(1).select();
            TestHost.await(() -> "没有找到昨天历史轨迹记录".equals(ShadowToast.getTextOfLatestToast()));
            // An empty day clears the old track instead of leaving it on the map.
            assertTrue(map.getOverlays().isEmpty());
            tabs.getTabAt(0).select();
            // Selecting today again fetches and redraws the same three overlays.
            TestHost.await(() -> map.getOverlays().size() == 3);

            a.findViewById(R.id.iv_return).performClick();
            TestHost.settle();
            assertEquals(View.VISIBLE, a.findViewById(R.id.rlTitleLayout).getVisibility());
            assertEquals(View.VISIBLE, a.findViewById(R.id.btPanorama).getVisibility());
            assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LocationFragment);
        }
    }

    /** HistoryActivity's dated day tabs, today's track and an empty day. */
    @Test
    public void historyActivityDrawsTodayAndToastsEmptyDay() {
        Intent intent = new Intent(app, HistoryActivity.class).putExtra("phoneNumber", friend)
                .putExtra("latLng", new LatLng(TRACK[2][0], TRACK[2][1]));
        try (ActivityController<HistoryActivity> c = Robolectric.buildActivity(HistoryActivity.class, intent).setup()) {
            HistoryActivity a = c.get();
            assertEquals("历史足迹", ((TextView) a.findViewById(R.id.toolbar_title)).getText().toString());
            TabLayout tabs = a.findViewById(R.id.tabLayout);
            // Each label is a day word and the display date, joined by a newline, for offsets 0,
            // -1 and -2.
            assertTabs(tabs, "今天\n" + DateUtil.getDisplayDate(0), "昨天\n" + DateUtil.getDisplayDate(-1),
                    "前天\n" + DateUtil.getDisplayDate(-2));
            BaiduMap map = map(a);
            TestHost.await(() -> map.getOverlays().size() == 3);
            assertTodaysTrack(map);

            tabs.getTabAt(2).select();
            TestHost.await(() -> "没有找到前天历史轨迹记录".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(map.getOverlays().isEmpty());
        }
    }

    /** The panorama loads at the given point (converted, longitude first), then shows; a load error hides it. */
    @Test
    public void panoramaLoadsAtGivenPosition() {
        LatLng at = new LatLng(TRACK[2][0], TRACK[2][1]);
        Intent intent = new Intent(app, PanoramaProbe.class).putExtra("latLng", at);
        try (ActivityController<PanoramaProbe> c = Robolectric.buildActivity(PanoramaProbe.class, intent).setup()) {
            PanoramaProbe a = c.get();
            // The expected position applies the same COMMON-to-Baidu conversion the activity is
            // expected to make, so it matches even though the converted value is not TRACK[2].
            LatLng bd = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON).coord(at).convert();
            assertTrue(a.begun);
            // The loaded position is JSON with X as longitude and Y as latitude; %f prints six
            // decimals, which is the form the probe receives.
            assertEquals(String.format(Locale.US, "{\"X\":%f,\"Y\":%f}", bd.longitude, bd.latitude), a.loaded);
            assertEquals("街道全景", ((TextView) a.findViewById(R.id.toolbar_title)).getText().toString());
            View panorama = a.findViewById(R.id.panorama);
            assertEquals(View.VISIBLE, panorama.getVisibility());

            // The error callback is called directly, as if the panorama view had failed to load.
            a.onLoadPanoramaError("no street view");
            TestHost.settle();
            assertEquals(View.INVISIBLE, panorama.getVisibility());
            assertEquals("加载错误，该位置没有街景图", ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Rule: HistoryFragment's zoom from the start-to-end distance; each step of the table at its
     * distance and one metre past it (zoom 20 at 0 m down to 3 beyond 2000 km), centred between them.
     */
    @Test
    public void historyFragmentZoomFollowsDistanceTable() {
        // Distances in metres, largest first; at its exact distance, index k expects zoom k + 4,
        // so 2000000 m gives 4 and 0 m gives 20.
        int[] steps = {2000000, 1000000, 500000, 200000, 100000, 50000, 25000, 20000, 10000, 5000, 2000, 1000, 500, 100, 50, 20, 0};
        try (ActivityController<LocationActivity> c = openTrackTab()) {
            BaiduMap map = map(c.get());
            TestHost.await(() -> map.getOverlays().size() == 3);
            // The metres in one degree of latitude are measured with the same DistanceUtil, so the
            // offsets below convert back to the intended distances.
            double metresPerDegree = DistanceUtil.getDistance(new LatLng(0, 100), new LatLng(1, 100));
            for (int k = 0; k < steps.length; k++) {
                for (int extra = 0; extra <= 1; extra++) {
                    int metres = steps[k] + extra;
                    LatLng start = new LatLng(10, 100);
                    LatLng end = new LatLng(10 + (metres + 0.5) / metresPerDegree, 100);
                    assertEquals(metres, (int) DistanceUtil.getDistance(start, end));
                    // Posting the list on the default EventBus feeds the fragment a two-point
                    // track without going through the backend.
                    EventBus.getDefault().post(new ArrayList<>(Arrays.asList(point(start), point(end))));
                    MapStatus status = map.getMapStatus();
                    // One metre past a step drops the zoom by one: 5000 m gives 13 at k = 9, and
                    // 5001 m gives 12.
                    assertEquals(metres + " m", k + 4 - extra, status.zoom, 0);
                    // Only latitude is checked because both points share longitude 100.
                    assertEquals((start.latitude + end.latitude) / 2, status.target.latitude, 1e-9);
                }
            }
        }
    }

    /**
     * Rule: the empty-day toast names the tab chosen last and clears the old track; a null result
     * leaves the map as it was and says nothing; a failed request answers as an empty day.
     */
    @Test
    public void emptyDayToastNamesSelectedDayAndNullChangesNothing() throws Exception {
        try (ActivityController<LocationActivity> c = openTrackTab()) {
            LocationActivity a = c.get();
            BaiduMap map = map(a);
            TestHost.await(() -> map.getOverlays().size() == 3);
            TabLayout tabs = a.findViewById(R.id.tabLayout);
            // The day two back has no points, so its toast names that tab and the map is emptied.
            tabs.getTabAt(2).select();
            TestHost.await(() -> "没有找到前天历史轨迹记录".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(map.getOverlays().isEmpty());

            tabs.getTabAt(0).select();
            TestHost.await(() -> map.getOverlays().size() == 3);
            // Clearing the toasts lets the next check show that the null event raised no toast.
            ShadowToast.reset();
            HistoryFragment fragment = (HistoryFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            // Calling the event handler directly with null acts as a null result from the backend.
            fragment.historyEvent(null);
            TestHost.settle();
            assertEquals(3, map.getOverlays().size());
            assertNull(ShadowToast.getTextOfLatestToast());

            // A failed request (the friend stopped sharing) answers as an empty day and closes the loading dialog.
            call(friendToken, "location/set_sharing_my_location", "{\"share\":false}");
            tabs.getTabAt(1).select();
            tabs.getTabAt(0).select();
            // The await is for today's text because the tab chosen last, not the failure, decides
            // which day the toast names.
            TestHost.await(() -> "没有找到今天历史轨迹记录".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(TestHost.latestDialog().isShowing());
        }
    }

    /** PanoramaActivity as the app runs it, noting what the panorama view reports to it. */
    public static class PanoramaProbe extends PanoramaActivity {
        /**
         * Set when the panorama view reports that loading started.
         */
        boolean begun;
        /**
         * The position string the view reports when loading ends; it stays null until then.
         */
        String loaded;

        @Override
        public void onLoadPanoramaBegin() {
            begun = true;
            super.onLoadPanoramaBegin();
        }

        @Override
        public void onLoadPanoramaEnd(String position) {
            loaded = position;
            super.onLoadPanoramaEnd(position);
        }
    }

    private ActivityController<LocationActivity> openTrackTab() {
        // The caller owns the returned controller and closes it in its own try-with-resources.
        ActivityController<LocationActivity> c = Robolectric.buildActivity(LocationActivity.class,
                new Intent(app, LocationActivity.class).putExtra("extra_bean", friend)).setup();
        TextView address = c.get().findViewById(R.id.tvAddress);
        TestHost.await(() -> ADDRESS.contentEquals(address.getText()));
        // The switchover button is clicked only after the address appears, so the location
        // fragment has loaded before the track fragment replaces it.
        c.get().findViewById(R.id.switchover).performClick();
        TestHost.await(() -> c.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HistoryFragment);
        return c;
    }

    private static BaiduMap map(android.app.Activity a) {
        // Each activity is expected to hold its MapView under the same bmapView id.
        return ((MapView) a.findViewById(R.id.bmapView)).getMap();
    }

    private static void assertTabs(TabLayout tabs, String... labels) {
        // The count is checked first, so an extra or missing tab fails before the label loop,
        // which expects every tab's custom view to be a TextView.
        assertEquals(labels.length, tabs.getTabCount());
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], ((TextView) tabs.getTabAt(i).getCustomView()).getText().toString());
        }
    }

    /** A polyline through the three points, start and end markers, centred between them at zoom 13 (~4.2 km: the 5 km step). */
    private static void assertTodaysTrack(BaiduMap map) {
        // Overlay order is fixed: polyline first, then the start marker, then the end marker.
        List<Overlay> overlays = map.getOverlays();
        List<LatLng> line = ((Polyline) overlays.get(0)).getPoints();
        assertEquals(TRACK.length, line.size());
        for (int i = 0; i < TRACK.length; i++) {
            assertLatLng(TRACK[i], line.get(i));
        }
        Marker start = (Marker) overlays.get(1);
        Marker end = (Marker) overlays.get(2);
        assertEquals(R.mipmap.ic_start, start.getIcon().getResourceId());
        assertLatLng(TRACK[0], start.getPosition());
        assertEquals(R.mipmap.ic_end, end.getIcon().getResourceId());
        assertLatLng(TRACK[2], end.getPosition());
        // The centre is the midpoint of the first and last points, not of all three: (39.90 +
        // 39.93) / 2 = 39.915 and (116.39 + 116.42) / 2 = 116.405.
        assertLatLng(new double[]{39.915, 116.405}, map.getMapStatus().target);
        assertEquals(13f, map.getMapStatus().zoom, 0);
    }

    private static void assertLatLng(double[] expected, LatLng actual) {
        // The 1e-9 tolerance allows only floating-point noise, so the positions must be passed
        // through without rounding or conversion.
        assertEquals(expected[0], actual.latitude, 1e-9);
        assertEquals(expected[1], actual.longitude, 1e-9);
    }

    private static LocationHistory point(LatLng p) {
        // Only the coordinates are set; the zoom test needs nothing else from a point.
        return new LocationHistory().setLatituide(p.latitude).setLogituide(p.longitude);
    }

    private static String registerAndLogin(String phone) throws Exception {
        // The same JSON serves both registration and login, and registration must return code 0,
        // so each phone must be new to the backend.
        String user = "{\"userName\":\"" + phone + "\",\"password\":\"" + PASSWORD + "\"}";
        call(null, "user/register", user);
        // Returns the token the backend issues at login, which later calls pass as their token.
        return call(null, "user/login", user).getAsJsonObject("data").get("token").getAsString();
    }

    /** POSTs JSON to the stub backend at the manifest's API_BASE_URL; fails unless code 0. */
    private static JsonObject call(String token, String endpoint, String json) throws Exception {
        JsonObject reply = TestHost.post(token, endpoint, json);
        // The failure message carries the endpoint and the whole reply, so a failing setup step
        // can be identified.
        assertEquals(endpoint + ": " + reply, 0, reply.get("code").getAsInt());
        return reply;
    }
}
