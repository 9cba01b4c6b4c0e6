package com.elnorex.phonelocation.net;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.elnorex.phonelocation.bean.eventbus.PayEvent;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.common.vo.ConfirmOrderVO;
import com.elnorex.phonelocation.util.ConfigKeys;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.util.Map;

/**
 * Hands a confirmed order to Alipay or WeChat. The outcome reaches PayActivity as a PayEvent:
 * Alipay's right away, WeChat's through WXPayEntryActivity.
 */
public class PayDao {
    /**
     * One shared instance, so wxOrderNo is still there when WXPayEntryActivity reads it.
     */
    private static final PayDao instance = new PayDao();

    /**
     * Set through setActivity; it must be set before either pay method is called.
     */
    private Activity activity;
    /**
     * The order last sent to WeChat, which WXPayEntryActivity reports on.
     */
    private String wxOrderNo;

    public static PayDao getInstance() {
        return instance;
    }

    public PayDao setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public String getWxOrderNo() {
        return wxOrderNo;
    }

    public void goAlipay(final ConfirmOrderVO order) {
        // Captured now so a later setActivity does not change the activity used for this payment.
        final Activity payActivity = activity;
        // payV2 blocks until Alipay answers, so it runs off the main thread.
        AppExecutors.runNetworkIO(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(payActivity).payV2(order.getAlipayOrderInfo(), true);
                // "9000" is the only Alipay resultStatus treated as paid; any other status posts a
                // failure carrying Alipay's memo.
                if ("9000".equals(result.get("resultStatus"))) {
                    EventBus.getDefault().post(new PayEvent().setSucceed(true).setOrderNo(order.getOrderNo()));
                } else {
                    EventBus.getDefault().post(new PayEvent().setSucceed(false).setMsg(result.get("memo")));
                }
            }
        });
    }

    public void goWeiXinPay(ConfirmOrderVO order) {
        String appId = CacheUtils.getLoginData().getConfig(ConfigKeys.wxAppIdKey, "");
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
        api.registerApp(appId);
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = order.getWxPartnerId();
        req.prepayId = order.getWxPrepayId();
        req.packageValue = order.getWxPackageValue();
        req.nonceStr = order.getWxNonceStr();
        req.timeStamp = order.getWxTimeStamp();
        req.sign = order.getWxSign();
        // Stored before sendReq so it is already set when WXPayEntryActivity reports back.
        wxOrderNo = order.getOrderNo();
        // sendReq answers false when WeChat is not there to take the request.
        if (!api.sendReq(req)) {
            EventBus.getDefault().post(new PayEvent().setSucceed(false).setMsg("未安装微信，无法使用微信支付"));
        }
    }
}
