/*
 * Drives the account screens in Robolectric against a stub backend reached through TestHost, then
 * asserts on views, toasts, dialogs, started intents and the values CacheUtils and
 * SharePreferenceUtils hold afterwards. Each test starts with TestHost.prepare and builds its
 * activities in try-with-resources, so each controller is closed when its block ends. Small
 * helpers register users through the app's own API service, type into fields, wait for a started
 * activity or a toast, and check that a click produces exactly one toast. Tests that switch a
 * server config key turn it back off in a finally block, so a failed assertion does not leave it
 * on.
 */
package com.elnorex.phonelocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnorex.phonelocation.activity.LoginActivity;
import com.elnorex.phonelocation.activity.ProtocolActivity;
import com.elnorex.phonelocation.activity.ProtocolVipActivity;
import com.elnorex.phonelocation.activity.RegisterActivity;
import com.elnorex.phonelocation.activity.WelcomeActivity;
import com.elnorex.phonelocation.activity.request.AccountService;
import com.elnorex.phonelocation.activity.request.FriendService;
import com.elnorex.phonelocation.dialog.FirstProtocolDialog;
import com.elnorex.phonelocation.dialog.ProtocolDialog;
import com.elnorex.phonelocation.dialog.VipAgreementDialog;
import com.elnorex.phonelocation.help.MemberChargeHelper;
import com.elnorex.phonelocation.json.JsonUtils;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.DeleteUserBySelfDto;
import com.elnorex.phonelocation.net.net.common.dto.FriendListDto;
import com.elnorex.phonelocation.net.net.common.dto.RegisterUserDto;
import com.elnorex.phonelocation.net.net.common.vo.LoginVO;
import com.elnorex.phonelocation.util.PackageUtils;
import com.elnorex.phonelocation.util.SharePreferenceUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.zxierbazi.sjhdw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

/** Consent, auto-login, login, register, agreements and expired login, and their rules. */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {
    /**
     * Six letters and digits, so it passes the length and character rules that the validation
     * tables probe from both sides.
     */
    private static final String PW = "abc123";
    /**
     * Server config key. When it is "true", the register screen shows the verification-code row
     * and its send button.
     */
    private static final String SMS_KEY = "needSmsVerificationCode";

    private static CommonApiService api() {
        // The same HttpUtils service the screens use, so direct calls here reach the same backend
        // through the same network layer. unreachableServerGivesFailureResponse depends on that.
        return HttpUtils.getInstance().getService(CommonApiService.class);
    }

    /** A fresh user registered on the stub backend. */
    private static String registered() {
        String phone = TestHost.newPhone();
        // Asserting success here makes a broken backend fail at setup, not later in a screen
        // assertion that is harder to read.
        assertTrue(api().register(new RegisterUserDto(phone, PW)).success());
        return phone;
    }

    /** Runs the main looper in 100 ms steps until the activity starts another one; returns its class name. */
    private static String awaitStarted(Activity activity) throws InterruptedException {
        // The deadline uses the real clock because each idle step moves only the looper's time.
        // The 20 ms sleep gives work on other threads real time to post its results before the
        // next step.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // getNextStartedActivity removes the intent it returns, so a later call sees only
            // activities started after this one.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next.getComponent().getClassName();
            }
            Thread.sleep(20);
        }
        throw new AssertionError("nothing started in 10 s");
    }

    /**
     * Sets the text directly, so no key events or focus changes are involved.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks and checks that exactly one toast, with this text, came of it. */
    private static void clickForToast(View view, String expected) {
        // Comparing counts before and after catches a click that shows no toast while an older
        // toast with the same text is still the latest. It also catches a click that shows two
        // toasts.
        int before = ShadowToast.shownToastCount();
        view.performClick();
        TestHost.settle();
        // The expected text doubles as the failure message, which names the failing step in the
        // validation tables.
        assertEquals(expected, before + 1, ShadowToast.shownToastCount());
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    private static void awaitToast(String text) {
        // Matches as soon as the latest toast has this text, even an earlier one.
        // expiredTokenNoticeOnMainScreen resets the toasts before waiting a second time for this
        // reason.
        TestHost.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The consent dialog; disagree closes without starting anything, agree stores consent, starts the SDKs, then login after 1.5 s. */
    @Test
    public void consentDialogDisagreeClosesAgreeStartsSdks() throws Exception {
        Application app = TestHost.prepare();
        // The map SDK writes this style file when it is set up. Deleting it first makes its later
        // existence proof that setup ran on agree.
        File nightStyle = new File(app.getExternalFilesDir(""), "Theme/night_baidu.data");
        nightStyle.delete();
        // Shutting Fresco down makes its controller supplier null, so a non-null value later shows
        // that agree set the libraries up again.
        Fresco.shutDown();
        try (ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).setup()) {
            WelcomeActivity w = c.get();
            assertEquals(PackageUtils.getAppName(), text(w, R.id.tvName));
            assertEquals("版本：V" + PackageUtils.getVersionName(), text(w, R.id.tvVersionName));
            Dialog consent = TestHost.latestDialog();
            assertTrue(consent instanceof FirstProtocolDialog && consent.isShowing());
            // tvSecondary is the disagree button. It must finish the screen without any of the
            // effects checked below.
            consent.findViewById(R.id.tvSecondary).performClick();
            assertTrue(w.isFinishing());
            // Idling 2 s runs past the 1.5 s delay, so a login start scheduled by mistake would
            // appear here.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            assertNull(shadowOf(w).getNextStartedActivity());
            assertFalse(MemberChargeHelper.isAnalyticsEnabled());
            assertFalse(nightStyle.exists());
            assertNull(Fresco.getDraweeControllerBuilderSupplier());
        }
        // Disagree stored nothing, so a second launch shows the consent dialog again.
        try (ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).setup()) {
            WelcomeActivity w = c.get();
            Dialog consent = TestHost.latestDialog();
            assertTrue(consent.isShowing());
            consent.findViewById(R.id.tvPrimary).performClick();
            assertFalse(consent.isShowing());
            // autoLoginWithSavedCredentials sets this same key to skip the dialog.
            assertTrue((Boolean) SharePreferenceUtils.get("is_read_protocol", false));
            assertTrue(MemberChargeHelper.isAnalyticsEnabled());
            assertTrue("map SDK set up", nightStyle.exists());
            assertNotNull("libraries set up", Fresco.getDraweeControllerBuilderSupplier());
            // 1400 ms is just under the 1.5 s delay. peek does not remove the intent, so
            // awaitStarted can still collect it once the delay has passed.
            ShadowLooper.idleMainLooper(1400, TimeUnit.MILLISECONDS);
            assertNull(shadowOf(w).peekNextStartedActivity());
            assertEquals(LoginActivity.class.getName(), awaitStarted(w));
            assertTrue(w.isFinishing());
        }
    }

    /** Saved credentials of a registered user open MainActivity; a wrong saved password opens LoginActivity. */
    @Test
    public void autoLoginWithSavedCredentials() throws Exception {
        TestHost.prepare();
        // With consent already stored, the welcome screen goes straight to auto-login. The next
        // block asserts that no dialog shows.
        SharePreferenceUtils.put("is_read_protocol", true);
        String phone = registered();
        // Saved name and password are what the welcome screen logs in with.
        CacheUtils.setUserNamePassword(phone, PW);
        try (ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).setup()) {
            assertNull(TestHost.latestDialog());
            assertEquals(MainActivity.class.getName(), awaitStarted(c.get()));
            assertEquals(phone, CacheUtils.getLoginData().getUserName());
            assertNotNull(CacheUtils.getLoginData().getToken());
        }
        // Same user but a stored password that fails. The auto-login then opens the login screen.
        CacheUtils.setUserNamePassword(phone, "wrong123");
        try (ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).setup()) {
            assertEquals(LoginActivity.class.getName(), awaitStarted(c.get()));
            // The first block's token does not survive a failed auto-login.
            assertNull(CacheUtils.getLoginData().getToken());
        }
    }

    /** A wrong password shows the server's message and clears the field; the right one caches the login and opens MainActivity. */
    @Test
    public void loginShowsServerMessageThenLogsIn() throws Exception {
        TestHost.prepare();
        String phone = registered();
        try (ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup()) {
            LoginActivity a = c.get();
            type(a, R.id.account_edt, phone);
            type(a, R.id.pwd_edt, "wrong123");
            ((CheckBox) a.findViewById(R.id.cbProtocol)).setChecked(true);
            a.findViewById(R.id.ivLogin).performClick();
            // The toast text comes from the server's reply, not from a local check.
            awaitToast("用户名或密码错误");
            // A rejected password is cleared. When the server cannot be reached, the password
            // stays (see unreachableServerGivesFailureResponse).
            assertEquals("", text(a, R.id.pwd_edt));
            // A screen opened on top shows its own loading dialog, not login's.
            try (ActivityController<RegisterActivity> register = Robolectric.buildActivity(RegisterActivity.class).setup()) {
                // A dialog's context wraps the activity it was built on, so unwrapping it shows
                // which screen owns the newest dialog.
                assertSame(register.get(), ((ContextWrapper) TestHost.latestDialog().getContext()).getBaseContext());
            }
            // A failed login saves no credentials. They are stored only on success, as checked
            // after the second attempt.
            assertNull(CacheUtils.getUserPassword().getUserName());
            type(a, R.id.pwd_edt, PW);
            a.findViewById(R.id.ivLogin).performClick();
            // awaitStarted keeps idling until the login reply arrives and MainActivity is started.
            assertEquals(MainActivity.class.getName(), awaitStarted(a));
            assertTrue(a.isFinishing());
            assertEquals(phone, CacheUtils.getUserPassword().getUserName());
            assertEquals(PW, CacheUtils.getUserPassword().getPassword());
            assertEquals(phone, CacheUtils.getLoginData().getUserName());
            assertNotNull(CacheUtils.getLoginData().getToken());
        }
    }

    /**
     * Fills every register field except the verification code. The caller types the code when the
     * row is shown.
     */
    private static void fillRegister(RegisterActivity a, String phone) {
        type(a, R.id.account_edt, phone);
        type(a, R.id.pwd_edt, PW);
        type(a, R.id.con_edt, PW);
        ((CheckBox) a.findViewById(R.id.cbProtocol)).setChecked(true);
    }

    /** Tap register: the protocol dialog comes first; agree in it, tap again and wait for the screen to close. */
    private static void registerThroughDialog(RegisterActivity a) {
        // The first tap only opens the protocol dialog and does not register yet.
        a.findViewById(R.id.ivRegister).performClick();
        Dialog dialog = TestHost.latestDialog();
        assertTrue(dialog instanceof ProtocolDialog && dialog.isShowing());
        ((CheckBox) dialog.findViewById(R.id.cbProtocol)).setChecked(true);
        // bt_ok closes the dialog once its own checkbox is checked. Only the second tap sends the
        // registration.
        dialog.findViewById(R.id.bt_ok).performClick();
        assertFalse(dialog.isShowing());
        a.findViewById(R.id.ivRegister).performClick();
        // The screen finishes only after the server accepts the registration, so this waits for
        // the network round trip.
        TestHost.await(a::isFinishing);
        assertEquals("注册成功!", ShadowToast.getTextOfLatestToast());
    }

    /** The config shows the SMS-code row; send code starts the 90 s countdown; register with the code, then without it. */
    @Test
    public void registerWithAndWithoutSmsCode() throws Exception {
        TestHost.prepare();
        String withCode = TestHost.newPhone();
        // Set before the screen is built, because the screen reads the config when it opens.
        TestHost.SERVER.setConfig(SMS_KEY, "true");
        try (ActivityController<RegisterActivity> c = Robolectric.buildActivity(RegisterActivity.class).setup()) {
            RegisterActivity a = c.get();
            // The row appears only after the config arrives, so a check made before waiting could
            // see the initial hidden state.
            TestHost.await(() -> a.findViewById(R.id.llVerificationCode).getVisibility() == View.VISIBLE);
            fillRegister(a, withCode);
            TextView send = a.findViewById(R.id.tvSend);
            send.performClick();
            // The button is disabled at once on a valid send, before the countdown text arrives.
            assertFalse(send.isEnabled());
            TestHost.await(() -> send.getText().toString().endsWith("秒后重发"));
            // 89 is accepted because a second may already have ticked by the time the wait sees
            // the text.
            assertTrue(send.getText().toString(), send.getText().toString().matches("(90|89)秒后重发"));
            // After 60 s the button is still disabled. 31 s more makes 91 s, which is past the 90
            // s countdown, so the button is enabled again with its first label.
            ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
            assertFalse(send.isEnabled());
            ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
            assertTrue(send.isEnabled());
            assertEquals("发送验证码", send.getText().toString());
            // The code the stub server issued for this number on send.
            type(a, R.id.etVerification, TestHost.SERVER.getSmsCode(withCode));
            registerThroughDialog(a);
        } finally {
            // Restored even if an assertion fails, so the next test starts with the row hidden.
            TestHost.SERVER.setConfig(SMS_KEY, "false");
        }
        assertTrue(api().login(new RegisterUserDto(withCode, PW)).success());
        // Registering uses the code up, so the server no longer holds one for this number.
        assertNull("code used up", TestHost.SERVER.getSmsCode(withCode));

        String noCode = TestHost.newPhone();
        try (ActivityController<RegisterActivity> c = Robolectric.buildActivity(RegisterActivity.class).setup()) {
            RegisterActivity a = c.get();
            // Lets the config request finish, so GONE reflects the server's "false" and not just
            // the initial state.
            TestHost.settle();
            assertEquals(View.GONE, a.findViewById(R.id.llVerificationCode).getVisibility());
            fillRegister(a, noCode);
            registerThroughDialog(a);
        }
        assertTrue(api().login(new RegisterUserDto(noCode, PW)).success());
    }

    /**
     * Takes Object so one helper serves both activities and dialogs. Each one hosts its own
     * webView.
     */
    private static String loadedUrl(Object window) {
        WebView web = window instanceof Activity ? ((Activity) window).findViewById(R.id.webView)
                : ((Dialog) window).findViewById(R.id.webView);
        return shadowOf(web).getLastLoadedUrl();
    }

    /** The agreement screens load their pages, the consent links open them, and the two agreement dialogs answer. */
    @Test
    public void agreementScreensAndDialogs() throws Exception {
        Application app = TestHost.prepare();
        // The app name goes into the page address as a query parameter, so it is compared
        // URL-encoded.
        String encodedName = URLEncoder.encode(PackageUtils.getAppName(), "utf-8");
        // Opening the asset fails the test if protocol.html is missing, so the file URL below
        // points at a real page.
        app.getAssets().open("protocol.html").close();
        try (ActivityController<ProtocolActivity> c = Robolectric.buildActivity(ProtocolActivity.class).setup()) {
            assertEquals("用户协议", text(c.get(), R.id.toolbar_title));
            assertEquals("file:///android_asset/protocol.html", loadedUrl(c.get()));
        }
        Intent privacy = new Intent(app, ProtocolActivity.class).putExtra("isPrivacy", true);
        try (ActivityController<ProtocolActivity> c = Robolectric.buildActivity(ProtocolActivity.class, privacy).setup()) {
            assertEquals("隐私政策", text(c.get(), R.id.toolbar_title));
            // Only the prefix is checked. The value after gs= is left open.
            assertTrue(loadedUrl(c.get()).startsWith("https://privacy.app.example/phonelocation.html?n=" + encodedName + "&gs="));
        }
        try (ActivityController<ProtocolVipActivity> c = Robolectric.buildActivity(ProtocolVipActivity.class).setup()) {
            assertEquals("会员服务协议", text(c.get(), R.id.toolbar_title));
            assertTrue(loadedUrl(c.get()).startsWith("https://privacy.app.example/vip_agreement.html?n=" + encodedName));
        }
        try (ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).setup()) {
            TextView content = TestHost.latestDialog().findViewById(R.id.tvContent);
            Spanned spanned = (Spanned) content.getText();
            ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
            // Exactly two links. The loop below assumes getSpans returns them in text order: user
            // agreement first, then privacy.
            assertEquals(2, links.length);
            String[] names = {"《用户协议》", "《隐私政策》"};
            for (int i = 0; i < 2; i++) {
                assertEquals(names[i], spanned.subSequence(spanned.getSpanStart(links[i]), spanned.getSpanEnd(links[i])).toString());
                links[i].onClick(content);
                Intent next = TestHost.nextStarted(c.get());
                assertEquals(ProtocolActivity.class.getName(), next.getComponent().getClassName());
                // Only the second link asks ProtocolActivity for the privacy page.
                assertEquals(i == 1, next.getBooleanExtra("isPrivacy", false));
            }
        }
        try (ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup()) {
            Context a = c.get();
            boolean[] answers = new boolean[3];
            ProtocolDialog privacyDialog = new ProtocolDialog(a, true);
            privacyDialog.setListener(recorder(answers));
            privacyDialog.show();
            assertTrue(loadedUrl(privacyDialog).startsWith("https://privacy.protocol-host.example/phonelocation.html?n=" + encodedName));
            View ok = privacyDialog.findViewById(R.id.bt_ok);
            // Agree stays disabled until the dialog's checkbox is checked.
            assertFalse(ok.isEnabled());
            ((CheckBox) privacyDialog.findViewById(R.id.cbProtocol)).setChecked(true);
            assertTrue(ok.isEnabled());
            ok.performClick();
            assertTrue(answers[1] && !answers[0] && !privacyDialog.isShowing());
            ProtocolDialog userDialog = new ProtocolDialog(a, false);
            // Cleared so the next assertion can show that cancel did not fire onAgree.
            answers[1] = false;
            userDialog.setListener(recorder(answers));
            userDialog.show();
            assertEquals("https://api.protocol-host.example/static/dingwei_protocol.html", loadedUrl(userDialog));
            userDialog.findViewById(R.id.bt_cancel).performClick();
            assertTrue(answers[0] && !answers[1] && !userDialog.isShowing());

            // setOnConfirmListener returns the dialog itself, which allows the chained call.
            VipAgreementDialog vip = new VipAgreementDialog(a).setOnConfirmListener(v -> answers[2] = true);
            vip.show();
            vip.findViewById(R.id.tvProtocol).performClick();
            assertEquals(ProtocolVipActivity.class.getName(), TestHost.nextStarted(c.get()).getComponent().getClassName());
            // Opening the agreement page leaves the dialog up. Only confirm closes it.
            assertTrue(vip.isShowing());
            vip.findViewById(R.id.tvConfirm).performClick();
            assertTrue(answers[2] && !vip.isShowing());
        }
    }

    /** answers[0] records onCancel, answers[1] onAgree. */
    private static ProtocolDialog.ProtocolListener recorder(boolean[] answers) {
        // Each call builds a new listener, but every listener writes into the caller's array, so
        // successive dialogs share the same slots.
        return new ProtocolDialog.ProtocolListener() {
            @Override public void onCancel() { answers[0] = true; }
            @Override public void onAgree() { answers[1] = true; }
        };
    }

    /** A request answered with code 900 (token the server does not know) makes the main screen say the login expired. */
    @Test
    public void expiredTokenNoticeOnMainScreen() throws Exception {
        TestHost.prepare();
        String expired = "登录失效，请退出重新登录！";
        String phone = registered();
        // A real login, so the main screen starts with a token the server knows.
        CacheUtils.setLoginData(api().login(new RegisterUserDto(phone, PW)).getData());
        CacheUtils.setUserNamePassword(phone, PW);
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
            TestHost.settle();
            // Settling first and checking for no notice shows that the later notice comes from the
            // bad token and not from startup.
            assertNotEquals(expired, ShadowToast.getTextOfLatestToast());
            // Only the cached token changes. The saved name and password stay valid.
            CacheUtils.setLoginData(JsonUtils.fromJson("{\"userName\":\"" + phone + "\",\"token\":\"garbage\"}", LoginVO.class));
            // Two unrelated requests, one from FriendService and one from AccountService, each
            // produce the notice, so the 900 handling is not tied to one service.
            FriendService.fetchFriendListEvent(new FriendListDto().setPageIndex(0));
            awaitToast(expired);
            // Without this reset, the next wait would match the earlier toast at once.
            ShadowToast.reset();
            AccountService.deleteUserBySelf(new DeleteUserBySelfDto(PW));
            awaitToast(expired);
        }
    }

    /** The login checks run in the code's order, one message each, before anything is sent. */
    @Test
    public void loginValidationOrder() throws Exception {
        TestHost.prepare();
        try (ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup()) {
            LoginActivity a = c.get();
            View login = a.findViewById(R.id.ivLogin);
            // Keeps the real network info so it can be restored after the no-network check.
            ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cm.getActiveNetworkInfo();
            shadowOf(cm).setActiveNetworkInfo(null);
            // The network check runs before any field check, because every field is still empty
            // here.
            clickForToast(login, "请链接网络");
            shadowOf(cm).setActiveNetworkInfo(network);
            // Each step mends the first broken rule only; the rest stay broken.
            String[][] steps = {
                    {"", "", a.getString(R.string.username_not_null)},
                    {"23800", "", a.getString(R.string.password_not_null)},
                    {"23800", "ab_12", a.getString(R.string.username_length_not_short_six)},
                    {"2380000000", "ab_12", a.getString(R.string.password_length_not_short_six)},
                    {"2380000000", "ab_12345678901234", a.getString(R.string.confirm_password_length_not_long_32)},
                    {"2380000000", "ab_123", a.getString(R.string.username_only_input_phone_number)},
                    {"13800000000", "ab_123", a.getString(R.string.password_only_input_char_and_number)},
                    {"13800000000", PW, a.getString(R.string.read_privacy_tips)},
            };
            // Example: the third row, "23800" with "ab_12", passes both empty checks. It then
            // stops at the username length rule, which is checked before the password length.
            for (String[] step : steps) {
                type(a, R.id.account_edt, step[0]);
                type(a, R.id.pwd_edt, step[1]);
                clickForToast(login, step[2]);
            }
            // None of the failed checks started a screen or saved credentials.
            assertNull(shadowOf(a).getNextStartedActivity());
            assertNull(CacheUtils.getUserPassword().getUserName());
        }
    }

    /** Send-code and register checks run in the code's order, one message each; the dialog comes before the checkbox. */
    @Test
    public void registerValidationOrder() throws Exception {
        TestHost.prepare();
        // The send button only exists while the SMS row is shown.
        TestHost.SERVER.setConfig(SMS_KEY, "true");
        try (ActivityController<RegisterActivity> c = Robolectric.buildActivity(RegisterActivity.class).setup()) {
            RegisterActivity a = c.get();
            TestHost.await(() -> a.findViewById(R.id.llVerificationCode).getVisibility() == View.VISIBLE);
            View send = a.findViewById(R.id.tvSend);
            // The send button has its own phone checks: empty first, then format.
            clickForToast(send, "请输入手机号码");
            type(a, R.id.account_edt, "23800");
            clickForToast(send, a.getString(R.string.username_only_input_phone_number));
            // Rejected input starts no countdown, so the button stays enabled.
            assertTrue(send.isEnabled());
            // Cleared so the first row of the table starts from an empty account.
            type(a, R.id.account_edt, "");
            // account, code, password, confirm, message; each step mends the first broken rule only
            String[][] steps = {
                    {"", "", "", "", a.getString(R.string.username_not_null)},
                    {"23800", "", "", "", "请输入验证码"},
                    {"23800", "12", "", "", "验证码错误"},
                    {"23800", "1234", "", "", a.getString(R.string.password_not_null)},
                    {"23800", "1234", "ab_12", "", a.getString(R.string.confirm_password_not_null)},
                    {"23800", "1234", "ab_12", "ab_12", a.getString(R.string.password_length_not_short_six)},
                    {"23800", "1234", "ab_12345678901234", "ab_12", a.getString(R.string.confirm_password_length_not_long_32)},
                    {"23800", "1234", "ab_123", "ab_12", a.getString(R.string.confirm_password_length_not_short_six)},
                    {"23800", "1234", "ab_123", "ab_12345678901234", a.getString(R.string.confirm_password_length_not_long_32)},
                    {"23800", "1234", "ab_123", "ab_124", a.getString(R.string.username_only_input_phone_number)},
                    {"13800000000", "1234", "ab_123", "ab_124", a.getString(R.string.password_only_input_char_and_number)},
                    {"13800000000", "1234", PW, "ab_124", a.getString(R.string.confirm_password_only_input_char_and_number)},
                    {"13800000000", "1234", PW, "abc124", a.getString(R.string.password_compare_fail)},
            };
            View register = a.findViewById(R.id.ivRegister);
            for (String[] step : steps) {
                type(a, R.id.account_edt, step[0]);
                type(a, R.id.etVerification, step[1]);
                type(a, R.id.pwd_edt, step[2]);
                type(a, R.id.con_edt, step[3]);
                // Example: the row with "ab_123" and "ab_12" passes the password length but not
                // the confirm length, so the confirm message comes before the phone-format check.
                clickForToast(register, step[4]);
            }
            // With a matching confirm, every field check passes and only the consent steps remain.
            type(a, R.id.con_edt, PW);
            // Counted so that the dialog steps can be shown to raise no toast.
            int toasts = ShadowToast.shownToastCount();
            register.performClick();
            Dialog dialog = TestHost.latestDialog();
            assertTrue(dialog instanceof ProtocolDialog && dialog.isShowing());
            // Cancel declines. The next tap must build a new dialog instead of reusing this one.
            dialog.findViewById(R.id.bt_cancel).performClick();
            register.performClick();
            Dialog again = TestHost.latestDialog();
            assertTrue("declined: asked again", again != dialog && again.isShowing());
            ((CheckBox) again.findViewById(R.id.cbProtocol)).setChecked(true);
            again.findViewById(R.id.bt_ok).performClick();
            // Neither the dialog nor the cancel and agree taps showed a toast.
            assertEquals(toasts, ShadowToast.shownToastCount());
            // Agreeing in the dialog does not check the screen's own box, so the next tap still
            // stops at the consent tip and registers nothing.
            clickForToast(register, a.getString(R.string.read_privacy_tips));
            assertFalse(a.isFinishing());
        } finally {
            TestHost.SERVER.setConfig(SMS_KEY, "false");
        }
    }

    /** Network layer: with the backend unreachable a call answers code -1 with the failure message, and login shows it. */
    @Test
    public void unreachableServerGivesFailureResponse() throws Exception {
        TestHost.prepare();
        // The server is restarted on the same port later, so the address the app holds stays
        // valid.
        int port = Uri.parse(PackageUtils.getMetaDataValue("API_BASE_URL")).getPort();
        String phone = registered();
        String failure = "网络请求失败，请重试！";
        try (ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup()) {
            LoginActivity a = c.get();
            type(a, R.id.account_edt, phone);
            type(a, R.id.pwd_edt, PW);
            ((CheckBox) a.findViewById(R.id.cbProtocol)).setChecked(true);
            // Stopped after the fields are filled, so only the request itself meets the closed
            // port.
            TestHost.SERVER.stop();
            try {
                DataResponse<LoginVO> response = api().login(new RegisterUserDto(phone, PW));
                // The network layer turns the connection failure into a response with code -1 and
                // no data, instead of throwing.
                assertEquals(-1, response.getCode());
                assertEquals(failure, response.getMessage());
                assertNull(response.getData());
                a.findViewById(R.id.ivLogin).performClick();
                awaitToast(failure);
                // Unlike a server rejection, a failed request leaves the password in the field.
                assertEquals(PW, text(a, R.id.pwd_edt));
                assertNull(shadowOf(a).getNextStartedActivity());
                assertNull(CacheUtils.getUserPassword().getUserName());
            } finally {
                // Restarted in finally so that later tests have a backend even if an assertion
                // above fails.
                TestHost.SERVER.start(port);
            }
        }
        // Confirms that the restarted server still holds the user registered before the stop.
        assertTrue(api().login(new RegisterUserDto(phone, PW)).success());
    }
}
