/*
 * Shows a phone number's location track for today, yesterday or the day before on a Baidu map,
 * inside a fragment whose host activity must implement HistoryFragmentListener. initViews
 * registers with EventBus, centers the map and asks LocationHistoryService for today's records.
 * Each tab selection then asks again with that day's offset. The records come back as an EventBus
 * event to historyEvent on the main thread, which passes them through drawHistory to drawTrack.
 * The dayLabel field is set on tab selection and read by drawTrack's empty-result toast, and the
 * MapView's lifecycle calls are forwarded from the fragment's own lifecycle methods.
 */
package com.elnorex.phonelocation.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.elnorex.phonelocation.util.DensityUtils;
import com.elnorex.phonelocation.util.NetworkUtils;
import com.elnorex.phonelocation.util.DateUtil;
import com.zxierbazi.sjhdw.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends BaseFragment implements BaiduMap.OnMapLoadedCallback, BaiduMap.OnMapStatusChangeListener, View.OnClickListener {
    private String phoneNumber;
    private LatLng latLng;
    private MapView mapView = null;
    private BaiduMap baiduMap;
    private TabLayout tabLayout;
    /**
     * Word shown in the empty-track toast. It starts as today's word to match the tab that is
     * selected when the view is built, and each tab selection overwrites it before its query goes
     * out.
     */
    private String dayLabel = "今天";

    @Override
    public void onMapLoaded() {
        // Zoom controls are hidden once the map has loaded; the status-change callbacks below are
        // needed by the listener interface and do nothing.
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

    public interface HistoryFragmentListener {
        void closeHistory();
    }

    /**
     * Set in onAttach and cleared in onDestroy, which is why goBack checks it for null.
     */
    private HistoryFragmentListener closeListener;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement the listener fails at attach time with a
        // RuntimeException naming the context.
        if (context instanceof HistoryFragmentListener) {
            closeListener = (HistoryFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement HistoryFragmentListener");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the register call made in initViews and releases the map view along with the
        // fragment.
        EventBus.getDefault().unregister(this);
        closeListener = null;
        mapView.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Show and hide transactions do not pause or resume the fragment, so the map is paused and
        // resumed here as well as in onPause and onResume.
        if (hidden) {
            mapView.onPause();
        } else {
            mapView.onResume();
        }
    }

    private void hideZoomControls() {
        // Treats the MapView's second child as its zoom control and hides it only if it is an
        // ImageView or ZoomControls, then also turns the zoom controls off through the MapView
        // call.
        View zoomControlView = mapView.getChildAt(1);
        if (zoomControlView != null && (zoomControlView instanceof ImageView ||
                zoomControlView instanceof ZoomControls)) {
            zoomControlView.setVisibility(View.INVISIBLE);
        }
        mapView.showZoomControls(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the MapView keep its own state in the same bundle.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }


    public void initViews(View view) {
        // Registers for every view built; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);

        // Arguments come from newInstance. Without them phoneNumber and latLng stay null, and
        // centerMap then falls back to the cached location.
        if (getArguments() != null) {
            phoneNumber = getArguments().getString("phoneNumber");
            latLng = getArguments().getParcelable("latLng");
        }
        mapView =  view.findViewById(R.id.bmapView);
        tabLayout = view.findViewById(R.id.tabLayout);
        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(false);
        baiduMap.setIndoorEnable(false);
        baiduMap.setOnMapLoadedCallback(this);
        baiduMap.setOnMapStatusChangeListener(this);
        view.findViewById(R.id.iv_return).setOnClickListener(this);
        // Builds three tabs with custom TextViews for today, yesterday and the date from
        // DateUtil.getDisplayDate(-2). Only the first starts in the selected style; the other two
        // start with plain white text.
        for (int i = 0; i < 3; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            TextView tabText = new TextView(getActivity());
            if (i == 0) {
                tabText.setText("今天");
                styleTabSelected(tabText);
            } else if (1 == i) {
                tabText.setText("昨天");
                tabText.setTextColor(Color.parseColor("#ffffff"));
            } else if (2 == i) {
                tabText.setText(DateUtil.getDisplayDate(-2));
                tabText.setTextColor(Color.parseColor("#ffffff"));
            }
            tabText.setGravity(Gravity.CENTER);
            tabText.setTextSize(DensityUtils.dp2px(5.0F));
            tabText.setPadding(0, 10, 0, 10);
            tab.setCustomView(tabText);
            tabLayout.addTab(tab);
        }
        // The listener is attached after the tabs are added, so the first tab's automatic
        // selection never reaches it, and today's query is made directly at the end of this
        // method.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position maps to a day offset: 0 gives 0, 1 gives -1 and 2 gives -2. The label
                // written here, not the tab's own text, is what the empty-track toast shows.
                int position = tab.getPosition();
                int day;
                dayLabel = "今天";
                if (position == 1) {
                    dayLabel = "昨天";
                    day = -1;
                } else if (position == 2) {
                    dayLabel = "前天";
                    day = -2;
                } else {
                    day = 0;
                }
                TextView view = (TextView) tab.getCustomView();
                styleTabSelected(view);
                queryHistory(DateUtil.getQueryDate(day));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView view = (TextView) tab.getCustomView();
                styleTabNormal(view);
            }

            // Reselecting the current tab makes no new query.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

        });
        centerMap();
        queryHistory(DateUtil.getQueryDate(0));
    }

    private void centerMap() {
        LocationCache locationCache = new LocationCache(getActivity());
        // A missing location, or one with an exact zero latitude or longitude, is replaced by the
        // cached position before the map is centered at zoom 18.
        if (latLng == null || latLng.latitude == 0 || latLng.longitude == 0) {
            latLng = new LatLng(locationCache.getLatitude(), locationCache.getLongitude());
        }
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(latLng).zoom(18.0f);
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    public void goBack() {
        if (closeListener != null) {
            closeListener.closeHistory();
        }
    }

    /**
     * Arguments are read back in initViews under these same keys.
     */
    public static HistoryFragment newInstance(String phoneNumber, LatLng latLng) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        args.putString("phoneNumber", phoneNumber);
        args.putParcelable("latLng", latLng);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_history, container, false);
        initViews(view);
        return view;
    }

    private void drawTrack(List<LatLng> pointList) {
        // Old track and markers are cleared first, so an empty result leaves a blank map plus the
        // toast naming the selected day.
        baiduMap.clear();
        if (pointList == null || pointList.size() == 0) {
            Toast.makeText(context, "没有找到" + dayLabel + "历史轨迹记录", Toast.LENGTH_LONG).show();
            return;
        }
        // A failure while adding the line is printed and ignored, and the start and end markers
        // are still added. The line sits at z-index 3, below the markers at 8.
        try {
            PolylineOptions options = new PolylineOptions().width(13).color(getResources().getColor(R.color.colorPrimaryDark)).points(pointList);
            ((Polyline) baiduMap.addOverlay(options)).setZIndex(3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Start is the first point and end the last, so the order of the list decides which marker
        // goes where.
        LatLng startPt = pointList.get(0);
        BitmapDescriptor startBDP = BitmapDescriptorFactory.fromResource(R.mipmap.ic_start);
        OverlayOptions startOption = new MarkerOptions().position(startPt).icon(startBDP).zIndex(8).draggable(true);
        LatLng endPt = pointList.get(pointList.size() - 1);
        BitmapDescriptor endBDP = BitmapDescriptorFactory.fromResource(R.mipmap.ic_end);
        OverlayOptions endOption = new MarkerOptions().position(endPt).icon(endBDP).zIndex(8).draggable(true);
        baiduMap.addOverlay(startOption);
        baiduMap.addOverlay(endOption);
        // The camera centers on the average of the two endpoints, not of the whole track: start
        // (30.0, 120.0) and end (30.2, 120.4) give (30.1, 120.2).
        LatLng midPoint = new LatLng((startPt.latitude + endPt.latitude) / 2, (startPt.longitude + endPt.longitude) / 2);
        // Zoom level grows by one for each scale step that still covers the start-to-end distance
        int[] distances = {2000000, 1000000, 500000, 200000, 100000, 50000, 25000, 20000, 10000, 5000, 2000, 1000, 500, 100, 50, 20, 0};
        int distance = (int) DistanceUtil.getDistance(startPt, endPt);
        int i = 0;
        // Worked trace: a 3000 m distance counts the ten entries from 2000000 down to 5000, stops
        // at 2000, and i + 3 gives zoom 13. Distance 0 counts all 17 for zoom 20, and anything
        // over 2000000 m counts none for zoom 3. The distance is a straight line between the
        // endpoints, so a track that returns to its start gets the highest zoom.
        for (int d : distances) {
            if (i < distances.length && d < distance) {
                break;
            } else if (d >= distance) {
                i++;
            }
        }
        MapStatusUpdate state = MapStatusUpdateFactory.newLatLngZoom(midPoint, i + 3);
        baiduMap.animateMapStatus(state);
    }

    /**
     * The selected and normal styles are the pair swapped by the tab listener.
     */
    private void styleTabSelected(TextView view) {
        view.setBackgroundResource(R.drawable.tab_check_background);
        view.setTextColor(Color.parseColor("#1D1C5C"));
    }

    private void styleTabNormal(TextView view) {
        view.setBackgroundResource(R.drawable.tab_default_background);
        view.setTextColor(Color.parseColor("#ffffff"));
    }

    // 查询定位记录
    private void queryHistory(String day) {
        // Without a network only a toast appears: no loading dialog is shown and the map keeps its
        // previous track.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(context, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        // The result arrives later as an event, and historyEvent dismisses this dialog.
        showLoadingDialog();
        LocationHistoryService.queryLocationHistory(new QueryLocationHistoryDto().setDay(day).setOtherUserName(phoneNumber));
    }

    private void drawHistory(List<LocationHistory> historyList) {
        // A null list leaves the map unchanged. Each record becomes one point in list order, and
        // an empty list reaches drawTrack's no-track toast.
        if (historyList != null) {
            List<LatLng> locations = new ArrayList<LatLng>();
            for (LocationHistory history : historyList) {
                locations.add(new LatLng(history.getLatituide(), history.getLogituide()));
            }
            drawTrack(locations);
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.iv_return) {
            goBack();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void historyEvent(List<LocationHistory> historyList) {
        // The loading dialog is dismissed before drawing, and a null list leaves the current map
        // as it is.
        dismissLoadingDialog();
        if (historyList != null) {
            drawHistory(historyList);
        }
    }

}
