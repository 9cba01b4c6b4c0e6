/*
 * Sells a membership in four steps: load the product list, let the user pick a product, a payment
 * type and a contact phone, place an order, then poll the order status until it settles. Every
 * step reports back through EventBus: PayService.loadProducts answers with a List<ProductVO> event
 * and PayService.payOrder with a PayEvent. The background poll posts a PayResultEvent, and each of
 * these is handled on the main thread. The polling flag is shared between the main thread, which
 * sets it when an order succeeds, and the network thread, which clears it on a final status. A
 * paid order refreshes the cached user features before the result dialog closes the activity with
 * RESULT_OK.
 */
package com.elnorex.phonelocation.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.elnorex.phonelocation.activity.request.PayService;
import com.elnorex.phonelocation.adapter.ProductAdapter;
import com.elnorex.phonelocation.bean.eventbus.PayEvent;
import com.elnorex.phonelocation.bean.eventbus.PayResultEvent;
import com.elnorex.phonelocation.dialog.VipAgreementDialog;
import com.elnorex.phonelocation.help.MemberChargeHelper;
import com.elnorex.phonelocation.net.PayDao;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.BaseDto;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.OrderStatusDto;
import com.elnorex.phonelocation.net.net.common.vo.LoginVO;
import com.elnorex.phonelocation.net.net.common.vo.OrderVO;
import com.elnorex.phonelocation.net.net.common.vo.ProductVO;
import com.elnorex.phonelocation.net.net.common.vo.UserFeatureVO;
import com.elnorex.phonelocation.net.net.constants.PayTypeEnum;
import com.elnorex.phonelocation.util.ConfigKeys;
import com.elnorex.phonelocation.util.NetworkUtils;
import com.elnorex.phonelocation.util.PasswordUtils;
import com.elnorex.phonelocation.util.ToastUtils;
import com.zxierbazi.sjhdw.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PayActivity extends BaseActivity implements View.OnClickListener, IWXAPIEventHandler {
    //VIEW
    private Button payButton;
    private AppCompatCheckBox alipayCheckBox;
    private AppCompatCheckBox wechatCheckBox;
    private RelativeLayout wechatPayContainer;
    private RelativeLayout alipayPayContainer;
    private RecyclerView recyclerView;
    private TextView protocolView;
    private AppCompatEditText phoneEdit;
    private CheckBox agreementCheckBox;
    private ProductAdapter productAdapter;

    //Variables
    private AtomicBoolean polling = new AtomicBoolean(false);//查询订单状态标识

    private void applyProducts(List<ProductVO> products) {
        if (productAdapter != null) {
            productAdapter.setProducts(products);
        }
    }

    /**
     * Disables the pay button and offers a retry that calls reloadProducts. The dialog cannot be
     * dismissed by touching outside it.
     */
    private void showInitError() {
        payButton.setClickable(false);

        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("初始化数据失败，请重试！")
                .setCancelable(true)
                .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reloadProducts();
                    }
                }).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Not cancelable, so the button is the only exit. It finishes with RESULT_OK for failure
     * messages as well as success.
     */
    private void showResultDialog(String title, String text) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }).show();
    }

    private void startPaySync(final String orderNo) {
        showProgressDialog("温馨提示", "正在同步支付数据,请稍后...", false);

        // The flag is set before the loop is queued, since pollOrderStatus exits at once while it
        // is false.
        polling.set(true);
        AppExecutors.runNetworkIO(() -> pollOrderStatus(orderNo));
    }

    private void reloadProducts() {
        showLoading();
        PayService.loadProducts();
    }

    private void initAdapter() {
        productAdapter = new ProductAdapter(this);
        recyclerView.setAdapter(productAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    /**
     * Blocks the network thread on each request. PENDING sleeps 3000 ms and asks again, while
     * PAID, CLOSED and REFUNDED clear the flag and post exactly one PayResultEvent, which ends the
     * loop. Example: two PENDING replies followed by PAID mean about 6 seconds of sleeping before
     * the user-features request.
     */
    private void pollOrderStatus(String orderNo) {
        CommonApiService commonApiService = HttpUtils.getInstance().getService(CommonApiService.class);
        while (polling.get()) {
            DataResponse<OrderVO> response = commonApiService.orderStatus(new OrderStatusDto(orderNo));
            if (response.success()) {
                switch (response.getData().getPayStatus()) {
                    case PENDING: // 待支付
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        break;
                    case PAID: // 已支付
                        // 获取套餐信息
                        polling.set(false);
                        // The fresh feature list is written into the cached LoginVO and saved back
                        // through CacheUtils. If the request fails, the event reports that payment
                        // succeeded but the data could not be loaded.
                        DataResponse<List<UserFeatureVO>> responseUserFeatures = commonApiService.userFeatures(new BaseDto());
                        if (responseUserFeatures.success()) {
                            LoginVO loginData = CacheUtils.getLoginData();
                            loginData.setUserFeatures(responseUserFeatures.getData());
                            CacheUtils.setLoginData(loginData);
                            EventBus.getDefault().post(new PayResultEvent().setSuccess(true));
                        } else {
                            EventBus.getDefault().post(new PayResultEvent().setSuccess(false).setResult("支付成功,获取信息出错,请重启软件"));
                        }
                        break;
                    case CLOSED: // 已关闭
                        polling.set(false);
                        EventBus.getDefault().post(new PayResultEvent().setSuccess(false).setResult("交易已关闭"));
                        break;
                    case REFUNDED: // 已退款
                        polling.set(false);
                        EventBus.getDefault().post(new PayResultEvent().setSuccess(false).setResult("已退款"));
                        break;
                }
            }
        }
    }

    private void openVipProtocol(View view) {
        startActivity(new Intent(this, ProtocolVipActivity.class));
    }

    /**
     * Ticks the agreement box first, so the second validateAndPay pass goes straight to ordering
     * instead of reopening the dialog.
     */
    private void agreeAndPay(View view) {
        agreementCheckBox.setChecked(true);
        validateAndPay();
    }

    /**
     * Checks in order: network, contact phone, payment method, agreement, then selected product.
     * The first failure stops with a toast or the agreement dialog. A phone that fails
     * isPhoneNumber turns the field red, and a valid one restores the normal background.
     */
    private void validateAndPay() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!PasswordUtils.isPhoneNumber(phoneEdit.getText().toString().trim())) {
            ToastUtils.showShortToast(PayActivity.this, "请输入联系手机");
            phoneEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_bg));
            return;
        } else {
            phoneEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext_bg));
        }

        if (!alipayCheckBox.isChecked() && !wechatCheckBox.isChecked()) {
            Toast.makeText(activity, "请选择支付方式", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!agreementCheckBox.isChecked()) {
            VipAgreementDialog dialog = new VipAgreementDialog(activity);
            dialog.setOnConfirmListener(view -> agreeAndPay(view));
            dialog.show();
        } else {
            // Alipay is chosen whenever its box is checked; onClick keeps the two boxes exclusive.
            PayTypeEnum payType = alipayCheckBox.isChecked() ? PayTypeEnum.ALIPAY_APP : PayTypeEnum.WXPAY_APP;
            if (productAdapter == null || productAdapter.getSelectedProduct() == null) {
                Toast.makeText(activity, "请选择商品", Toast.LENGTH_SHORT).show();
                return;
            }
            // The order outcome arrives later as a PayEvent handled by payEvent.
            PayService.payOrder(PayActivity.this, productAdapter.getSelectedProduct(), payType, phoneEdit.getText().toString().trim());
        }
    }


    @Subscribe(threadMode = ThreadMode.MainThread)
    public void productsEvent(List<ProductVO> products) {
        // For a non-empty list, the first product is preselected and marked checked before the
        // adapter receives the list, so it shows a default choice. A null or empty list opens the
        // retry dialog, and the loading view is dismissed in both cases.
        if (null != products && 0 < products.size()) {
            productAdapter.setSelectedProduct(products.get(0));
            productAdapter.getSelectedProduct().setChecked(true);
            applyProducts(products);
        } else {
            showInitError();
        }
        dismissProgressDialog();
    }

    @Override
    protected void initViews() {
        EventBus.getDefault().register(this);

        showBackButton();
        setTitle("开通会员");

        recyclerView = findViewById(R.id.recycler);
        payButton = findViewById(R.id.pay_btn);
        alipayCheckBox = findViewById(R.id.cbAliy);
        phoneEdit = findViewById(R.id.etPhone);
        wechatCheckBox = findViewById(R.id.cbWechat);
        wechatPayContainer = findViewById(R.id.wechatPayContainer);
        alipayPayContainer = findViewById(R.id.aliyPayContainer);
        protocolView = findViewById(R.id.tvProtocol);
        agreementCheckBox = findViewById(R.id.checkbox);
        payButton.setOnClickListener(this);
        alipayCheckBox.setOnClickListener(this);
        wechatCheckBox.setOnClickListener(this);
        protocolView.setOnClickListener(view -> openVipProtocol(view));
        findViewById(R.id.tvTips).setVisibility(MemberChargeHelper.shouldShowAddFriendTip() ? View.VISIBLE : View.GONE);
        initPayState();
        initAdapter();

        // WeChat pay is hidden when the cached config has no app id for it, and Alipay when
        // disableAlipayKey is true. The Alipay block runs second, so its setChecked calls decide
        // the starting choice: Alipay if enabled, otherwise WeChat.
        boolean disableWechat = TextUtils.isEmpty(CacheUtils.getLoginData().getConfig(ConfigKeys.wxAppIdKey, ""));
        wechatPayContainer.setVisibility(disableWechat ? View.GONE : View.VISIBLE);
        alipayCheckBox.setChecked(disableWechat);
        wechatCheckBox.setChecked(!disableWechat);

        boolean disableAlipay = CacheUtils.getLoginData().getConfigBoolean(ConfigKeys.disableAlipayKey, false);
        alipayPayContainer.setVisibility(disableAlipay ? View.GONE : View.VISIBLE);
        alipayCheckBox.setChecked(!disableAlipay);
        wechatCheckBox.setChecked(disableAlipay);

        // Comes after initAdapter because productsEvent writes straight into productAdapter.
        reloadProducts();
    }

    private void initPayState() {

    }


    public void onClick(View view) {
        switch (view.getId()) {
            // The two payment boxes act as a radio pair: a tap checks the tapped one and unchecks
            // the other, whatever state the tap itself left.
            case R.id.cbAliy:
                alipayCheckBox.setChecked(true);
                wechatCheckBox.setChecked(false);
                break;

            case R.id.cbWechat:
                wechatCheckBox.setChecked(true);
                alipayCheckBox.setChecked(false);
                break;

            case R.id.pay_btn://付款
                validateAndPay();
                break;
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
    }

    @Override
    public void onDestroy() {
        PayDao.getInstance().setActivity(null);
        super.onDestroy();
        // Stops product, order and result events from reaching this activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 接收下单结果
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void payEvent(PayEvent payEvent) {
        // A successful order starts status polling for its order number; a failed one only shows
        // the event's message.
        if (payEvent.isSucceed()) {
            startPaySync(payEvent.getOrderNo());
        } else {
            Toast.makeText(activity, payEvent.getMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 接收支付数据同步结果
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void payResultEvent(PayResultEvent event) {
        // Closes the sync dialog opened in startPaySync before the outcome is shown.
        dismissProgressDialog();
        if (null != event) {
            if (event.isSuccess()) {
                showResultDialog("提示", "开通成功！\n如仍需支付，请退出软件重新进入。");
            } else {
                showResultDialog("提示", event.getResult());
            }
        } else {
            showResultDialog("提示", "数据同步失败，请重新登录或联系客服");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay2;
    }
}
