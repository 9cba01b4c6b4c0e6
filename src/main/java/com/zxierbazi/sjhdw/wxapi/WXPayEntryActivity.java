package com.zxierbazi.sjhdw.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnorex.phonelocation.bean.eventbus.PayEvent;
import com.elnorex.phonelocation.net.PayDao;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.util.ConfigKeys;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * WeChat opens this screen with the pay result; it reports the result of the order PayDao sent
 * as a PayEvent and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id comes from the login config; with none it is an empty string.
        api = WXAPIFactory.createWXAPI(this, CacheUtils.getLoginData().getConfig(ConfigKeys.wxAppIdKey, ""));
        // An intent that is not WeChat's brings no response, so the screen closes at once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current when WeChat reopens an existing instance.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only pay responses post an event, but every response closes the screen.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                // Paid: PayActivity syncs the order's status with the server.
                EventBus.getDefault().post(new PayEvent().setSucceed(true).setOrderNo(PayDao.getInstance().getWxOrderNo()));
            } else {
                // Cancelled and failed payments both end up here, with WeChat's text or a default
                // message.
                EventBus.getDefault().post(new PayEvent().setSucceed(false).setMsg(TextUtils.isEmpty(baseResp.errStr) ? "支付失败" : baseResp.errStr));
            }
        }
        finish();
    }
}
