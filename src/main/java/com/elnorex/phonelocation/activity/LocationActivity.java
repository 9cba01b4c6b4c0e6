/*
 * Screen for one friend's location that swaps two fragments in one container: a LocationFragment
 * for the live position and a HistoryFragment for the track. switchTab creates each fragment once
 * and reuses it. It also toggles the title bar, the panorama button and the switch view, so they
 * show only in location mode. The hidden title bar then marks history mode for the back key and
 * for HistoryFragment's closeHistory callback, which both return to location mode.
 */
package com.elnorex.phonelocation.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.elnorex.phonelocation.fragment.HistoryFragment;
import com.elnorex.phonelocation.fragment.LocationFragment;
import com.elnorex.phonelocation.util.ToastUtils;
import com.zxierbazi.sjhdw.R;

public class LocationActivity extends BaseActivity implements HistoryFragment.HistoryFragmentListener {
    private FragmentTransaction fragmentTransaction;
    private LocationFragment locationFragment;
    private HistoryFragment historyFragment;
    private FragmentManager fragmentManager;

    private View titleLayout;
    private Button panoramaButton;
    private View switchOverView;

    /**
     * Read from the extra_bean extra that start writes, and passed to both fragments.
     */
    private String friendUserName;

    public static void start(Context context, String friendUserName) {
        Intent intent = new Intent(context, LocationActivity.class);
        intent.putExtra("extra_bean", friendUserName);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_location;
    }

    /**
     * HistoryFragment calls this to return to location mode.
     */
    @Override
    public void closeHistory() {
        switchTab("定位");
    }

    /**
     * The friend name must be read before switchTab creates the LocationFragment. Location mode
     * opens first, so locationFragment exists before the switch view can ask for history.
     */
    @Override
    public void initViews() {
        if (getIntent() != null) {
            friendUserName = getIntent().getStringExtra("extra_bean");
        }
        fragmentManager = getSupportFragmentManager();
        titleLayout = findViewById(R.id.rlTitleLayout);
        panoramaButton = findViewById(R.id.btPanorama);
        switchOverView = findViewById(R.id.switchover);
        panoramaButton.setOnClickListener(this);
        switchOverView.setOnClickListener(this);
        //默认选中地图模式
        switchTab("定位");

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btPanorama:
                // The panorama needs the friend's point from the fragment; without one, only a
                // toast appears.
                if (locationFragment.getLatLng() != null) {
                    PanoramaActivity.start(this, locationFragment.getLatLng());
                } else {
                    ToastUtils.showShortToast(this, "该好友暂未使用定位");
                }

                break;
            case R.id.switchover:
                switchTab("轨迹");
                break;
        }
    }

    /**
     * 切换tab
     *
     * @param tabname
     */
    public void switchTab(String tabname) {
        // Starts a new transaction on each call; an unknown tab name commits it with no change.
        fragmentTransaction = fragmentManager.beginTransaction();
        switch (tabname) {
            case "定位":
                if (null == locationFragment) {
                    locationFragment = LocationFragment.newInstance(friendUserName);
                }
                fragmentTransaction.replace(R.id.fragment_container, locationFragment);
                panoramaButton.setVisibility(View.VISIBLE);
                switchOverView.setVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.VISIBLE);
                setTitle("定位");
                break;

            case "轨迹":
                if (null == historyFragment) {
                    // The history fragment is built once with the point known at that moment;
                    // later switches reuse it with the same start point.
                    historyFragment = HistoryFragment.newInstance(friendUserName, locationFragment.getLatLng());
                }
                fragmentTransaction.replace(R.id.fragment_container, historyFragment);
                panoramaButton.setVisibility(View.GONE);
                switchOverView.setVisibility(View.GONE);
                titleLayout.setVisibility(View.GONE);
                setTitle("轨迹");
                break;
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 监听返回上一层
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // While the title bar is hidden, any key press returns to location mode and is consumed.
        // Otherwise normal key handling applies, so back leaves the screen.
        if (titleLayout.getVisibility() == View.GONE) {
            switchTab("定位");
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
