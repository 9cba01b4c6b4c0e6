package com.elnorex.phonelocation;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;

import com.elnorex.phonelocation.activity.LoginActivity;
import com.elnorex.phonelocation.activity.WelcomeActivity;
import com.zxierbazi.sjhdw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import java.util.concurrent.TimeUnit;


/**
 * The start: launches WelcomeActivity in Robolectric against the stub backend, agrees to the
 * consent dialog and follows the app to the login screen, writing a PNG of each window it shows
 * to target/screens. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStarter {

    @Test
    public void start() throws Exception {
        // Each screenshot call returns the path of the written PNG, which is printed for the run's
        // output.
        TestHost.prepare();
        try (ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup()) {
            Dialog consent = TestHost.latestDialog();
            System.out.println("[start] " + TestHost.screenshot(welcome.get().getWindow().getDecorView(), "1-welcome"));
            System.out.println("[start] " + TestHost.screenshot(consent.getWindow().getDecorView(), "2-consent-dialog"));
            consent.findViewById(R.id.tvPrimary).performClick();
            // 1600 ms is past the 1.5 s delay before the login screen is started; settle then lets
            // the start be recorded.
            ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
            TestHost.settle();
            Intent next = TestHost.nextStarted(welcome.get());
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
            // Built from the recorded intent, so the login screen gets whatever extras the welcome
            // screen put in.
            try (ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, next).setup()) {
                System.out.println("[start] " + TestHost.screenshot(login.get().getWindow().getDecorView(), "3-login"));
            }
        }
    }
}
