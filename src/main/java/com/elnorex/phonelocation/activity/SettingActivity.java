/*
 * Shows the 我的 screen by placing a new SettingFragment into fragment_container each time initViews
 * runs, and commits even after state has been saved.
 */
package com.elnorex.phonelocation.activity;

import android.view.View;

import com.elnorex.phonelocation.fragment.SettingFragment;
import com.zxierbazi.sjhdw.R;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void initViews() {
        showBackButton();
        setTitle("我的");
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new SettingFragment()).commitAllowingStateLoss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }


}
