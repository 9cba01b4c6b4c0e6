/*
 * Offers a choice of three external map apps for navigating to a location given through
 * setLocation. The views and click handlers are set up in the constructor, so the dialog is ready
 * as soon as it is built. Each button asks MapNavigationUtils whether its app is installed. If it
 * is, navigation starts; if not, a short toast is shown. Every click closes the dialog.
 */
package com.elnorex.phonelocation.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.elnorex.phonelocation.help.MapNavigationUtils;
import com.elnorex.phonelocation.util.DensityUtils;
import com.zxierbazi.sjhdw.R;

public class MapChooserDialog extends Dialog implements View.OnClickListener {

    private Context context;
    TextView tencentButton;
    TextView amapButton;
    TextView baiduButton;
    /**
     * This destination is passed to whichever navigation helper is chosen. It stays null unless
     * setLocation is called first.
     */
    private LatLng location;

    public MapChooserDialog(@NonNull Context context) {
        super(context, R.style.myDialogTheme);
        this.context = context;
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_map_tips);
        setCanceledOnTouchOutside(true);
        Window window = this.getWindow();
        WindowManager.LayoutParams params = null;
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            params = window.getAttributes();
        }
        if (params != null) {
            // The width is fixed at 280 dp, converted to pixels for the current density, and the
            // height follows the content.
            params.width = DensityUtils.dp2px(280.0F);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        tencentButton = findViewById(R.id.tvTencent);
        amapButton = findViewById(R.id.tvAmap);
        baiduButton = findViewById(R.id.tvBaidu);
        tencentButton.setOnClickListener(this);
        amapButton.setOnClickListener(this);
        baiduButton.setOnClickListener(this);
    }

    public MapChooserDialog setLocation(LatLng location) {
        this.location = location;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvTencent:
                if (MapNavigationUtils.isTencentMapInstalled(context)) {
                    // Tencent navigation takes a third string argument, which is passed here as
                    // empty.
                    MapNavigationUtils.navigateWithTencentMap(context, location, "");
                } else {
                    Toast.makeText(context, "未安装腾讯地图", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tvAmap:
                if (MapNavigationUtils.isAmapInstalled(context)) {
                    MapNavigationUtils.navigateWithAmap(context, location);
                } else {
                    Toast.makeText(context, "未安装高德地图", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tvBaidu:
                if (MapNavigationUtils.isBaiduMapInstalled(context)) {
                    MapNavigationUtils.navigateWithBaiduMap(context, location);
                } else {
                    Toast.makeText(context, "未安装百度地图", Toast.LENGTH_SHORT).show();
                }
                break;
        }
        // This runs after every branch, including the not-installed toasts, so picking a missing
        // app still closes the chooser.
        dismiss();
    }

}
