/*
 * Loads purchasable products for the location feature and places orders that are handed to a
 * payment app. payOrder sends the chosen SKU, pay type, remark and price to confirmOrder, together
 * with a text summary of which payment apps are installed. It then passes the returned
 * ConfirmOrderVO and the calling Activity to PayDao for the matching pay type. Order failures post
 * a PayEvent with the server message, or a TokenEvent for code 900. The result of the payment
 * itself is not posted from this class.
 */
package com.elnorex.phonelocation.activity.request;

import android.app.Activity;

import com.elnorex.phonelocation.bean.eventbus.PayEvent;
import com.elnorex.phonelocation.bean.eventbus.TokenEvent;
import com.elnorex.phonelocation.net.PayDao;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.ConfirmOrderDto;
import com.elnorex.phonelocation.net.net.common.dto.ProductListDto;
import com.elnorex.phonelocation.net.net.common.vo.ConfirmOrderVO;
import com.elnorex.phonelocation.net.net.common.vo.ProductVO;
import com.elnorex.phonelocation.net.net.constants.FeatureEnum;
import com.elnorex.phonelocation.net.net.constants.PayTypeEnum;
import com.elnorex.phonelocation.util.PackageUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PayService {

    /**
     * Builds a two-part status string from two isAppInstalled checks by package name, one fixed
     * phrase per check. It is called inside payOrder's network task for every order.
     */
    private static String getPayAppsStatus() {
        StringBuffer sb = new StringBuffer();
        if (PackageUtils.isAppInstalled("com.eg.android.AlipayGphone")) {
            sb.append("有 支付宝；");
        } else {
            sb.append("无 支付宝；");
        }
        if (PackageUtils.isAppInstalled("com.tencent.mm")) {
            sb.append("有 微信。");
        } else {
            sb.append("无 微信。");
        }
        return sb.toString();
    }
    /**
     * 加载产品列表
     */
    public static void loadProducts() {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<List<ProductVO>> response = HttpUtils.getInstance().getService(CommonApiService.class).productList(new ProductListDto(FeatureEnum.LOCATION));
            List<ProductVO> productList = response.getData();
            // success() and the code are not checked here. Missing data becomes an empty list, so
            // every call posts a List of products.
            if (productList == null) productList = new ArrayList<>();
            EventBus.getDefault().post(productList);
        });
    }
    /**
     * 下单并发起支付
     *
     * @param activity
     * @param product
     */
    public static void payOrder(final Activity activity, final ProductVO product, final PayTypeEnum payType, final String remark) {
        AppExecutors.runNetworkIO(new Runnable() {
            @Override
            public void run() {
                DataResponse<ConfirmOrderVO> response = HttpUtils.getInstance().getService(CommonApiService.class).confirmOrder(new ConfirmOrderDto(product.getSku(), payType, remark, getPayAppsStatus(), product.getPrice()));
                if (response.success()) {
                    // A successful order whose pay type matches neither branch starts no payment
                    // and posts nothing.
                    if (payType == PayTypeEnum.ALIPAY_APP) {
                        // The Activity is set on the instance from getInstance immediately before
                        // payment starts with the order data.
                        PayDao.getInstance().setActivity(activity).goAlipay(response.getData());
                    } else if (payType == PayTypeEnum.WXPAY_APP) {
                        PayDao.getInstance().setActivity(activity).goWeiXinPay(response.getData());
                    }
                } else {
                    if (response.getCode() == 900) {
                        EventBus.getDefault().post(new TokenEvent());
                    } else {
                        // The failure event sets succeed to false and carries the server message.
                        EventBus.getDefault().post(new PayEvent().setSucceed(false).setMsg(response.getMessage()));
                    }
                }
            }
        });
    }

}
