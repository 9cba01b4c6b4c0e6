/*
 * Offers locate, cancel and share actions together with a QR code for downloading the app. The
 * views are built in the constructor, so setTitle can be chained right after construction. The
 * download link comes from the "app_download_url" entry of the cached login config. When it is
 * empty the QR image is hidden; otherwise a 120 dp square code is drawn from it. Each button
 * dismisses the dialog after its action, the listener is optional, and share does not use it.
 */
package com.elnorex.phonelocation.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.util.DensityUtils;
import com.elnorex.phonelocation.util.QrCodeUtils;
import com.elnorex.phonelocation.util.ShareUtils;
import com.zxierbazi.sjhdw.R;

public class NotInstalledDialog extends Dialog implements View.OnClickListener {

    TextView titleView;
    private Context context;
    private NotInstalledListener listener;
    private String downloadUrl;

    public NotInstalledDialog(@NonNull Context context) {
        super(context, R.style.myDialogTheme);
        this.context = context;
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_not_install_tips);
        // Taps outside the dialog do not close it, so the user has to pick one of the three
        // buttons.
        setCanceledOnTouchOutside(false);
        Window window = this.getWindow();
        WindowManager.LayoutParams params = null;
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            params = window.getAttributes();
        }
        if (params != null) {
            params.width = DensityUtils.dp2px(280.0F);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        titleView = findViewById(R.id.text1);
        findViewById(R.id.bt_ok).setOnClickListener(this);
        findViewById(R.id.bt_location).setOnClickListener(this);
        findViewById(R.id.btShare).setOnClickListener(this);

        ImageView imageView = findViewById(R.id.imageView);
        downloadUrl = CacheUtils.getLoginData().getConfig("app_download_url", "");
        if (TextUtils.isEmpty(downloadUrl)) {
            imageView.setVisibility(View.GONE);
        } else {
            showQrCode(imageView, downloadUrl);
        }
    }

    private void shareApp() {
        ShareUtils.share(context);
    }

    private void showQrCode(ImageView imageView, String url) {
        // Width and height are the same 120 dp converted to pixels, and the last argument is
        // passed as null.
        Bitmap bitmap = QrCodeUtils.createQrCode(url, DensityUtils.dp2px(120.0F), DensityUtils.dp2px(120.0F), null);
        imageView.setImageBitmap(bitmap);
    }

    public NotInstalledDialog setListener(NotInstalledListener listener) {
        this.listener = listener;
        return this;
    }

    public NotInstalledDialog setTitle(String text) {
        // Null or empty text keeps whatever title the layout already shows.
        if (!TextUtils.isEmpty(text))
            titleView.setText(text);
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_location:
                if (listener != null) {
                    listener.onLocate();
                }
                break;
            case R.id.bt_ok:
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            case R.id.btShare:
                shareApp();
                break;
        }
        // The dialog is dismissed after every click, including share, which calls ShareUtils.share
        // with this dialog's context.
        dismiss();
    }

    public interface NotInstalledListener {
        void onLocate();

        void onCancel();
    }
}
