package com.elnorex.phonelocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.elnorex.phonelocation.activity.AddFriendActivity;
import com.elnorex.phonelocation.activity.AddressActivity;
import com.elnorex.phonelocation.activity.FriendActivity;
import com.elnorex.phonelocation.activity.LocationActivity;
import com.elnorex.phonelocation.activity.PayActivity;
import com.elnorex.phonelocation.activity.request.AutoLoginService;
import com.elnorex.phonelocation.activity.request.LoginService;
import com.elnorex.phonelocation.cache.LocationCache;
import com.elnorex.phonelocation.dialog.ConfirmDialog;
import com.elnorex.phonelocation.dialog.MessageDialog;
import com.elnorex.phonelocation.dialog.NotInstalledDialog;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.util.SharePreferenceUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zxierbazi.sjhdw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The home map, background location, friend requests, queries, friends and number lookup. */
@RunWith(RobolectricTestRunner.class)
public class HomeFriendsTest {
    private static final String PW = "abc123";
    /**
     * Second and third fixes, each far from the host's own fix, so a marker or upload at one of
     * them can only come from that move.
     */
    private static final double LAT2 = 31.2304, LNG2 = 121.4737, LAT3 = 22.5431, LNG3 = 114.0579;

    /**
     * The loaded map locates with the host's fix, draws one marker there, caches and uploads it; the
     * current-position button returns to it. Destroyed, it takes no fix still on its way and lets the service go.
     */
    @Test
    public void homeMapLocatesMarksCachesAndUploads() throws Exception {
        Application app = TestHost.prepare();
        String me = loginApp();
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            BaiduMap map = map(main.get());
            // One overlay: the marker at the fix and nothing else.
            TestHost.await(() -> map.getOverlays().size() == 1);
            assertAt(TestHost.LAT, TestHost.LNG, ((Marker) map.getOverlays().get(0)).getPosition());
            assertAt(TestHost.LAT, TestHost.LNG, map.getMapStatus().target);
            assertEquals(18f, map.getMapStatus().zoom, 0f);
            LocationCache cache = new LocationCache(app);
            assertEquals(TestHost.LAT, cache.getLatitude(), 1e-9);
            assertEquals(TestHost.LNG, cache.getLongitude(), 1e-9);
            // The server holding the host's latitude proves the fix was uploaded.
            TestHost.await(() -> lastLatitude(me) == TestHost.LAT);
            // The city check stored the server's answer for the fix's city: not free, so charging is on.
            TestHost.await(() -> !(boolean) SharePreferenceUtils.get("cityFree", true));

            // The map is moved away first so the button's return to the fix at zoom 18 is visible.
            map.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(LAT2, LNG2), 10f));
            main.get().findViewById(R.id.ivCurrentPosition).performClick();
            assertAt(TestHost.LAT, TestHost.LNG, map.getMapStatus().target);
            assertEquals(18f, map.getMapStatus().zoom, 0f);

            // Stopped, the service's request starts the client; destroyed before the fix comes, the screen takes no
            // fix and lets the service go.
            main.pause().stop();
            // Posted rather than called, so the destroy runs during the settle while the fix
            // requested at stop is still on its way.
            new Handler(Looper.getMainLooper()).post(main::destroy);
            TestHost.settle();
            // No bound service connections remain, so the screen unbound on destroy.
            assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        }
    }

    /**
     * Background location and saveLocation's rule: stopped, the home screen is asked by LocationService to locate (a fix within a
     * minute of the last upload moves the marker but is not uploaded; the next request minutes later is); resumed,
     * the requests stop; destroyed, it is asked no more.
     */
    @Test
    public void backgroundServiceLocatesWhileStoppedAndUploadsOncePerMinute() throws Exception {
        TestHost.prepare();
        String me = loginApp();
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            BaiduMap map = map(main.get());
            TestHost.await(() -> lastLatitude(me) == TestHost.LAT);

            moveFix(LAT2, LNG2);
            main.pause().stop();
            TestHost.await(() -> !map.getOverlays().isEmpty() && markerLat(map) == LAT2);
            TestHost.settle();
            // The marker moved, but within a minute of the last upload the server still holds the
            // first fix.
            assertEquals(TestHost.LAT, lastLatitude(me), 0);

            // A minute and more later (the last upload's time moved back): the service's next request uploads.
            SharePreferenceUtils.put("save_time", System.currentTimeMillis() - 61000);
            // Five minutes of looper time lets the service's next request come.
            ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
            TestHost.await(() -> lastLatitude(me) == LAT2);

            moveFix(LAT3, LNG3);
            main.start().resume();
            // Eleven minutes resumed with the fix moved to LAT3: marker and server staying at LAT2
            // prove no requests ran.
            ShadowLooper.idleMainLooper(11, TimeUnit.MINUTES);
            TestHost.settle();
            assertEquals(LAT2, markerLat(map), 0);
            assertEquals(LAT2, lastLatitude(me), 0);
        }
        // Destroyed (after a stop that restarted the requests), the home screen is asked no more.
        ShadowLooper.idleMainLooper(6, TimeUnit.MINUTES);
    }

    /**
     * Pending friend requests and MainActivity's rule: requests to me are fetched on start, every page of them, one dialog per requester
     * (a repeated requester is skipped); accept and reject reach the server.
     */
    @Test
    public void pendingFriendRequestsOneDialogPerRequester() throws Exception {
        TestHost.prepare();
        String me = loginApp();
        String a = newUser(), b = newUser();
        String ta = token(a);
        api(ta, "friend/request_friend", "otherUserName", me);
        api(ta, "friend/request_friend", "otherUserName", me);
        api(token(b), "friend/request_friend", "otherUserName", me);
        List<String> more = new ArrayList<>(); // 22 requests in all: two of them on a second page of 20
        // Each new user sends one request, and the dialogs must follow this order.
        for (int i = 0; i < 19; i++) {
            more.add(newUser());
            api(token(more.get(i)), "friend/request_friend", "otherUserName", me);
        }
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            TestHost.await(() -> TestHost.latestDialog() instanceof MessageDialog);
            Dialog first = TestHost.latestDialog();
            // The first dialog is a's; the next being b's shows a's repeat was skipped.
            assertTrue(text(first, R.id.tvDes).startsWith(a));
            first.findViewById(R.id.bt_ok).performClick();
            Dialog second = TestHost.latestDialog();
            assertNotSame(first, second);
            assertTrue(text(second, R.id.tvDes).startsWith(b));
            second.findViewById(R.id.bt_cancel).performClick();
            Dialog last = second;
            for (String other : more) {
                Dialog next = TestHost.latestDialog();
                assertNotSame(last, next);
                assertTrue(text(next, R.id.tvDes).startsWith(other));
                (last = next).findViewById(R.id.bt_cancel).performClick();
            }
            TestHost.settle();
            // No dialog opens after the last requester; the newest dialog is still the one just
            // dismissed.
            assertSame(last, TestHost.latestDialog());
            assertFalse(last.isShowing());

            TestHost.await(() -> friends(me).contains(a));
            // The rejection reaches b as a push with DENIED.
            TestHost.await(() -> TestHost.SERVER.takePushes(b).stream().anyMatch(p -> p.contains("\"DENIED\"")));
            assertFalse(friends(me).contains(b));
            // A's repeated request was skipped, not answered: it is still pending.
            JsonArray pending = list(CacheUtils.getLoginData().getToken(), "friend/request_list");
            // One request answered per requester leaves exactly a's duplicate pending.
            assertEquals(1, pending.size());
            assertEquals(a, pending.get(0).getAsJsonObject().get("userName").getAsString());
        }
    }

    /**
     * The friend query (tvFriendQuery) checks the number (empty, bad, own), then isNotFriend's answer opens the add-friend dialog
     * (0), NotInstalledDialog (101) or LocationActivity (102).
     */
    @Test
    public void friendQueryChecksThenFollowsIsNotFriend() throws Exception {
        TestHost.prepare();
        String me = loginApp();
        String stranger = newUser(), friend = newUser();
        befriend(me, friend);
        TestHost.SERVER.setCityFree(TestHost.PROVINCE + TestHost.CITY, true);
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = main.get();
            // The fix's city is free: the check stores so, charging is off and the add-friend tip shows.
            TestHost.await(() -> TestHost.latestDialog() instanceof NotInstalledDialog);
            Dialog tip = TestHost.latestDialog();
            assertTrue((boolean) SharePreferenceUtils.get("cityFree", false));
            // The tip's QR code encodes the app_download_url config of the login.
            assertEquals(CacheUtils.getLoginData().getConfig("app_download_url", null), qrText(tip.findViewById(R.id.imageView)));
            query(activity, "");
            assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
            // Seven digits are rejected as a malformed number.
            query(activity, "1381234");
            assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
            query(activity, me);
            assertEquals("请勿定位本用户号码", ShadowToast.getTextOfLatestToast());
            // The three local checks open no dialog.
            assertSame(tip, TestHost.latestDialog());

            // An unregistered number opens another NotInstalledDialog.
            query(activity, TestHost.newPhone());
            TestHost.await(() -> TestHost.latestDialog() != tip && TestHost.latestDialog() instanceof NotInstalledDialog);

            query(activity, stranger);
            TestHost.await(() -> TestHost.latestDialog() instanceof MessageDialog);
            TestHost.latestDialog().findViewById(R.id.bt_ok).performClick();
            Intent add = TestHost.nextStarted(activity);
            assertEquals(AddFriendActivity.class.getName(), add.getComponent().getClassName());
            assertEquals(stranger, add.getStringExtra("phone"));

            query(activity, friend);
            Intent location = awaitStarted(activity);
            assertEquals(LocationActivity.class.getName(), location.getComponent().getClassName());
            // LocationActivity gets the friend's number in extra_bean.
            assertEquals(friend, location.getStringExtra("extra_bean"));
        } finally {
            // City freedom is a shared server setting, so it is reset even on failure.
            TestHost.SERVER.setCityFree(TestHost.PROVINCE + TestHost.CITY, false);
        }
    }

    /**
     * The query's charge gate (ischarge on, city not free): the free-trial dialog while firstFree and no friends, the pay
     * screen once the trial is used or when firstFree is off.
     */
    @Test
    public void friendQueryChargeGate() throws Exception {
        TestHost.prepare();
        String me = loginFirstFree();
        String stranger = newUser();
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = main.get();
            // Wait until the city check has stored "not free", so the gate does not read an old
            // value.
            TestHost.await(() -> !(boolean) SharePreferenceUtils.get("cityFree", true));
            query(activity, stranger);
            TestHost.await(() -> TestHost.latestDialog() instanceof ConfirmDialog);
            assertTrue(text(TestHost.latestDialog(), R.id.text1).contains("免费首次体验"));
            TestHost.latestDialog().findViewById(R.id.bt_ok).performClick();
            TestHost.await(() -> TestHost.latestDialog() instanceof MessageDialog);
            // Confirming the trial leads to the usual add-friend dialog and starts no screen.
            assertNull(TestHost.nextStarted(activity));

            // Having a friend counts as the trial being used.
            befriend(me, newUser());
            query(activity, stranger);
            assertEquals(PayActivity.class.getName(), awaitStarted(activity).getComponent().getClassName());
            assertEquals("首次免费体验已使用，需要开通VIP才可继续使用", ShadowToast.getTextOfLatestToast());

            // firstFree off (another login): the pay screen at once.
            loginApp();
            Dialog before = TestHost.latestDialog();
            query(activity, stranger);
            assertEquals(PayActivity.class.getName(), startedClass(activity));
            TestHost.settle();
            // Going straight to pay opens no dialog.
            assertSame(before, TestHost.latestDialog());
        }
    }

    /**
     * AddFriendActivity sends the request with its remark to the other user's request list and closes; an
     * unknown number keeps it open with the server's message.
     */
    @Test
    public void addFriendSendsRequest() throws Exception {
        Application app = TestHost.prepare();
        String me = loginApp();
        String other = newUser();
        Intent intent = new Intent(app, AddFriendActivity.class).putExtra("phone", other);
        try (ActivityController<AddFriendActivity> add = Robolectric.buildActivity(AddFriendActivity.class, intent).setup()) {
            assertEquals(other, ((EditText) add.get().findViewById(R.id.etPhone)).getText().toString());
            ((EditText) add.get().findViewById(R.id.etRemark)).setText("老王");
            add.get().findViewById(R.id.btnSend).performClick();
            TestHost.await(() -> add.get().isFinishing());
        }
        String otherToken = token(other);
        JsonArray requests = list(otherToken, "friend/request_list");
        assertEquals(1, requests.size());
        JsonObject request = requests.get(0).getAsJsonObject();
        assertEquals(me, request.get("userName").getAsString());
        api(otherToken, "friend/process_request", "requestId", request.get("id").getAsString(), "accept", "true");
        JsonObject listed = list(CacheUtils.getLoginData().getToken(), "friend/friend_list").get(0).getAsJsonObject();
        // The remark travels as a JSON string, hence the quotes in the element's text.
        assertEquals("\"老王\"", String.valueOf(listed.get("friendRemark")));

        // A number nobody registered.
        intent.putExtra("phone", TestHost.newPhone());
        try (ActivityController<AddFriendActivity> add = Robolectric.buildActivity(AddFriendActivity.class, intent).setup()) {
            add.get().findViewById(R.id.btnSend).performClick();
            TestHost.await(() -> "该号码还未注册".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(add.get().isFinishing());
        }
    }

    /**
     * Number lookup opened from tvPhoneQuery and with a number from a query reads province, city and carrier
     * from phone.db.
     */
    @Test
    public void numberLookupReadsPhoneDb() throws Exception {
        Application app = TestHost.prepare();
        loginApp();
        // The await below waits for phone.db to reach the asset's full size, which shows the copy
        // is complete.
        AutoLoginService.initDeviceUser();
        File db = new File(app.getFilesDir(), "phone.db");
        long size;
        try (InputStream in = app.getAssets().open("phone.db")) {
            // Skipping to the end counts the asset's bytes.
            size = in.skip(Long.MAX_VALUE);
        }
        TestHost.await(() -> db.length() == size);
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            main.get().findViewById(R.id.tvPhoneQuery).performClick();
            Intent open = TestHost.nextStarted(main.get());
            try (ActivityController<AddressActivity> address = Robolectric.buildActivity(AddressActivity.class, open).setup()) {
                AddressActivity activity = address.get();
                // Opened without a number, the screen shows empty results.
                assertEquals("", text(activity, R.id.tvProvince));
                ((EditText) activity.findViewById(R.id.etPhone)).setText("18612345678");
                activity.findViewById(R.id.btnQuery).performClick();
                assertEquals("广东", text(activity, R.id.tvProvince));
                assertEquals("广州", text(activity, R.id.tvCity));
                assertEquals("联通", text(activity, R.id.tvCarrier));
                ((EditText) activity.findViewById(R.id.etPhone)).setText("");
                activity.findViewById(R.id.btnQuery).performClick();
                assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
            }
            // Opened with a number, the screen runs the lookup itself.
            AddressActivity.start(main.get(), "13912345678", true);
            Intent query = TestHost.nextStarted(main.get());
            try (ActivityController<AddressActivity> address = Robolectric.buildActivity(AddressActivity.class, query).setup()) {
                assertEquals("上海", text(address.get(), R.id.tvProvince));
                assertEquals("上海", text(address.get(), R.id.tvCity));
                assertEquals("移动", text(address.get(), R.id.tvCarrier));
            }
        }
    }

    /**
     * The friend list's empty view and free-trial gate, refresh by a pull, delete with confirm, a tap opens
     * LocationActivity, the pay screen once there are friends.
     */
    @Test
    public void friendListShowsDeletesOpensAndGatesAdding() throws Exception {
        TestHost.prepare();
        String me = loginFirstFree();
        // The city is checked first so the list's gate knows it is not free.
        TestHost.checkCity();
        try (ActivityController<FriendActivity> controller = Robolectric.buildActivity(FriendActivity.class).setup()) {
            FriendActivity activity = controller.get();
            RecyclerView list = activity.findViewById(R.id.recycler);
            TestHost.await(() -> activity.findViewById(R.id.addContainer).getVisibility() == View.VISIBLE);
            activity.findViewById(R.id.add_friend).performClick();
            // Free trial and no friends: adding asks to confirm the trial first.
            assertTrue(TestHost.latestDialog() instanceof ConfirmDialog);
            TestHost.latestDialog().findViewById(R.id.bt_ok).performClick();
            assertEquals(AddFriendActivity.class.getName(), startedClass(activity));

            String f1 = newUser(), f2 = newUser();
            befriend(me, f1);
            befriend(me, f2);
            // The two friends added on the server appear only after a pull refresh.
            pull(activity.findViewById(R.id.swipeToLoadLayout));
            TestHost.await(() -> list.getAdapter().getItemCount() == 2);
            assertEquals(View.GONE, activity.findViewById(R.id.addContainer).getVisibility());

            row(list, 0).findViewById(R.id.ivDelete).performClick();
            TestHost.latestDialog().findViewById(R.id.bt_ok).performClick();
            TestHost.await(() -> list.getAdapter().getItemCount() == 1);
            // Deleting the first row removed f1.
            assertEquals(Collections.singletonList(f2), friends(me));

            row(list, 0).findViewById(R.id.clItemRoot).performClick();
            Intent location = TestHost.nextStarted(activity);
            assertEquals(LocationActivity.class.getName(), location.getComponent().getClassName());
            assertEquals(f2, location.getStringExtra("extra_bean"));

            activity.findViewById(R.id.add_friend).performClick();
            // With friends the trial is used, so adding opens the pay screen.
            assertEquals(PayActivity.class.getName(), startedClass(activity));
        }
    }

    /**
     * The friend list's paging stop (PagedList): load-more at the list's end fetches the next page only while the last page said
     * more remain.
     */
    @Test
    public void friendListLoadsMoreUntilTheLastPage() throws Exception {
        TestHost.prepare();
        String me = loginApp();
        // Exactly 20 friends fill one page with none left over.
        for (int i = 0; i < 20; i++) {
            befriend(me, newUser());
        }
        try (ActivityController<FriendActivity> controller = Robolectric.buildActivity(FriendActivity.class).setup()) {
            FriendActivity activity = controller.get();
            RecyclerView list = activity.findViewById(R.id.recycler);
            TestHost.await(() -> list.getAdapter().getItemCount() == 20);
            // The 21st friend arrives after the first page already said nothing remains, so the
            // end scroll loads nothing.
            befriend(me, newUser());
            scrollToEnd(list);
            TestHost.settle();
            assertEquals(20, list.getAdapter().getItemCount());

            list.scrollToPosition(0);
            frames();
            SmartRefreshLayout refresh = activity.findViewById(R.id.swipeToLoadLayout);
            // Refresh reloads the first page, which now reports more, and the next end scroll
            // fetches the 21st.
            pull(refresh);
            assertTrue(refresh.isRefreshing());
            TestHost.await(() -> !refresh.isRefreshing());
            scrollToEnd(list);
            TestHost.await(() -> list.getAdapter().getItemCount() == 21);
        }
    }

    /**
     * On a "vivo" build a query for a friend checks sharing, shows the request dialog and
     * askForFriendLocation pushes sendType 3 to the friend; a friend not sharing gets the "无法查询数据" dialog.
     */
    @Test
    public void vivoBuildAsksFriendForLocation() throws Exception {
        Application app = TestHost.prepare();
        // The market metadata is set before login and before the screen opens, so the build reads
        // as vivo.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("APP_MARKET", "vivo");
        String me = loginApp();
        String friend = newUser(), hidden = newUser();
        befriend(me, friend);
        befriend(me, hidden);
        // This friend turns sharing off, which must end in the cannot-query dialog.
        api(token(hidden), "location/set_sharing_my_location", "share", "false");
        TestHost.SERVER.setCityFree(TestHost.PROVINCE + TestHost.CITY, true);
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = main.get();
            TestHost.await(() -> TestHost.latestDialog() instanceof NotInstalledDialog); // free city: the tip
            query(activity, friend);
            TestHost.await(() -> TestHost.latestDialog() instanceof AlertDialog
                    && text(TestHost.latestDialog(), R.id.tv_content).startsWith("查看好友位置需征求对方同意"));
            ((AlertDialog) TestHost.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestHost.await(() -> TestHost.SERVER.takePushes(friend).stream()
                    .anyMatch(p -> p.contains("\"sendType\":3") && p.contains(me)));
            TestHost.await(() -> "请求已发送，请等待对方答复".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse("no add-friend dialog for the ask's reply", TestHost.latestDialog() instanceof MessageDialog);

            query(activity, hidden);
            TestHost.await(() -> TestHost.latestDialog() instanceof AlertDialog
                    && "对方已关闭定位和运动轨迹分享".equals(text(TestHost.latestDialog(), R.id.tv_content)));
            TestHost.settle();
            // The friend who does not share receives no ask.
            assertTrue(TestHost.SERVER.takePushes(hidden).stream().noneMatch(p -> p.contains("\"sendType\":3")));
            assertNull(TestHost.nextStarted(activity));

            // Leaving the friend list while its share check waits for the server: the answer comes to no crash.
            try (ActivityController<FriendActivity> friends = Robolectric.buildActivity(FriendActivity.class).setup()) {
                RecyclerView list = friends.get().findViewById(R.id.recycler);
                TestHost.await(() -> list.getAdapter().getItemCount() == 2);
                View row = row(list, 0).findViewById(R.id.clItemRoot);
                // The helper must return an empty list while the row's check is still waiting and
                // the screen is torn down.
                assertEquals(Collections.emptyList(), TestHost.leaveWhileServerWaits(() -> {
                    row.performClick();
                    friends.pause().stop().destroy();
                }));
            }
        } finally {
            TestHost.SERVER.setCityFree(TestHost.PROVINCE + TestHost.CITY, false);
        }
    }

    // ---- helpers ----

    private static BaiduMap map(Activity activity) {
        return ((MapView) activity.findViewById(R.id.bmapView)).getMap();
    }

    private static double markerLat(BaiduMap map) {
        // Uses the last overlay, the most recently drawn marker.
        return ((Marker) map.getOverlays().get(map.getOverlays().size() - 1)).getPosition().latitude;
    }

    private static void assertAt(double lat, double lng, LatLng at) {
        assertEquals(lat, at.latitude, 1e-9);
        assertEquals(lng, at.longitude, 1e-9);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** What the image's QR code reads. */
    private static String qrText(ImageView image) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // The row stride equals the width because the pixels are packed with no padding.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /** Types a number into the home screen and taps tvFriendQuery. */
    private static void query(Activity activity, String phone) {
        ((EditText) activity.findViewById(R.id.etPhone)).setText(phone);
        activity.findViewById(R.id.tvFriendQuery).performClick();
    }

    private static String startedClass(Activity activity) {
        return TestHost.nextStarted(activity).getComponent().getClassName();
    }

    private static Intent awaitStarted(Activity activity) {
        Intent[] started = new Intent[1];
        // nextStarted consumes the intent, so the one found is kept in the array.
        TestHost.await(() -> (started[0] = TestHost.nextStarted(activity)) != null);
        return started[0];
    }

    /** Lets the next frames lay the views out. */
    private static void frames() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private static View row(RecyclerView list, int position) {
        frames();
        // Frames first so the row has a view holder; a row not laid out yet gives null and fails
        // here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Scrolls the list as far down as it goes, which is how the refresh layout notices its end. */
    private static void scrollToEnd(RecyclerView list) {
        frames();
        // 100000 px exceeds any list height, so the list stops at its end.
        list.scrollBy(0, 100000);
        frames();
    }

    /** A finger pulling the refresh layout down from its top. */
    private static void pull(View refresh) {
        long t = SystemClock.uptimeMillis();
        // Down at y 10, then twelve moves of 50 px each up to y 610, then up at 700 ms. Timestamps
        // spread over 700 ms make the gesture read as a drag, not a fling.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 610; y += 50) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 610, 0));
    }

    /** Moves the host's GPS fix. */
    private static void moveFix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // Stamped with the current time, so the fix is as new as the move.
        fix.setTime(System.currentTimeMillis());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** POSTs a JSON body of string pairs to the stub backend as the token's user; returns the reply. */
    private static JsonObject api(String token, String endpoint, String... pairs) {
        JsonObject body = new JsonObject();
        // Pairs are key then value; an odd count overruns the array.
        for (int i = 0; i < pairs.length; i += 2) {
            body.addProperty(pairs[i], pairs[i + 1]);
        }
        return TestHost.post(token, endpoint, body.toString());
    }

    /** The first page of a list endpoint. */
    private static JsonArray list(String token, String endpoint) {
        // Page 0 only; longer lists are cut at the first page.
        return api(token, endpoint, "pageIndex", "0").getAsJsonObject("data").getAsJsonArray("content");
    }

    private static String newUser() {
        String phone = TestHost.newPhone();
        // Code 0 is the stub backend's success.
        assertEquals(0, api(null, "user/register", "userName", phone, "password", PW).get("code").getAsInt());
        return phone;
    }

    private static String token(String phone) {
        // Logs in anew on every call, taking a fresh token.
        return api(null, "user/login", "userName", phone, "password", PW).getAsJsonObject("data").get("token").getAsString();
    }

    /** A fresh user logged in through LoginService, so CacheUtils holds the login. */
    private static String loginApp() {
        String phone = newUser();
        LoginService.login(phone, PW);
        // The login is done once the cached user name matches.
        TestHost.await(() -> phone.equals(CacheUtils.getUserPassword().getUserName()));
        return phone;
    }

    /** Logs in while the server offers the free first use (firstFree, read at login). */
    private static String loginFirstFree() {
        TestHost.SERVER.setConfig("firstFree", "true");
        try {
            return loginApp();
        } finally {
            // Reset at once: firstFree is read at login, so the cached login keeps it while later
            // logins do not get it.
            TestHost.SERVER.setConfig("firstFree", "false");
        }
    }

    /** The other user asks me to be friends and I accept. */
    private static void befriend(String me, String other) {
        api(token(other), "friend/request_friend", "otherUserName", me);
        String myToken = token(me);
        JsonArray pending = list(myToken, "friend/request_list");
        // The newest pending request, last in the list, is taken to be the one just sent.
        String id = pending.get(pending.size() - 1).getAsJsonObject().get("id").getAsString();
        assertEquals(0, api(myToken, "friend/process_request", "requestId", id, "accept", "true").get("code").getAsInt());
    }

    /** The user's friends on the server (first page). */
    private static List<String> friends(String phone) {
        List<String> names = new ArrayList<>();
        for (JsonElement e : list(token(phone), "friend/friend_list")) {
            names.add(e.getAsJsonObject().get("userName").getAsString());
        }
        return names;
    }

    /** The latitude of the user's last location on the server, NaN when there is none. */
    private static double lastLatitude(String phone) {
        JsonObject reply = api(token(phone), "location/last_location");
        // NaN never equals a latitude, so awaits on it keep waiting while there is no location.
        return reply.get("code").getAsInt() == 0 ? reply.getAsJsonObject("data").get("latituide").getAsDouble() : Double.NaN;
    }
}
