/*
 * Hosts a FriendFragment below the toolbar, with a back button and a fixed title.
 */
package com.elnorex.phonelocation.activity;

import android.view.View;

import com.elnorex.phonelocation.fragment.FriendFragment;
import com.zxierbazi.sjhdw.R;

public class FriendActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initViews() {
        showBackButton();
        setTitle("我的朋友");
        // replace keeps at most one fragment in the container, and commitAllowingStateLoss commits
        // even after state has been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new FriendFragment()).commitAllowingStateLoss();
    }


}
