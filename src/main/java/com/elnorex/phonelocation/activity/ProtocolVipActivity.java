/*
 * Shows the membership service agreement in a WebView, using the same layout and flow as the
 * general protocol screen but with a fixed title and a single remote page. initViews links the
 * checkbox to the confirm button and registers VipJsInterface under the name DuanZiObject. It then
 * loads the page with the URL-encoded app name, company and KEFU_QQ values as query parameters,
 * and confirming simply finishes the activity.
 */
package com.elnorex.phonelocation.activity;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.elnorex.phonelocation.util.PackageUtils;
import com.zxierbazi.sjhdw.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * vip协议界面
 */

public class ProtocolVipActivity extends BaseActivity {

    /**
     * Form-encodes the value as UTF-8, so a space becomes a plus sign; on an encoding failure the
     * original string is passed through unchanged.
     */
    private String encodeUrlParam(String param) {
        try {
            param = URLEncoder.encode(param, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return param;
    }

    @Override
    protected void initViews() {
        showBackButton();
        TextView tvProtocol = findViewById(R.id.tvProtocol);
        setTitle("会员服务协议");
        tvProtocol.setText("《会员服务协议》已阅读");
        findViewById(R.id.llBottomContainer).setVisibility(View.GONE);
        AppCompatCheckBox cbProtocol = findViewById(R.id.cbProtocol);
        Button btOk = findViewById(R.id.bt_ok);
        // Each change of the checkbox sets the confirm button's enabled state to match it.
        cbProtocol.setOnCheckedChangeListener((buttonView, isChecked) -> {
            btOk.setEnabled(isChecked);
        });
        btOk.setOnClickListener(v -> {
            onAgreeClick(v);
        });
        WebView webView = findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        // The bridge must be added before loadUrl so that scripts on the loaded page can see it.
        webView.addJavascriptInterface(new VipJsInterface(ProtocolVipActivity.this, PackageUtils.getAppName(), PackageUtils.getMetaDataValue("COMPANY_NAME")), "DuanZiObject");//允许访问接口
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);//充满屏幕显示
        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setJavaScriptEnabled(true);// 启用支持javascript
        settings.setDomStorageEnabled(true);//支持 Local Storage:
        // Every query value is encoded first, so metadata containing spaces or non-ASCII
        // characters does not break the URL.
        webView.loadUrl(String.format("https://privacy.app.example/vip_agreement.html?n=%s&gs=%s&qq=%s", encodeUrlParam(PackageUtils.getAppName()), encodeUrlParam(PackageUtils.getMetaDataValue("COMPANY_NAME")), encodeUrlParam(PackageUtils.getMetaDataValue("KEFU_QQ"))));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_protocol;
    }

    private void onAgreeClick(View view) {
        finish();
    }

    /**
     * Page-script bridge with the same two getters as ProtocolActivity.JsInterface; only methods
     * marked with JavascriptInterface can be called from the page.
     */
    public static class VipJsInterface {
        private String appName;
        private String company;

        public VipJsInterface(Context context, String appName, String company) {
            this.appName = appName;
            this.company = company;
        }

        @JavascriptInterface
        public String getAppName() {
            return appName;
        }

        @JavascriptInterface
        public String getCompany() {
            return company;
        }
    }
}
