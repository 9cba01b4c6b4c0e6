/*
 * Acts as the launch screen: it shows the app name, version and icon, then requires the first-run
 * agreement before starting the push, map and shared libraries, plus analytics if enabled. After
 * that it tries an automatic login with cached credentials through AutoLoginService, whose result
 * arrives as an AutoLoginEvent. A main-looper Handler delays both outcomes so the screen stays up
 * for at least 1.5 seconds after autoLogin began. Message 0 opens the login screen, and message 1
 * opens the main screen on success or the login screen otherwise; the activity then finishes and
 * ignores the back key.
 */
package com.elnorex.phonelocation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.gta.utils.thirdParty.jPush.JPushManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.elnorex.phonelocation.MainActivity;
import com.elnorex.phonelocation.MyApplication;
import com.elnorex.phonelocation.activity.request.AutoLoginService;
import com.elnorex.phonelocation.dialog.FirstProtocolDialog;
import com.elnorex.phonelocation.bean.eventbus.AutoLoginEvent;
import com.elnorex.phonelocation.help.MemberChargeHelper;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.util.SharePreferenceUtils;
import com.elnorex.phonelocation.util.PackageUtils;
import com.zxierbazi.sjhdw.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * 欢迎界面
 */
public class WelcomeActivity extends AppCompatActivity {
    /**
     * Set at the start of autoLogin and used by both delay calculations to measure elapsed time.
     */
    private long startTime = 0;

    /**
     * With no cached username or password no request is made, and since almost no time has passed
     * the delay is about 1500 ms before the login screen opens.
     */
    private void autoLogin() {
        //自动登录
        startTime = System.currentTimeMillis();
        String userName = CacheUtils.getUserPassword().getUserName();
        String psw = CacheUtils.getUserPassword().getPassword();
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(psw)) {
            long nowTime = System.currentTimeMillis();
            int diff = (int) (nowTime - startTime);
            int useTime = 1500 - diff;
            long timeSleep = 0;//时间差
            if (useTime > 0) {
                timeSleep = useTime;
            }
            // Removing pending messages first leaves at most one what=0 navigation queued.
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, timeSleep);
        } else
            AutoLoginService.autoLogin(userName, psw);
    }

    private void initApp() {
        JPushManager.getInstance().init(this.getApplicationContext(), MainActivity.class);
        MyApplication.getInstance().initBaiduMap(this.getApplicationContext());
        MyApplication.initLibraries(this.getApplicationContext());
        // Analytics start only when the helper allows it, but autoLogin runs either way.
        if (MemberChargeHelper.isAnalyticsEnabled())
            initUmeng(this);
        autoLogin();
    }

    private void initUmeng(Context context) {
        String market = PackageUtils.getMetaDataValue("APP_MARKET");
        // A market value of 360 is passed to the analytics channel as c360, and other values go
        // through unchanged.
        if ("360".equals(market))
            market = "c360";
        UMConfigure.init(context, PackageUtils.getMetaDataValue("UMENG_APPKEY"), market, UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        UMConfigure.setLogEnabled(false);
    }

    private void checkProtocol() {
        // A missing flag counts as unread, and the flag is stored as true only in onAgree.
        Boolean protocolRead = (Boolean) SharePreferenceUtils.get("is_read_protocol", false);
        if (!protocolRead) {//未读隐私政策
            FirstProtocolDialog protocolDialog = new FirstProtocolDialog(this);
            protocolDialog.setListener(new FirstProtocolDialog.FirstProtocolListener() {

                @Override
                public void onAgree() {
                    SharePreferenceUtils.put("is_read_protocol", true);
                    initApp();
                }

                @Override
                public void onDisagree() {
                    // Declining closes the launch screen without initialising anything.
                    finish();
                }
            });
            protocolDialog.show();
        } else {
            initApp();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void loginEventBus(AutoLoginEvent eventBean) {
        // Example: a response 400 ms after startTime gives useTime 1100 and waits 1100 ms, while a
        // response after 2000 ms gives a negative value, so timeSleep stays 0 and navigation
        // happens at once.
        long nowTime = System.currentTimeMillis();
        int diff = (int) (nowTime - startTime);
        int useTime = 1500 - diff;
        long timeSleep = 0;//时间差
        if (useTime > 0) {
            timeSleep = useTime;
        }
        handler.removeMessages(1);
        Message msg = new Message();
        msg.what = 1;
        msg.obj = eventBean;
        handler.sendMessageDelayed(msg, timeSleep);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        initViews();

    }

    protected void initViews() {
        // Registration must come before checkProtocol, which can lead straight to autoLogin and
        // the AutoLoginEvent that this subscriber waits for.
        EventBus.getDefault().register(this);
        ((TextView) findViewById(R.id.tvName)).setText(PackageUtils.getAppName());
        ((TextView) findViewById(R.id.tvVersionName)).setText("版本：V" + PackageUtils.getVersionName());
        ((ImageView) findViewById(R.id.ivImage)).setImageResource(PackageUtils.getPackageInfo().applicationInfo.icon);
        checkProtocol();
    }

    /**
     * Both branches call initDeviceUser before navigating and then finish this activity, so it is
     * not left under the next screen.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {//发送处理消息
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    AutoLoginService.initDeviceUser();
                    startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                    finish();
                    break;
                case 1:
                    AutoLoginService.initDeviceUser();
                    AutoLoginEvent eventBean = (AutoLoginEvent) msg.obj;
                    if (eventBean != null && eventBean.isSuccess()) {
                        startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                    } else {
                        startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                    }
                    finish();
                    break;
            }
        }
    };

    /**
     * Left empty so the back key cannot close the launch screen before navigation happens.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
