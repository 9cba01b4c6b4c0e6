/*
 * Fills the about screen through BaseActivity's layout and init hooks: a back button and title,
 * then the app icon, and the app name and version string read at run time through PackageUtils.
 */
package com.elnorex.phonelocation.activity;

import android.widget.ImageView;
import android.widget.TextView;

import com.elnorex.phonelocation.util.PackageUtils;
import com.zxierbazi.sjhdw.R;

/**
 * About screen: the app's icon, name and version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initViews() {
        showBackButton();
        setTitle("关于我们");
        ((ImageView) findViewById(R.id.ivIcon)).setImageResource(R.mipmap.ic_icon);
        ((TextView) findViewById(R.id.tvAppName)).setText(PackageUtils.getAppName());
        ((TextView) findViewById(R.id.tvVersion)).setText("版本：V" + PackageUtils.getVersionName());
    }
}
