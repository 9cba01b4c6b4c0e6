/*
 * Shows either the privacy policy or the user agreement in a WebView, chosen by a boolean extra
 * that start puts into the launching Intent and initViews reads back. The privacy page is a remote
 * page whose query string carries the URL-encoded app name, company and KEFU_QQ metadata values,
 * while the user agreement is a bundled asset. A checkbox drives the confirm button, which only
 * closes the screen, and a JsInterface instance gives page scripts the app and company names under
 * the name DuanZiObject.
 */
package com.elnorex.phonelocation.activity;

import android.content.Context;
import android.content.Intent;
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
 * 协议界面
 */

public class ProtocolActivity extends BaseActivity {

    /**
     * Defaults to false, so a launch without the extra shows the user agreement.
     */
    private boolean isPrivacy = false;//是否是隐私政策

    /**
     * The extra key here must match the one read in initViews, or the screen falls back to the
     * user agreement.
     */
    public static void start(Context context, boolean isPrivacy) {
        Intent intent = new Intent(context, ProtocolActivity.class);
        intent.putExtra("isPrivacy", isPrivacy);
        context.startActivity(intent);
    }

    /**
     * Returns the UTF-8 form-encoded value, for example a space becomes a plus sign; if encoding
     * fails, the input is returned unchanged after the stack trace is printed.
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
        // The extra is read before the title and text are set, because both branches below depend
        // on it.
        if (getIntent() != null) {
            isPrivacy = getIntent().getBooleanExtra("isPrivacy", false);
        }
        TextView tvProtocol = findViewById(R.id.tvProtocol);
        if (isPrivacy) {
            setTitle("隐私政策");
            tvProtocol.setText("《隐私政策协议》已阅读");
        } else {
            setTitle("用户协议");
            tvProtocol.setText("《用户使用协议》已阅读");
        }
        findViewById(R.id.llBottomContainer).setVisibility(View.GONE);
        AppCompatCheckBox cbProtocol = findViewById(R.id.cbProtocol);
        Button btOk = findViewById(R.id.bt_ok);
        // The confirm button follows each change of the checkbox, so it is enabled while the box
        // is checked and disabled when it is unchecked.
        cbProtocol.setOnCheckedChangeListener((buttonView, isChecked) -> {
            btOk.setEnabled(isChecked);
        });
        btOk.setOnClickListener(v -> {
            onAgreeClick(v);
        });
        WebView webView = findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        // Added before loadUrl so that scripts on the loaded page can call getAppName and
        // getCompany through DuanZiObject.
        webView.addJavascriptInterface(new JsInterface(ProtocolActivity.this, PackageUtils.getAppName(), PackageUtils.getMetaDataValue("COMPANY_NAME")), "DuanZiObject");//允许访问接口
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);//充满屏幕显示
        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setJavaScriptEnabled(true);// 启用支持javascript
        settings.setDomStorageEnabled(true);//支持 Local Storage:
        // Only the privacy branch loads a remote page, and its three query values are encoded so
        // that names with spaces or non-ASCII characters stay intact in the URL.
        if (isPrivacy) {
            webView.loadUrl(String.format("https://privacy.app.example/phonelocation.html?n=%s&gs=%s&qq=%s", encodeUrlParam(PackageUtils.getAppName()), encodeUrlParam(PackageUtils.getMetaDataValue("COMPANY_NAME")), encodeUrlParam(PackageUtils.getMetaDataValue("KEFU_QQ"))));
        } else {
            webView.loadUrl("file:///android_asset/protocol.html");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_protocol;
    }

    /**
     * Agreeing records nothing here; it only closes the screen.
     */
    private void onAgreeClick(View view) {
        finish();
    }

    /**
     * Keeps the two strings passed at construction and returns them to page scripts; the context
     * argument is not stored.
     */
    public static class JsInterface {
        private String appName;
        private String company;

        public JsInterface(Context context, String appName, String company) {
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
