/*
 * Shows the last reported location of a phone number on a Baidu map, with its time and address,
 * and falls back to geocoding the number's home city when no usable location exists. initViews
 * creates a LocationHandler, registers with EventBus and calls requestLastLocation, whose answer
 * reaches lastLocation on the main thread. There, applyHistory either marks the location on the
 * map or queues the fallback dialog. The fallback geocodes over HTTP on a worker thread and
 * reports back through the handler's message codes. The history and latLng fields are shared by
 * all these paths and by the navigation button, which opens a map chooser at latLng.
 */
package com.elnorex.phonelocation.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.google.gson.Gson;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.elnorex.ad.util.HttpGetClient;
import com.elnorex.phonelocation.activity.request.LocationService2;
import com.elnorex.phonelocation.bean.NumberAddressBean;
import com.elnorex.phonelocation.bean.PhoneAddressBean;
import com.elnorex.phonelocation.cache.LocationCache;
import com.elnorex.phonelocation.dialog.MapChooserDialog;
import com.elnorex.phonelocation.help.PhoneNumberQuery;
import com.elnorex.phonelocation.net.net.common.dto.LastLocationDto;
import com.elnorex.phonelocation.net.net.common.vo.LocationHistory;
import com.elnorex.phonelocation.util.NetworkUtils;
import com.elnorex.phonelocation.util.ToastUtils;
import com.elnorex.phonelocation.util.DateUtil;
import com.zxierbazi.sjhdw.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.sql.Timestamp;

public class LocationFragment extends BaseFragment implements BaiduMap.OnMapLoadedCallback, BaiduMap.OnMapStatusChangeListener {
    private String phoneNumber;
    private TextView phoneView;
    private TextView addressView;
    private TextView timeView;
    /**
     * Created in initViews and set to null in onDestroy; later paths test it for null so that no
     * work is done after destruction.
     */
    private LocationHandler handler;
    private LatLng latLng;
    /**
     * Last accepted location record; showLocationOnMap draws the marker, time and address only
     * when it is set.
     */
    private LocationHistory history;
    private MapView mapView = null;
    private BaiduMap baiduMap;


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
    public void onMapStatusChangeFinish(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    /**
     * Holds the fragment weakly, so queued messages do not keep it alive; once the fragment is
     * collected, each message does nothing. Codes: 3 shows loading, 4 dismisses it, 6 shows a
     * geocode result with the address in obj, 7 asks about the home-city fallback, and 8 reports
     * that the home city could not be found.
     */
    private static class LocationHandler extends Handler {
        WeakReference<LocationFragment> fragmentRef = null;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final LocationFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case 3:
                    fragment.showLoadingDialog(true);
                    break;
                case 4:
                    fragment.dismissLoadingDialog();
                    break;
                case 6:
                    fragment.showResult((String) msg.obj);
                    break;
                case 7:
                    fragment.showNotUsedDialog();
                    break;
                case 8:
                    ToastUtils.showShortToast(fragment.getActivity(), "无法找到该号码归属地！");
                    break;
            }
        }

        /**
         * Built in initViews with Handler's default constructor, so messages run on the looper of
         * the creating thread. That is how the worker in geocodeAddress reaches the views.
         */
        private LocationHandler(LocationFragment fragment) {
            fragmentRef = new WeakReference<LocationFragment>(fragment);
        }
    }

    private void hideZoomControls() {
        View zoomControlView = mapView.getChildAt(1);
        if (zoomControlView != null && (zoomControlView instanceof ImageView ||
                zoomControlView instanceof ZoomControls)) {
            zoomControlView.setVisibility(View.INVISIBLE);
        }
        mapView.showZoomControls(false);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void lastLocation(LocationHistory history) {
        applyHistory(history);
        // Sent after applyHistory, so any message 7 it queued is handled first and the loading
        // dialog closes after the fallback dialog opens.
        handler.sendEmptyMessage(4);
    }

    private void showResult(String address) {
        showLocationOnMap();
        // Three fixed words are stripped from the address before the toast shows it; the map has
        // already moved to the geocoded latLng.
        String region = address.replace("联通", "").replace("移动", "").replace("电信", "");
        Toast.makeText(getActivity(), "定位到该号码归属地：" + region, Toast.LENGTH_LONG).show();
    }

    private void showLocationOnMap() {
        // Nothing is drawn once onDestroy has cleared the handler.
        if (handler == null) {
            return;
        }
        LocationCache locationCache = new LocationCache(getActivity());
        // Same fallback as in the history view: no location, or a zero coordinate, is replaced by
        // the cached position.
        if (latLng == null || latLng.latitude == 0 || latLng.longitude == 0) {
            latLng = new LatLng(locationCache.getLatitude(), locationCache.getLongitude());
        }
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(latLng).zoom(18.0f);
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        // Without a record the map is only centered: no marker is added and the text views keep
        // their content.
        if (history == null) {
            return;
        }
        Timestamp locationTime = history.getLocationTime();
        String time = "";
        // A null or zero timestamp leaves the time empty after its label.
        if (locationTime != null && locationTime.getTime() != 0) {
            time = DateUtil.format(locationTime.getTime(), "MM-dd HH:mm");
        }
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.ic_icon);
        OverlayOptions option = new MarkerOptions().position(latLng).icon(bitmap);
        baiduMap.addOverlay(option);
        timeView.setText("定位时间:" + time);
        addressView.setText(history.getAddress());

    }

    public static LocationFragment newInstance(String phoneNumber) {
        LocationFragment fragment = new LocationFragment();
        Bundle args = new Bundle();
        // Stored under the key extra_bean, which initViews reads back.
        args.putString("extra_bean", phoneNumber);
        fragment.setArguments(args);
        return fragment;
    }

    private void showNotUsedDialog() {
        // The dialog cannot be cancelled, so only its two buttons close it. The positive button
        // geocodes the city that PhoneNumberQuery.queryNumberAddress returns for this number.
        new AlertDialog.Builder(getActivity())
                .setTitle("提示")
                .setMessage("该号码未使用过本软件，无法精确定位，是否定位到该号码归属地？")
                .setPositiveButton("定位归属地", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        NumberAddressBean address = PhoneNumberQuery.queryNumberAddress(phoneNumber, context.getPackageName());
                        geocodeAddress(address.getCity(), phoneNumber);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create()
                .show();

    }

    private void geocodeAddress(final String address, final String phone) {
        // These checks run on the calling thread before the worker starts: no network gives a
        // toast, and a cleared handler stops silently.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        if (handler == null) {
            return;
        }
        handler.sendEmptyMessage(3);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (handler == null) {
                        return;
                    }
                    // The address is URL-encoded as UTF-8 before it joins the query string, which
                    // asks for JSON output.
                    String url = "https://api.map.baidu.com/geocoder?address=" + URLEncoder.encode(address, "UTF-8") + "&output=json&key=YOUR_BAIDU_MAP_KEY&city=%E5%8C%97%E4%BA%AC%E5%B8%82";
                    String result = HttpGetClient.get(url);
                    Gson jsonParser = new Gson();
                    PhoneAddressBean bean = jsonParser.fromJson(result, PhoneAddressBean.class);
                    // Loading is dismissed as soon as the reply is parsed, whether or not it holds
                    // a location; a reply without an OK status or a result ends here with no
                    // further message.
                    handler.sendEmptyMessage(4);
                    if (bean != null && bean.getResult() != null && "OK".equalsIgnoreCase(bean.getStatus())) {
                        bean.getResult().setPhoneNumber(phone);
                        PhoneAddressBean.ResultBean.LocationBean location = bean.getResult().getLocation();
                        // The geocoded point replaces history and latLng, so the navigation button
                        // uses it afterwards; the address passed in, not the reply, becomes the
                        // record's address.
                        history = new LocationHistory().setLatituide(location.getLat()).setLogituide(location.getLng()).setUserName(phone).setAddress(address);
                        latLng = new LatLng(history.getLatituide(), history.getLogituide());
                        handler.sendMessage(handler.obtainMessage(6, address));
                    }
                } catch (Exception e) {
                    // Any failure in encoding, the request or parsing dismisses loading and sends
                    // the not-found message.
                    e.printStackTrace();
                    if (handler != null) {
                        handler.sendEmptyMessage(4);
                        handler.sendEmptyMessage(8);
                    }
                }
            }
        }).start();
    }

    public void initViews(View view) {
        // Each view built gets a new handler, replacing any earlier one.
        handler = new LocationHandler(this);
        // A view made again without onDestroy finds the fragment still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        phoneView = view.findViewById(R.id.tvPhone);
        addressView = view.findViewById(R.id.tvAddress);
        timeView = view.findViewById(R.id.tvLocationTime);
        view.findViewById(R.id.navi).setOnClickListener(this);
        if (getArguments() != null) {
            // Without arguments phoneNumber stays null and the phone text is left unset.
            phoneNumber = getArguments().getString("extra_bean");
            phoneView.setText(phoneNumber);
        }
        mapView = view.findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(false);
        baiduMap.setIndoorEnable(false);
        baiduMap.setOnMapLoadedCallback(this);
        baiduMap.setOnMapStatusChangeListener(this);
        // Called last because the reply path and message 3 both need the map and handler made
        // above.
        requestLastLocation();
    }

    /**
     * Null until a location is accepted, a geocode succeeds, or showLocationOnMap fills it in from
     * the cache.
     */
    public LatLng getLatLng() {
        return latLng;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_location, container, false);
        initViews(view);
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mapView.onDestroy();
        // Pending messages are dropped and the handler is cleared, which the null checks in
        // showLocationOnMap and geocodeAddress test.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;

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

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.navi) {
            // A null latLng gives a toast instead of the chooser.
            if (latLng != null) {
                MapChooserDialog dialog = new MapChooserDialog(getActivity());
                dialog.setLocation(latLng);
                dialog.show();
            } else {
                ToastUtils.showShortToast(getContext(), "该好友暂未使用定位");
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Show and hide transactions bypass onPause and onResume, so the map is paused and resumed
        // here too.
        if (hidden) {
            mapView.onPause();
        } else {
            mapView.onResume();
        }
    }

    // 打开页面的时候
    private void requestLastLocation() {
        // Without a network only a toast appears and no loading dialog is shown; otherwise message
        // 3 shows loading, and lastLocation's message 4 dismisses it.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(context, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        handler.sendEmptyMessage(3);
        LocationService2.getLastLocation(new LastLocationDto().setOtherUserName(phoneNumber));
    }

    private void applyHistory(LocationHistory history) {
        // Only a strictly positive latitude and longitude count as a fix. Zero, negative or null
        // shows the toast, keeps the previous location and offers the number's city (message 7).
        if (history != null && history.getLatituide() > 0 && history.getLogituide() > 0) {
            // The record is kept so that showLocationOnMap can draw its marker, time and address.
            this.history = history;
            latLng = new LatLng(this.history.getLatituide(), this.history.getLogituide());
            showLocationOnMap();
        } else {
            ToastUtils.showShortToast(getContext(), "该好友暂未使用定位");
            handler.sendEmptyMessage(7);
        }
    }

}
