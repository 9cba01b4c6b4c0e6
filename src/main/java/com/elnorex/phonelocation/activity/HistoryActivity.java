/*
 * Shows one friend's location track for today, yesterday or the day before on a Baidu map.
 * initViews builds three date tabs, moves the map to a start point and queries today's history.
 * Each tab selection issues a new query through LocationHistoryService behind a loading dialog.
 * Results return on the main thread through EventBus to historyEvent, which turns them into points
 * and draws a polyline with start and end markers. The activity forwards its pause, resume, save
 * and destroy calls to the map view.
 */
package com.elnorex.phonelocation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.elnorex.phonelocation.activity.request.LocationHistoryService;
import com.elnorex.phonelocation.cache.LocationCache;
import com.elnorex.phonelocation.net.net.common.dto.QueryLocationHistoryDto;
import com.elnorex.phonelocation.net.net.common.vo.LocationHistory;
import com.elnorex.phonelocation.util.DateUtil;
import com.elnorex.phonelocation.util.DensityUtils;
import com.elnorex.phonelocation.util.NetworkUtils;
import com.zxierbazi.sjhdw.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends BaseActivity implements BaiduMap.OnMapLoadedCallback, BaiduMap.OnMapStatusChangeListener {
    private TabLayout tabLayout;
    private MapView mapView = null;
    private BaiduMap baiduMap;
    private LatLng initialLatLng; // 用于记录初始标记的位置

    //参数
    private String phoneNumber;
    /**
     * drawTrack's empty-result toast reads this label, so it must be set before a query is issued.
     */
    private String dayLabel = "今天";//当前日期(默认为今天)

    /**
     * initViews reads both extras back. A null LatLng, or one with a zero coordinate, makes the
     * map fall back to the cached location.
     */
    public static void start(Context context, String phoneNumber, LatLng initialLatLng) {
        Intent intent = new Intent(context, HistoryActivity.class);
        intent.putExtra("phoneNumber", phoneNumber);
        intent.putExtra("latLng", initialLatLng);
        context.startActivity(intent);
    }


    /**
     * 画轨迹
     */
    private void drawTrack(List<LatLng> points) {

        baiduMap.clear();//清除旧图层
        // Clearing first removes the previous day's line and markers, so an empty result leaves a
        // blank map plus the toast.
        if (points != null && points.size() != 0) {
            try {
                //绘制新图层
                OverlayOptions runPointLine = new PolylineOptions().width(13).color(getResources().getColor(R.color.colorPrimaryDark)).points(points);
                // The line sits at z-index 3, below the start and end markers at 8.
                Polyline runRecordLine = (Polyline) baiduMap.addOverlay(runPointLine);
                runRecordLine.setZIndex(3);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //绘制起/终点
            LatLng startPoint = points.get(0);
            BitmapDescriptor startBitmap = BitmapDescriptorFactory.fromResource(R.mipmap.ic_start);
            OverlayOptions pointStart = new MarkerOptions().position(startPoint).icon(startBitmap).zIndex(8).draggable(true);
            LatLng endPoint = points.get(points.size() - 1);
            BitmapDescriptor endBitmap = BitmapDescriptorFactory.fromResource(R.mipmap.ic_end);
            OverlayOptions pointEnd = new MarkerOptions().position(endPoint).icon(endBitmap).zIndex(8).draggable(true);
            baiduMap.addOverlay(pointStart);
            baiduMap.addOverlay(pointEnd);
            //视图移动至起终点中心点
            double centerLat = (startPoint.latitude + endPoint.latitude) / 2;
            double centerLng = (startPoint.longitude + endPoint.longitude) / 2;
            LatLng centerPoint = new LatLng(centerLat, centerLng);
            //根据距离设置缩放层级
            int bdScale[] = new int[]{2000000, 1000000, 500000, 200000, 100000, 50000, 25000, 20000, 10000, 5000, 2000, 1000, 500, 100, 50, 20, 0};
            // The double distance is truncated to an int before the comparison.
            int distance = (int) DistanceUtil.getDistance(startPoint, endPoint);
            int index = 0;
            for (int i = 0; i < bdScale.length; i++) {
                if (bdScale[i] < distance) {
                    break;
                }
                index++;
            }
            MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(centerPoint, index + 3);
            baiduMap.animateMapStatus(update);
        } else {
            // Reached for a null or empty list; dayLabel names the selected day.
            Toast.makeText(activity, "没有找到" + dayLabel + "历史轨迹记录", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_history;
    }

    /**
     * 查询历史记录
     *
     * @param day
     */
    private void queryHistory(String day) {
        // Without a network the screen closes instead of waiting for a reply.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(activity, "请连接网络", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The dialog stays up until historyEvent dismisses it; phoneNumber is sent as the other
        // user's name.
        showLoading();
        LocationHistoryService.queryLocationHistory(new QueryLocationHistoryDto().setDay(day).setOtherUserName(phoneNumber));

    }

    /**
     * 隐藏地图的第二个子控件（图标或缩放控件）及缩放按钮
     */
    private void hideZoomControls() {
        // Only the map view's child at index 1 is hidden, and only when it is an ImageView or a
        // ZoomControls; any other child type stays visible.
        View child = mapView.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        mapView.showZoomControls(false);
    }

    /**
     * 加载历史
     *
     * @param result
     */
    private void showHistory(List<LocationHistory> result) {
        // A null list is ignored here; an empty one reaches drawTrack, which shows the no-record
        // toast.
        if (result != null) {
            List<LatLng> points = new ArrayList<>();
            for (LocationHistory r : result) {
                points.add(new LatLng(r.getLatituide(), r.getLogituide()));
            }

            drawTrack(points);
        }
    }

    /**
     * 移动到初始位置
     */
    private void moveToInitialLocation() {
        // The cache is used only when the passed point is missing or has a zero latitude or
        // longitude.
        LocationCache cache = new LocationCache(this);
        if (initialLatLng == null || initialLatLng.latitude == 0 || initialLatLng.longitude == 0) {
            initialLatLng = new LatLng(cache.getLatitude(), cache.getLongitude());
        }
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(initialLatLng).zoom(18f);
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    /**
     * Subscriber for a List<LocationHistory> posted to the default EventBus, delivered on the main
     * thread so the map can be changed. A null result still closes the dialog but draws nothing.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void historyEvent(List<LocationHistory> result) {
        dismissProgressDialog();

        if (result != null) {
            showHistory(result);
        }
    }

    /**
     * Registers with EventBus before the first query so the reply is received, and onDestroy
     * unregisters it. The intent extras are read before moveToInitialLocation and queryHistory use
     * them.
     */
    @Override
    public void initViews() {
        //注册Eventbus事件
        EventBus.getDefault().register(this);
        showBackButton();
        setTitle("历史足迹");
        if (getIntent() != null) {
            phoneNumber = getIntent().getStringExtra("phoneNumber");
            initialLatLng = getIntent().getParcelableExtra("latLng");
        }

        mapView = findViewById(R.id.bmapView);
        tabLayout = findViewById(R.id.tabLayout);

        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(false);
        baiduMap.setIndoorEnable(false);
        baiduMap.setOnMapLoadedCallback(this);
        baiduMap.setOnMapStatusChangeListener(this);
        // Tab positions 0, 1 and 2 map to day offsets 0, -1 and -2, both in the labels and in the
        // selection listener.
        for (int i = 0; i < 3; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            TextView textView = new TextView(this);
            if (0 == i) {
                textView.setText("今天\n" + DateUtil.getDisplayDate(0));
            } else if (1 == i) {
                textView.setText("昨天\n" + DateUtil.getDisplayDate(-1));
            } else if (2 == i) {
                textView.setText("前天\n" + DateUtil.getDisplayDate(-2));
            }

            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(DensityUtils.dp2px(5));
            tab.setCustomView(textView);
            tabLayout.addTab(tab);
        }

        // The listener is added after the tabs, so the first tab's automatic selection during
        // addTab fires no query; the explicit query at the end of initViews covers today.
        // Reselecting a tab does nothing, so tapping the current day does not reload it.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                int day = 0;
                // dayLabel is set before queryHistory so the empty-result toast names the chosen
                // day.
                dayLabel = "今天";
                if (1 == position) {
                    day = -1;
                    dayLabel = "昨天";
                } else if (2 == position) {
                    day = -2;
                    dayLabel = "前天";
                }
                queryHistory(DateUtil.getQueryDate(day));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        //移动到初始位置显示
        moveToInitialLocation();
        //查询今天的历史轨迹
        queryHistory(DateUtil.getQueryDate(0));
    }

    /**
     * The base onDestroy first clears the progress dialog and removes the push listener, then
     * EventBus and the map view are released here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mapView.onDestroy();
    }

    @Override
    public void onMapLoaded() {
        hideZoomControls();
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {

    }

    /**
     * The map view follows the activity's pause and resume, as the Baidu MapView expects.
     */
    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }

    /**
     * Lets the map view store its own state in the same bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        mapView.onSaveInstanceState(bundle);
    }
}
