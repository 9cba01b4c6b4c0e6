/*
 * Robolectric tests that drive the app's settings, feedback, about and pay screens, its push
 * dialogs, its Binder proxies, its JSON parsing, several helper libraries and the membership
 * rules, against the stub server reached through TestHost. Every test except the JSON one starts
 * with TestHost.prepare(), and most then log in a newly registered user through login(). They
 * click real views and use TestHost.await or the looper to wait for asynchronous work. They then
 * check toasts, started intents, dialogs and server state read back through CommonApiService. A
 * second user is simulated with raw POSTs, and the pushes the stub server records for an alias are
 * collected by pushesTo() and handed to JPushManager.deliver as if they had arrived. Shared state
 * runs through CacheUtils, SharePreferenceUtils and the stub server.
 */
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
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.baidu.mapapi.model.LatLng;
import com.elnorex.ad.item.AdItem;
import com.elnorex.ad.util.AdController;
import com.elnorex.ad.util.AppUtils;
import com.elnorex.phonelocation.activity.AboutActivity;
import com.elnorex.phonelocation.activity.FeedbackActivity;
import com.elnorex.phonelocation.activity.LocationActivity;
import com.elnorex.phonelocation.activity.LoginActivity;
import com.elnorex.phonelocation.activity.PayActivity;
import com.elnorex.phonelocation.activity.ProtocolActivity;
import com.elnorex.phonelocation.activity.SettingActivity;
import com.elnorex.phonelocation.activity.request.FriendService;
import com.elnorex.phonelocation.activity.request.LoginService;
import com.elnorex.phonelocation.adapter.ProductAdapter;
import com.elnorex.phonelocation.bean.NumberAddressBean;
import com.elnorex.phonelocation.bean.ReplyAskForFriendLocationMsg;
import com.elnorex.phonelocation.cache.LocationCache;
import com.elnorex.phonelocation.help.MapNavigationUtils;
import com.elnorex.phonelocation.help.MemberChargeHelper;
import com.elnorex.phonelocation.help.PhoneNumberQuery;
import com.elnorex.phonelocation.json.JsonUtils;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.AskForFriendLocationDto;
import com.elnorex.phonelocation.net.net.common.dto.IsUserLocationSharedDto;
import com.elnorex.phonelocation.net.net.common.dto.OrderStatusDto;
import com.elnorex.phonelocation.net.net.common.dto.RegisterUserDto;
import com.elnorex.phonelocation.net.net.common.dto.RequestFriendDto;
import com.elnorex.phonelocation.net.net.common.vo.LoginVO;
import com.elnorex.phonelocation.net.net.common.vo.ProductVO;
import com.elnorex.phonelocation.net.net.common.vo.UserFeatureVO;
import com.elnorex.phonelocation.net.net.constants.FeatureEnum;
import com.elnorex.phonelocation.net.net.constants.PayStatusEnum;
import com.elnorex.phonelocation.sensor.OrientationSensor;
import com.elnorex.phonelocation.service.LocationService;
import com.elnorex.phonelocation.util.AssetCopier;
import com.elnorex.phonelocation.util.SharePreferenceUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.gta.utils.thirdParty.jPush.JPushManager;
import com.zxierbazi.sjhdw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Settings, feedback, about, purchase, pushes and library calls, then their rules. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPayPushTest {
    /**
     * One password for every account created here, both through the app (login) and through raw
     * requests (otherUser), so any of them can log in again later.
     */
    private static final String PW = "abc123";

    // ---- small helpers ----

    private static CommonApiService api() {
        // Checks go through the same HttpUtils service the app uses, and its calls return their
        // result directly (register(...).success()), so tests can read server state synchronously.
        return HttpUtils.getInstance().getService(CommonApiService.class);
    }

    /** Registers a fresh user and logs in through the app's LoginService (caches token and credentials). */
    private static String login() {
        // A new phone per call keeps accounts from colliding; the register result must succeed
        // before the app logs in.
        String phone = TestHost.newPhone();
        assertTrue(api().register(new RegisterUserDto(phone, PW)).success());
        LoginService.login(phone, PW);
        // The cached user name is polled rather than asserted at once, because the cache is
        // updated only after LoginService.login returns.
        TestHost.await(() -> phone.equals(CacheUtils.getUserPassword().getUserName()));
        return phone;
    }

    /** The other side: a POST to the stub server as another user (token null for none). */
    private static JsonObject call(String token, String endpoint, String json) throws Exception {
        return TestHost.post(token, endpoint, json);
    }

    /** Registers and logs in another user on the server only; returns its token. */
    private static String otherUser(String phone) throws Exception {
        // The register response is ignored, so an existing account does not stop the login that
        // follows; the token is read from data.token, and a response without it would throw.
        String body = "{\"userName\":\"" + phone + "\",\"password\":\"" + PW + "\"}";
        call(null, "user/register", body);
        return call(null, "user/login", body).getAsJsonObject("data").get("token").getAsString();
    }

    /** Waits for the stub server's pushes to this alias and takes them. */
    private static List<String> pushesTo(String alias) {
        List<String> got = new ArrayList<>();
        // Each poll takes whatever the server queued for the alias and adds it to the list; the
        // wait ends once at least one push is held, so callers can read get(0).
        TestHost.await(() -> got.addAll(TestHost.SERVER.takePushes(alias)) || !got.isEmpty());
        return got;
    }

    private static Activity ownerOf(Dialog dialog) {
        // A dialog's context may wrap its activity, so base contexts are unwrapped until an
        // Activity appears; a chain ending in another non-wrapper context would throw
        // ClassCastException.
        Object c = dialog.getContext();
        while (!(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return (Activity) c;
    }

    private static String text(Object in, int id) {
        // Accepts a Dialog, an Activity or any View; anything else is cast to View and throws. The
        // view found must be a TextView (an EditText also qualifies).
        View v = in instanceof Dialog ? ((Dialog) in).findViewById(id)
                : in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static boolean showsText(View view, String text) {
        // Depth-first search of the view tree, matching the whole text exactly rather than a
        // substring.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Presses an alert dialog's button; its click reaches the listener through the main looper. */
    private static void press(Dialog dialog, int which) {
        (dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(which)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(which)).performClick();
        // Running the main looper until idle means the button's listener has run before press
        // returns. Only platform and support AlertDialogs are handled; any other Dialog fails the
        // cast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int imageRes(ImageView view) {
        // Robolectric records which resource a drawable came from, so comparing ids tells which
        // switch image is showing.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static boolean sharedOnServer(String user) {
        // getData() is unboxed to boolean, so a null answer from the server would throw here.
        return api().isUserLocationShared(new IsUserLocationSharedDto(user)).getData();
    }

    // ---- one test a job ----

    /** Share switch (load, on, confirm off), member status and pay, feedback/about/agreements; leaving mid-request. */
    @Test
    public void settingsShareSwitchMemberAndLinks() throws Exception {
        TestHost.prepare();
        String me = login();
        TestHost.checkCity();
        try (ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup()) {
            SettingActivity a = c.get();
            ImageView share = a.findViewById(R.id.radioButton);
            // The new user starts shared, so the check image must appear before anything is
            // clicked.
            TestHost.await(() -> imageRes(share) == R.drawable.ic_switch_check); // loaded: the server says shared
            assertEquals(me, text(a, R.id.tvName));

            share.performClick(); // off: asks first
            // Turning sharing off shows a confirmation first; only the positive button sends the
            // request.
            press(TestHost.latestDialog(), DialogInterface.BUTTON_POSITIVE);
            // Both the server flag and the image must change, so the wait covers the request and
            // the UI update together.
            TestHost.await(() -> !sharedOnServer(me) && imageRes(share) == R.drawable.ic_switch_default);

            share.performClick(); // on: straight to the server
            TestHost.await(() -> sharedOnServer(me) && imageRes(share) == R.drawable.ic_switch_check);

            // A new account has no member feature, so the label reads as not opened and the arrow
            // toward purchase is visible.
            assertEquals("暂未开通Plus会员", text(a, R.id.tvMember));
            assertEquals(View.VISIBLE, a.findViewById(R.id.iv_click).getVisibility());
            a.findViewById(R.id.cvMember).performClick();
            // nextStarted returns the next intent the activity started, so each click is matched
            // with the screen it opens.
            assertEquals(PayActivity.class.getName(), TestHost.nextStarted(a).getComponent().getClassName());

            a.findViewById(R.id.feedback).performClick();
            assertEquals(FeedbackActivity.class.getName(), TestHost.nextStarted(a).getComponent().getClassName());
            a.findViewById(R.id.aboutRelative).performClick();
            assertEquals(AboutActivity.class.getName(), TestHost.nextStarted(a).getComponent().getClassName());
            a.findViewById(R.id.protocolRelative).performClick();
            Intent protocol = TestHost.nextStarted(a);
            assertEquals(ProtocolActivity.class.getName(), protocol.getComponent().getClassName());
            // The protocol and privacy rows open the same activity and differ only in the
            // isPrivacy extra, false (also the default) for the protocol.
            assertFalse(protocol.getBooleanExtra("isPrivacy", false));
            a.findViewById(R.id.privacyRelative).performClick();
            assertTrue(TestHost.nextStarted(a).getBooleanExtra("isPrivacy", false));

            // Leaving while the switch's request waits for the server: the answer comes to no crash.
            assertEquals(Collections.emptyList(), TestHost.leaveWhileServerWaits(() -> {
                share.performClick();
                press(TestHost.latestDialog(), DialogInterface.BUTTON_POSITIVE);
                c.pause().stop().destroy();
            }));
        }
        // Leaving while the share status loads: the same.
        assertEquals(Collections.emptyList(), TestHost.leaveWhileServerWaits(
                () -> Robolectric.buildActivity(SettingActivity.class).setup().pause().stop().destroy()));
    }

    /** Logout clears the credentials and opens login; delete account asks the password and removes it on the server. */
    @Test
    public void settingsLogoutAndDeleteAccount() throws Exception {
        TestHost.prepare();
        String me = login();
        try (ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup()) {
            // Lets the screen's initial loads finish before the logout click, so a late answer
            // does not overlap the checks.
            TestHost.settle();
            c.get().findViewById(R.id.tvLogout).performClick();
            press(TestHost.latestDialog(), DialogInterface.BUTTON_POSITIVE);
            // Logout leaves an empty user name in the cache, not null.
            assertEquals("", CacheUtils.getUserPassword().getUserName());
            assertEquals(LoginActivity.class.getName(), TestHost.nextStarted(c.get()).getComponent().getClassName());
            assertTrue(c.get().isFinishing());
        }
        // Logout cleared the credentials, so the same account logs in again for the delete-account
        // part.
        LoginService.login(me, PW);
        TestHost.await(() -> me.equals(CacheUtils.getUserPassword().getUserName()));
        try (ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup()) {
            TestHost.settle();
            // The delete row asks twice: a confirmation dialog, then a password dialog whose
            // confirm button reuses the tvLogout id.
            c.get().findViewById(R.id.rlLogout).performClick();
            press(TestHost.latestDialog(), DialogInterface.BUTTON_POSITIVE);
            Dialog password = TestHost.latestDialog();
            ((EditText) password.findViewById(R.id.etPassword)).setText(PW);
            password.findViewById(R.id.tvLogout).performClick();
            TestHost.await(() -> "注销成功".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("", CacheUtils.getUserPassword().getUserName());
            assertEquals(LoginActivity.class.getName(), TestHost.nextStarted(c.get()).getComponent().getClassName());
        }
        // After deletion the server refuses a login with the same credentials.
        assertFalse(api().login(new RegisterUserDto(me, PW)).success());
    }

    /** Empty feedback says so; text thanks the user and closes after 2 s. */
    @Test
    public void feedbackNeedsTextThenThanksAndCloses() throws Exception {
        TestHost.prepare();
        try (ActivityController<FeedbackActivity> c = Robolectric.buildActivity(FeedbackActivity.class).setup()) {
            FeedbackActivity a = c.get();
            a.findViewById(R.id.btCommit).performClick();
            TestHost.settle();
            // The empty-text message is looked for anywhere in the window rather than as a toast.
            assertTrue(showsText(a.getWindow().getDecorView(), "请输入反馈内容"));
            ((EditText) a.findViewById(R.id.etRemark)).setText("很好用");
            a.findViewById(R.id.btCommit).performClick();
            // Closing is delayed: after 1500 ms the screen is still open, and another 600 ms (2100
            // ms in all) passes the 2 s delay, when the thanks toast has shown and the activity is
            // finishing.
            ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
            assertFalse(a.isFinishing());
            ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
            assertEquals("提交成功，谢谢您的反馈！", ShadowToast.getTextOfLatestToast());
            assertTrue(a.isFinishing());
        }
    }

    /** The about screen shows the app's name and version. */
    @Test
    public void aboutShowsNameAndVersion() throws Exception {
        TestHost.prepare();
        try (ActivityController<AboutActivity> c = Robolectric.buildActivity(AboutActivity.class).setup()) {
            assertEquals("手机定位", text(c.get(), R.id.tvAppName));
            assertEquals("版本：V1.0.0", text(c.get(), R.id.tvVersion));
        }
    }

    /** Products, pay-method pair, phone check, agreement, order; unpaid stays unpaid, WeChat missing, paid after markOrder. */
    @Test
    public void membershipPurchase() throws Exception {
        TestHost.prepare();
        // The taller screen lets all three product rows be laid out, so getChildAt(0) has a view
        // to return.
        RuntimeEnvironment.setQualifiers("+h900dp"); // room for the product rows
        String me = login();
        try (ActivityController<PayActivity> c = Robolectric.buildActivity(PayActivity.class).setup()) {
            PayActivity a = c.get();
            RecyclerView list = a.findViewById(R.id.recycler);
            // The stub server offers three products; the list is filled once they arrive.
            TestHost.await(() -> list.getAdapter().getItemCount() == 3);
            // Gives the RecyclerView time to lay out rows before a child is read.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            View row = list.getChildAt(0);
            list.getAdapter().notifyDataSetChanged();
            row.performClick(); // tapped while the list is reset: no position, ignored
            // Alipay is checked at start, and the two pay boxes exclude each other in both
            // directions.
            CheckBox alipay = a.findViewById(R.id.cbAliy), wechat = a.findViewById(R.id.cbWechat);
            assertTrue(alipay.isChecked() && !wechat.isChecked());
            wechat.performClick();
            assertTrue(wechat.isChecked() && !alipay.isChecked());
            alipay.performClick();
            assertTrue(alipay.isChecked() && !wechat.isChecked());

            a.findViewById(R.id.pay_btn).performClick();
            // Without a contact phone the pay button only shows a toast; no order reaches the
            // server.
            assertEquals("请输入联系手机", ShadowToast.getTextOfLatestToast());
            assertNull(TestHost.SERVER.lastOrderNo(me));

            ((EditText) a.findViewById(R.id.etPhone)).setText(TestHost.newPhone());
            a.findViewById(R.id.pay_btn).performClick();
            Dialog agreement = TestHost.latestDialog();
            // Paying first shows the agreement dialog; confirming ticks the agreement box and goes
            // on to pay.
            agreement.findViewById(R.id.tvConfirm).performClick(); // agree and pay with Alipay (stand-in: unpaid)
            assertTrue(((CheckBox) a.findViewById(R.id.checkbox)).isChecked());
            // This payment ends with a user-cancel toast; the order stays PENDING and no LOCATION
            // feature is granted.
            TestHost.await(() -> "用户中途取消".equals(ShadowToast.getTextOfLatestToast()));
            String unpaid = TestHost.SERVER.lastOrderNo(me);
            assertEquals(PayStatusEnum.PENDING, api().orderStatus(new OrderStatusDto(unpaid)).getData().getPayStatus());
            assertFalse(CacheUtils.canUse(FeatureEnum.LOCATION));

            wechat.performClick();
            a.findViewById(R.id.pay_btn).performClick();
            // WeChat is not installed here, yet an order is still created first, so its number
            // differs from the Alipay one.
            TestHost.await(() -> "未安装微信，无法使用微信支付".equals(ShadowToast.getTextOfLatestToast()));
            String wechatOrder = TestHost.SERVER.lastOrderNo(me);
            assertFalse(unpaid.equals(wechatOrder));

            // PayTask reports success while this flag is set; the finally block clears it so later
            // tests see the default.
            PayTask.setPaidForTest(true);
            try {
                alipay.performClick();
                a.findViewById(R.id.pay_btn).performClick();
                // Polls for up to 10 s until a new order number replaces the WeChat one; if none
                // appears in time, the previous number is marked instead.
                long end = System.currentTimeMillis() + 10000;
                while (wechatOrder.equals(TestHost.SERVER.lastOrderNo(me)) && System.currentTimeMillis() < end) {
                    Thread.sleep(20);
                }
                // Marking the order PAID on the server is what the app waits on before its cache
                // allows LOCATION.
                TestHost.SERVER.markOrder(TestHost.SERVER.lastOrderNo(me), "PAID");
                TestHost.await(() -> CacheUtils.canUse(FeatureEnum.LOCATION));
            } finally {
                PayTask.setPaidForTest(false);
            }
            // The success dialog must be showing and must not be a progress dialog, which may
            // still be the latest one while the app checks.
            TestHost.await(() -> TestHost.latestDialog().isShowing() && !(TestHost.latestDialog() instanceof android.app.ProgressDialog));
            assertTrue(showsText(TestHost.latestDialog().getWindow().getDecorView(), "开通成功！\n如仍需支付，请退出软件重新进入。"));
            press(TestHost.latestDialog(), DialogInterface.BUTTON_POSITIVE);
            // Confirming the success dialog sets RESULT_OK and finishes the pay screen.
            assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
            assertTrue(a.isFinishing());
        }
    }

    /** The four pushes open their dialogs on the top screen and the buttons answer the server; wrong alias or disabled push is not delivered. */
    @Test
    public void pushMessagesOpenDialogsOnTopScreen() throws Exception {
        TestHost.prepare();
        String me = login();
        // The friend exists only on the server; its token signs the raw requests made on its
        // behalf.
        String friend = TestHost.newPhone(), friendToken = otherUser(friend);
        JPushManager push = JPushManager.getInstance();
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
             ActivityController<AboutActivity> top = Robolectric.buildActivity(AboutActivity.class).setup()) {
            TestHost.settle();
            // AboutActivity was created after MainActivity, so it is the top screen every push
            // dialog must attach to.
            Activity screen = top.get();

            // 1: a friend request; accepting answers process_request, which tells the requester (type 2)
            call(friendToken, "friend/request_friend", "{\"otherUserName\":\"" + me + "\"}");
            String request = pushesTo(me).get(0);
            // With push disabled the same message is refused; once it is enabled again, deliver
            // returns true.
            JPushHelper.setPushEnabled(false);
            assertFalse(push.deliver(me, false, request));
            JPushHelper.setPushEnabled(true);
            assertTrue(push.deliver(me, false, request));
            TestHost.settle();
            Dialog d = TestHost.latestDialog();
            assertSame(screen, ownerOf(d));
            assertTrue(text(d, R.id.tvDes).startsWith(friend + "\t请求添加您为好友"));
            d.findViewById(R.id.bt_ok).performClick();
            String result = pushesTo(friend).get(0);
            // The push text is the failure message, so a mismatch shows what arrived.
            assertTrue(result, result.contains("\"sendType\":2") && result.contains("ACCEPT"));
            // The alias belongs to the friend, not this phone's user, so delivery is refused.
            assertFalse(push.deliver(friend, false, result)); // not this phone's alias

            // 2: the result of my own request
            String third = TestHost.newPhone(), thirdToken = otherUser(third);
            // The app itself sends a request to a third user; its id comes back in the push to
            // that user under data.id.
            FriendService.requestFriend(new RequestFriendDto().setOtherUserName(third));
            long id = JsonParser.parseString(pushesTo(third).get(0)).getAsJsonObject().getAsJsonObject("data").get("id").getAsLong();
            call(thirdToken, "friend/process_request", "{\"requestId\":" + id + ",\"accept\":false}");
            assertTrue(push.deliver(me, false, pushesTo(me).get(0)));
            TestHost.settle();
            d = TestHost.latestDialog();
            assertSame(screen, ownerOf(d));
            // The requester's name and the message are joined by a tab.
            assertEquals(third + "\t拒绝您的好友请求！", text(d, R.id.text1));

            // 3: a friend asks for my location; "允许" answers reply_ask_for_friend_location (type 4 to the asker)
            call(friendToken, "location/ask_for_friend_location", "{\"friendUserName\":\"" + me + "\",\"requestCode\":0}");
            assertTrue(push.deliver(me, false, pushesTo(me).get(0)));
            TestHost.settle();
            d = TestHost.latestDialog();
            assertSame(screen, ownerOf(d));
            assertEquals("(" + friend + ")请求获取您的位置，是否允许", text(d, R.id.tv_content));
            // The positive button, "允许", sends the reply that reaches the friend as a type 4 push,
            // read back through JsonUtils.
            press(d, DialogInterface.BUTTON_POSITIVE);
            ReplyAskForFriendLocationMsg reply = JsonUtils.fromJson(JsonParser.parseString(pushesTo(friend).get(0))
                    .getAsJsonObject().get("data").toString(), ReplyAskForFriendLocationMsg.class);
            assertEquals(me, reply.getFriendUserName());
            assertTrue(reply.getAgreement());

            // 4: the reply to my ask; "立即查看" opens the friend's location
            assertTrue(api().askForFriendLocation(new AskForFriendLocationDto(friend, 0)).success());
            // The requestCode in the friend's push is echoed in the reply so it matches the
            // pending ask.
            int code = JsonParser.parseString(pushesTo(friend).get(0)).getAsJsonObject().getAsJsonObject("data").get("requestCode").getAsInt();
            call(friendToken, "location/reply_ask_for_friend_location",
                    "{\"friendUserName\":\"" + me + "\",\"requestCode\":" + code + ",\"agreement\":true}");
            assertTrue(push.deliver(me, false, pushesTo(me).get(0)));
            TestHost.settle();
            d = TestHost.latestDialog();
            assertSame(screen, ownerOf(d));
            press(d, DialogInterface.BUTTON_POSITIVE);
            Intent open = TestHost.nextStarted(screen);
            assertEquals(LocationActivity.class.getName(), open.getComponent().getClassName());
            // The opened LocationActivity gets the friend's user name in extra_bean.
            assertEquals(friend, open.getStringExtra("extra_bean"));
        }
    }

    /** The ILocationService / ILocationServiceCallback proxies carry every call through Binder transact to the real service. */
    @Test
    public void binderProxiesRoundTripToLocationService() throws Exception {
        Application app = TestHost.prepare();
        // onBind returns the service's local binder; calling it directly would skip marshalling.
        IBinder service = Robolectric.setupService(LocationService.class).onBind(new Intent(app, LocationService.class));
        // A binder as another process sees it: no local interface, only transact.
        IBinder remote = new android.os.Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            @Override
            protected boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
                return service.transact(code, data, reply, flags);
            }
        };
        ILocationService proxy = ILocationService.LocationServiceStub.asInterface(remote);
        assertNotSame(service, proxy);
        assertSame(remote, proxy.asBinder());
        // A one-element array lets the anonymous callback count calls from inside its method.
        int[] asked = {0};
        ILocationServiceCallback callback = new ILocationServiceCallback.LocationServiceCallbackStub() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return null; // the service must reach it through the callback proxy
            }

            @Override
            public void requestLocation() {
                asked[0]++;
            }
        };
        proxy.registerCallback(callback);
        // Starting triggers one request once the looper runs, then one more within the next five
        // minutes.
        proxy.startRequest();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, asked[0]);
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        assertEquals(2, asked[0]);
        // After stopRequest, ten more minutes bring no further request.
        proxy.stopRequest();
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
        assertEquals(2, asked[0]);
        // After unregistering, a new start reaches no callback, so the count stays at 2; the last
        // stopRequest leaves nothing scheduled.
        proxy.unregisterCallback(callback);
        proxy.startRequest();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, asked[0]);
        proxy.stopRequest();
    }

    /** JsonUtils reads numbers and booleans given as strings through its adapters; bad JSON gives null. */
    @Test
    public void jsonUtilsReadsNumbersGivenAsStrings() {
        // The first expireTime is a numeric string parsed to a long; "soon" does not parse and
        // becomes 0 rather than failing the read.
        List<UserFeatureVO> features = JsonUtils.fromJson("[{\"feature\":\"LOCATION\",\"expireTime\":\"1700000000000\"},"
                + "{\"feature\":\"LOCATION\",\"expireTime\":\"soon\"}]", new TypeToken<List<UserFeatureVO>>() { }.getType());
        assertEquals(1700000000000L, features.get(0).getExpireTime());
        assertEquals(0L, features.get(1).getExpireTime());
        // "42" becomes the int 42 and "1" becomes true; the number 0 reads as false, and the
        // string "18.8" becomes the double 18.8.
        ReplyAskForFriendLocationMsg msg = JsonUtils.fromJson("{\"requestCode\":\"42\",\"agreement\":\"1\"}", ReplyAskForFriendLocationMsg.class);
        assertEquals(42, msg.getRequestCode());
        assertTrue(msg.getAgreement());
        assertFalse(JsonUtils.<ReplyAskForFriendLocationMsg>fromJson("{\"agreement\":0}", ReplyAskForFriendLocationMsg.class).getAgreement());
        assertEquals(18.8, JsonUtils.<ProductVO>fromJson("{\"price\":\"18.8\"}", ProductVO.class).getPrice(), 1e-9);
        // Truncated JSON returns null instead of throwing.
        assertNull(JsonUtils.fromJson("{\"requestCode\":", ReplyAskForFriendLocationMsg.class));
    }

    /** AppUtils, AdController, LocationCache, OrientationSensor, MapNavigationUtils, PhoneNumberQuery. */
    @Test
    public void libraryCalls() throws Exception {
        Application app = TestHost.prepare();
        // Registering a bare PackageInfo with the shadow package manager makes that package count
        // as installed; an empty package name is not found.
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(app.getPackageManager()).installPackage(amap);
        assertTrue(AppUtils.isAppInstalled(app, "com.autonavi.minimap"));
        assertFalse(AppUtils.isAppInstalled(app, "com.tencent.mm"));
        assertFalse(AppUtils.isAppInstalled(app, ""));
        assertTrue(MapNavigationUtils.isAmapInstalled(app));
        assertFalse(MapNavigationUtils.isBaiduMapInstalled(app));
        // handleAd returns false for null and true for any AdItem, even an empty one.
        assertFalse(new AdController().handleAd(null));
        assertTrue(new AdController().handleAd(new AdItem()));

        LocationCache cache = new LocationCache(app);
        // With nothing stored, the cache returns its default latitude.
        assertEquals(39.915119, cache.getLatitude(), 1e-9); // nothing stored yet
        cache.setLatitude(31.2);
        cache.setLongitude(121.5);
        // New instances read the values written by another instance, so they are stored outside
        // the object.
        assertEquals(31.2, new LocationCache(app).getLatitude(), 1e-9);
        assertEquals(121.5, new LocationCache(app).getLongitude(), 1e-9);

        SensorManager sensors = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);
        // Robolectric has no orientation sensor by default; adding one lets OrientationSensor
        // register and receive the events sent below.
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(orientation);
        List<Float> turns = new ArrayList<>();
        OrientationSensor sensor = new OrientationSensor(app);
        sensor.setOnOrientationListener(turns::add);
        sensor.start();
        // Trace: 0.5 is not reported; 90 is; 90.8 is only 0.8 past the last reported 90 and is
        // dropped; 91.6 is 1.6 past 90 and is reported; 180 is reported.
        for (float azimuth : new float[]{0.5f, 90f, 90.8f, 91.6f, 180f}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(orientation).setValues(new float[]{azimuth, 0, 0}).build());
        }
        assertEquals(Arrays.asList(90f, 91.6f, 180f), turns); // steps of 1 degree or less wait until they add up past it
        sensor.stop();
        // stop() removes the listener from the sensor manager.
        assertFalse(shadowOf(sensors).hasListener(sensor));

        try (ActivityController<AboutActivity> c = Robolectric.buildActivity(AboutActivity.class).setup()) {
            MapNavigationUtils.navigateWithBaiduMap(c.get(), new LatLng(31.2, 121.5));
            Intent nav = TestHost.nextStarted(c.get());
            assertEquals("com.baidu.BaiduMap", nav.getPackage());
            // The Baidu intent targets its package and carries the destination as latlng with the
            // coordinates given.
            assertTrue(nav.getDataString(), nav.getDataString().contains("destination=latlng:31.2,121.5"));
            // With checkActivities on, starting an intent that no activity handles throws, so
            // openUrl reaches its error toast.
            shadowOf(app).checkActivities(true);
            AppUtils.openUrl(c.get(), "nohandler://x");
            assertEquals("异常", ShadowToast.getTextOfLatestToast());
            // launchApp starts nothing for a package that is not installed.
            AppUtils.launchApp(c.get(), "com.tencent.mm"); // not installed: nothing starts
            assertNull(TestHost.nextStarted(c.get()));

        }

        // The number database is copied from assets into the app's files before any query.
        AssetCopier.copyAssetToFiles(app, "phone.db");
        // A 170 prefix resolves to a virtual-operator type and a city from the database.
        NumberAddressBean virtual = PhoneNumberQuery.queryNumberAddress("17000001234", app.getPackageName());
        assertEquals("电信虚拟运营商", virtual.getType());
        assertEquals("北京", virtual.getCity());
        // An unknown number still returns a bean, with null fields rather than a null result.
        NumberAddressBean none = PhoneNumberQuery.queryNumberAddress("12345", app.getPackageName());
        assertNull(none.getType());
        assertNull(none.getProvince());
    }

    // ---- rules ----

    private static void loginData(String json) {
        // Parses the JSON into a LoginVO and stores it as the login data that the rule helpers
        // read.
        CacheUtils.setLoginData(JsonUtils.fromJson(json, LoginVO.class));
    }

    /** CacheUtils.canUse: no feature, a live one, a permanent one, an expired one. */
    @Test
    public void canUseNeedsALiveFeature() throws Exception {
        TestHost.prepare();
        // With no login data stored the feature is unavailable, and an empty feature list gives
        // the same.
        assertFalse(CacheUtils.canUse(FeatureEnum.LOCATION));
        loginData("{\"userFeatures\":[]}");
        assertFalse(CacheUtils.canUse(FeatureEnum.LOCATION));
        // An expiry 60 s ahead counts as live.
        loginData("{\"userFeatures\":[{\"feature\":\"LOCATION\",\"expireTime\":" + (System.currentTimeMillis() + 60000) + "}]}");
        assertTrue(CacheUtils.canUse(FeatureEnum.LOCATION));
        // An expiry of 0 counts as permanent.
        loginData("{\"userFeatures\":[{\"feature\":\"LOCATION\",\"expireTime\":0}]}");
        assertTrue(CacheUtils.canUse(FeatureEnum.LOCATION));
        // An expiry 1 s in the past no longer counts.
        loginData("{\"userFeatures\":[{\"feature\":\"LOCATION\",\"expireTime\":" + (System.currentTimeMillis() - 1000) + "}]}");
        assertFalse(CacheUtils.canUse(FeatureEnum.LOCATION));
    }

    /** MemberChargeHelper: charging needs ischarge and a stored cityFree=false; the add-friend tip follows. */
    @Test
    public void memberChargeFollowsIschargeAndCityFree() throws Exception {
        TestHost.prepare();
        loginData("{\"configs\":{\"ischarge\":\"true\"}}");
        // ischarge alone is not enough; with cityFree absent charging stays off and the add-friend
        // tip shows.
        assertFalse(MemberChargeHelper.isChargeEnabled()); // cityFree not stored yet
        assertTrue(MemberChargeHelper.shouldShowAddFriendTip());
        // Storing cityFree=false turns charging on and hides the tip.
        SharePreferenceUtils.put("cityFree", false);
        assertTrue(MemberChargeHelper.isChargeEnabled());
        assertFalse(MemberChargeHelper.shouldShowAddFriendTip());
        // dw_show_addfriend_tip=true brings the tip back even while charging is on.
        loginData("{\"configs\":{\"ischarge\":\"true\",\"dw_show_addfriend_tip\":\"true\"}}");
        assertTrue(MemberChargeHelper.shouldShowAddFriendTip());
        // ischarge=false turns charging off whatever cityFree holds.
        loginData("{\"configs\":{\"ischarge\":\"false\"}}");
        assertFalse(MemberChargeHelper.isChargeEnabled());
        // cityFree=true keeps charging off even with ischarge=true.
        SharePreferenceUtils.put("cityFree", true);
        loginData("{\"configs\":{\"ischarge\":\"true\"}}");
        assertFalse(MemberChargeHelper.isChargeEnabled());
    }

    private static String checked(List<ProductVO> products) {
        // Turns the checked flags into a string such as "[false, true, false]" so one assertion
        // covers the whole selection.
        List<Boolean> flags = new ArrayList<>();
        for (ProductVO p : products) {
            flags.add(p.isChecked());
        }
        return flags.toString();
    }

    /** ProductAdapter: a tap selects exactly one product; feature text from the limits. */
    @Test
    public void productAdapterSelectsOneAndDescribesFeatures() throws Exception {
        Application app = TestHost.prepare();
        // Product A limits both amount and time (30 DAY), B limits nothing, and C limits time only
        // (1 YEAR), covering each form of feature text.
        List<ProductVO> products = JsonUtils.fromJson("[{\"sku\":\"A\",\"price\":1,\"productFeatures\":[{\"feature\":\"LOCATION\","
                + "\"limitAmount\":true,\"amountDesc\":\"3次\",\"limitExpireTime\":true,\"expireLength\":30,\"expireUnit\":\"DAY\"}]},"
                + "{\"sku\":\"B\",\"price\":2,\"productFeatures\":[{\"feature\":\"LOCATION\"}]},"
                + "{\"sku\":\"C\",\"price\":3,\"productFeatures\":[{\"feature\":\"LOCATION\",\"limitExpireTime\":true,"
                + "\"expireLength\":1,\"expireUnit\":\"YEAR\"}]}]", new TypeToken<List<ProductVO>>() { }.getType());
        ProductAdapter adapter = new ProductAdapter(app);
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        list.setAdapter(adapter);
        // A starts selected and checked, so the first tap must move both the selection and the
        // check marks.
        adapter.setSelectedProduct(products.get(0));
        products.get(0).setChecked(true);
        adapter.setProducts(products);
        // The RecyclerView is not attached to a window, so measure and layout are run by hand;
        // 1080 by 4000 px leaves room for all three rows.
        Runnable layout = () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
        };
        layout.run();
        assertEquals(3, list.getChildCount());
        assertEquals("查看好友位置\uFF0C 3次\uFF0C 有效期30天", text(list.getChildAt(0), R.id.tv_product_features));
        assertEquals("查看好友位置永久有效！", text(list.getChildAt(1), R.id.tv_product_features));
        assertEquals("查看好友位置\uFF0C 有效期1年", text(list.getChildAt(2), R.id.tv_product_features));

        list.getChildAt(2).performClick();
        // Layout runs again so the rows are rebound after the tap before the checks.
        layout.run();
        assertSame(products.get(2), adapter.getSelectedProduct());
        // The tap leaves exactly one product checked, and the adapter's selection is that same
        // instance.
        assertEquals("[false, false, true]", checked(products));
        list.getChildAt(1).performClick();
        assertSame(products.get(1), adapter.getSelectedProduct());
        assertEquals("[false, true, false]", checked(products));
    }
}
