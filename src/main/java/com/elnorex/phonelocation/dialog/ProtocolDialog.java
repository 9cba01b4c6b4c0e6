/*
 * Shows either the user agreement or the privacy policy in a WebView, chosen by the constructor
 * flag. A checkbox must be ticked before the agree button is enabled. The views are built in
 * onCreate, so they exist only after the dialog is first shown. The page gets a JavaScript bridge
 * named "DuanZiObject" carrying the app name and company name. The privacy URL adds the app name,
 * company name and support QQ from manifest meta-data as encoded query parameters. Agree and
 * cancel each notify the optional listener and then dismiss.
 */
package com.elnorex.phonelocation.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnorex.phonelocation.activity.ProtocolActivity;
import com.elnorex.phonelocation.util.PackageUtils;
import com.elnorex.phonelocation.util.ScreenUtils;
import com.zxierbazi.sjhdw.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ProtocolDialog extends Dialog implements View.OnClickListener {
    private ProtocolListener listener;
    /**
     * Set at construction: true loads the privacy policy, false loads the user agreement.
     */
    private boolean showPrivacy = false;
    private Context context;
    private AppCompatCheckBox protocolCheckBox;

    public ProtocolDialog(@NonNull Context context, boolean showPrivacy) {
        super(context, R.style.myDialogTheme);
        this.showPrivacy = showPrivacy;
        this.context = context;
    }

    private void initView() {
        setContentView(R.layout.dialog_protocol);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = null;
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            layoutParams = window.getAttributes();
        }
        if (layoutParams != null) {
            // The width is 90% of the screen width and the height is full, so a 1080 px wide
            // screen gives 972 px.
            layoutParams.width = (int) (ScreenUtils.getScreenWidth(context) * 0.9);
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }
        Button button = findViewById(R.id.bt_ok);
        Button cancel = findViewById(R.id.bt_cancel);
        TextView title = findViewById(R.id.toolbar_title);
        TextView tvProtocol = findViewById(R.id.tvProtocol);
        findViewById(R.id.ivReturn).setVisibility(View.GONE);
        title.setText(PackageUtils.getAppName());
        button.setOnClickListener(this);
        cancel.setOnClickListener(this);
        protocolCheckBox = findViewById(R.id.cbProtocol);
        protocolCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Agree is enabled only while the box is ticked, and each toggle updates it.
                button.setEnabled(isChecked);
            }
        });

        WebView webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();// 获取webview的设置属性

        ProtocolActivity.JsInterface jsInterface = new ProtocolActivity.JsInterface(context, PackageUtils.getAppName(), PackageUtils.getMetaDataValue("COMPANY_NAME"));
        // Pages loaded below can call this object's methods from JavaScript under the name
        // "DuanZiObject".
        webView.addJavascriptInterface(jsInterface, "DuanZiObject");

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webSettings.setLoadWithOverviewMode(true);

        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationEnabled(true);
        // JavaScript and DOM storage are turned on so the protocol pages and the bridge can run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);//开启 DOM storage 功能
        if (showPrivacy) {
            tvProtocol.setText("《隐私政策》已阅读");
            String privacy = "https://privacy.protocol-host.example/phonelocation.html?n=%s&gs=%s&qq=%s";
            // Each value is URL-encoded before it fills the n, gs and qq placeholders, so names
            // with spaces or Chinese characters stay valid in the query.
            String url = String.format(privacy,
                    encodeUrl(PackageUtils.getAppName()),
                    encodeUrl(PackageUtils.getMetaDataValue("COMPANY_NAME")),
                    encodeUrl(PackageUtils.getMetaDataValue("KEFU_QQ")));
            webView.loadUrl(url);// 加载你的url网址
        } else {
            tvProtocol.setText("《用户协议》已阅读");
            webView.loadUrl("https://api.protocol-host.example/static/dingwei_protocol.html");// 加载你的url网址
        }
    }

    private String encodeUrl(String url) {
        // If UTF-8 is reported as unsupported, the unencoded input is returned instead.
        String encoded = "";
        try {
            encoded = URLEncoder.encode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            encoded = url;
        }
        return encoded;
    }

    public ProtocolDialog setListener(ProtocolListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_ok:
                if (listener != null) {
                    listener.onAgree();
                }
                dismiss();
                break;
            case R.id.bt_cancel:
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    public interface ProtocolListener {
        void onCancel();

        void onAgree();
    }

}
