/*
 * Home screen fragment that shows the device position on a map and lets the user look up where
 * another phone number is. Location starts once the map loads and permission is held. Each fix
 * goes to handleLocation, which recenters the map, caches the coordinates, draws a marker, checks
 * the city, uploads the position and then stops the client. The bound LocationService asks for new
 * fixes through locationCallback: onStop calls startRequest and onResume calls stopRequest. Server
 * results arrive as EventBus events only between onResume and onPause, and the phoneNumber field
 * links each query to its later callbacks.
 */
package com.elnorex.phonelocation.fragment;

import android.Manifest.permission;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.NetworkUtil;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.model.LatLng;
import com.elnorex.phonelocation.ILocationService;
import com.elnorex.phonelocation.ILocationServiceCallback;
import com.elnorex.phonelocation.activity.AddFriendActivity;
import com.elnorex.phonelocation.activity.AddressActivity;
import com.elnorex.phonelocation.activity.FriendActivity;
import com.elnorex.phonelocation.activity.LocationActivity;
import com.elnorex.phonelocation.activity.PayActivity;
import com.elnorex.phonelocation.activity.SettingActivity;
import com.elnorex.phonelocation.activity.request.FriendService;
import com.elnorex.phonelocation.activity.request.LocationService2;
import com.elnorex.phonelocation.cache.LocationCache;
import com.elnorex.phonelocation.dialog.CommonDialog;
import com.elnorex.phonelocation.dialog.ConfirmDialog;
import com.elnorex.phonelocation.dialog.MessageDialog;
import com.elnorex.phonelocation.dialog.NotInstalledDialog;
import com.elnorex.phonelocation.bean.eventbus.FriendListEvent;
import com.elnorex.phonelocation.bean.eventbus.RequestLocationEvent;
import com.elnorex.phonelocation.sensor.OrientationSensor;
import com.elnorex.phonelocation.help.MemberChargeHelper;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.AddLocationDto;
import com.elnorex.phonelocation.net.net.common.dto.FriendListDto;
import com.elnorex.phonelocation.net.net.common.dto.IsCityFreeDto;
import com.elnorex.phonelocation.net.net.common.dto.IsUserLocationSharedDto;
import com.elnorex.phonelocation.net.net.common.dto.LastLocationDto;
import com.elnorex.phonelocation.net.net.common.dto.RequestFriendDto;
import com.elnorex.phonelocation.net.net.common.vo.UserVO;
import com.elnorex.phonelocation.net.net.constants.FeatureEnum;
import com.elnorex.phonelocation.service.LocationService;
import com.elnorex.phonelocation.util.ArrayUtils;
import com.elnorex.phonelocation.util.NetworkUtils;
import com.elnorex.phonelocation.util.PackageUtils;
import com.elnorex.phonelocation.util.PasswordUtils;
import com.elnorex.phonelocation.util.SharePreferenceUtils;
import com.elnorex.phonelocation.util.ToastUtils;
import com.zxierbazi.sjhdw.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The empty onReceiveLocation and onOrientationChanged overrides do nothing; fixes are delivered
 * by the anonymous listener that startLocating registers.
 */
public class HomeFragment extends BaseFragment implements BaiduMap.OnMapLoadedCallback,
		BDLocationListener, OrientationSensor.OnOrientationListener, BaiduMap.OnMapStatusChangeListener, View.OnClickListener {
	/**
	 * Replaced by each startLocating call; handleLocation stops it after a fix and
	 * locationCallback restarts the same instance.
	 */
	private LocationClient locationClient;
	// 定位相关
	private LocationClientOption locationOption;
	/**
	 * Requested with request code 100, which onRequestPermissionsResult checks.
	 */
	private static final String[] PERMISSIONS_LOCATION = {
			permission.ACCESS_COARSE_LOCATION,
			permission.ACCESS_FINE_LOCATION
	};
	private EditText phoneEditText;
	private LinearLayout friendLayout, settingLayout;
	/**
	 * 当前位置
	 */
	private LatLng currentLatLng;

	/**
	 * Stays null until initViews runs; the listener in startLocating drops fixes while it is null.
	 */
	private MapView mapView = null;
	private BaiduMap baiduMap = null;
	private ImageView currentPositionView;
	private OrientationSensor orientationSensor;
	/**
	 * True until the first fix passes handleLocation's main block; it also forces the city check
	 * on that first fix.
	 */
	private boolean isFirstLocation = true;
	/**
	 * Set when the service asks for a fix and cleared once handleLocation has processed one, so
	 * that fix is handled like the first.
	 */
	private boolean locationRequested = false;
	/**
	 * 位置缓存
	 */
	private LocationCache locationCache;
	/**
	 * 定时器
	 */
	private Handler timerHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				LocationService2.updateLocationTime(new LastLocationDto());
				timerHandler.sendEmptyMessageDelayed(0, 300000);
			}

		}
	};
	/**
	 * Set by queryPhone and read later by dialogs and event callbacks, which therefore act on the
	 * last number that passed validation.
	 */
	private String phoneNumber;

	@Override
	public void onReceiveLocation(BDLocation bdLocation) {
	}

	@Override
	public void onOrientationChanged(float angle) {
	}

	@Override
	public void onMapLoaded() {
		hideZoomControls();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			checkFirstLaunch();
		} else {
			startLocating();
		}
	}

	@Override
	public void onMapStatusChangeStart(MapStatus mapStatus) {

	}

	@Override
	public void onMapStatusChange(MapStatus mapStatus) {

	}

	@Override
	public void onMapStatusChangeFinish(MapStatus mapStatus) {

	}

	@Override
	public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

	}

	/**
	 * Runs only if both permissions are already held. Otherwise the rationale dialog is shown and
	 * the callback is dropped, so the user must tap again after granting.
	 */
	public interface PermissionCallback {
		/**
		 * 授权完成
		 */
		void onGranted();
	}

	private ILocationService locationService;
	/**
	 * On connect, the binder is wrapped and locationCallback is registered so the service can
	 * request fixes. A RemoteException is only printed.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			locationService  = ILocationService.LocationServiceStub.asInterface(service);
			try {
				locationService.registerCallback(locationCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the reference makes the lifecycle methods skip their remote calls once the
			// service is gone.
			if (locationService != null) {
				try {
					locationService = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Sets high accuracy, bd09ll coordinates, GPS, a 20 s scan span, altitude, address and
	 * direction. Each non-null fix goes to handleLocation, which stops the client. One start
	 * therefore normally yields one handled fix.
	 */
	public void startLocating() {
		// A new client is created on every call, including the call made on return from settings;
		// the previous one is stopped first.
		if (locationClient != null) {
			locationClient.stop();
		}
		locationClient = new LocationClient(context.getApplicationContext());
		locationOption = new LocationClientOption();
		// 设置定位模式
		locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		// 返回百度经纬度坐标
		locationOption.setCoorType("bd09ll");
		locationOption.setOpenGps(true);
		// 设置发起定位请求的间隔时间为20s
		locationOption.setScanSpan(20 * 1000);
		// 返回的定位结果包含高度信息
		locationOption.setIsNeedAltitude(true);
		// 返回的定位结果包含地址信息
		locationOption.setIsNeedAddress(true);
		locationOption.setLocationNotify(true);
		// 需要设备方向
		locationOption.setNeedDeviceDirect(true);
		// 设置定位参数
		locationClient.setLocOption(locationOption);
		// Drops null fixes and fixes that arrive before the map view exists.
		locationClient.registerLocationListener(new BDAbstractLocationListener() {

			public void onReceiveLocation(BDLocation bdLocation) {
				if (bdLocation == null || mapView == null) {
					return;
				}
				handleLocation(bdLocation);
			}
		});
		// NORMAL mode with direction enabled and the default icon; it is applied before the client
		// starts.
		MyLocationConfiguration configuration =
				new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null);
		baiduMap.setMyLocationConfiguration(configuration);
		locationClient.start();

	}

	/**
	 * 初始化控件
	 *
	 * @param view
	 */
	public void initViews(View view) {
		// Called from onCreateView; it must run before the map callbacks, because they use
		// mapView, baiduMap, orientationSensor and locationCache.
		phoneEditText = view.findViewById(R.id.etPhone);

		friendLayout = view.findViewById(R.id.llFriend);
		settingLayout = view.findViewById(R.id.llSetting);
		currentPositionView = view.findViewById(R.id.ivCurrentPosition);
		friendLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);
		currentPositionView.setOnClickListener(this);
		view.findViewById(R.id.tvFriendQuery).setOnClickListener(this);
		view.findViewById(R.id.tvPhoneQuery).setOnClickListener(this);
		TextView beianTextView = view.findViewById(R.id.tvAppNo);
		// The text comes from the APP_NO manifest metadata. It is underlined and opens a fixed web
		// page when tapped.
		beianTextView.setText(PackageUtils.getMetaDataValue("APP_NO"));
		beianTextView.setPaintFlags(beianTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		beianTextView.setOnClickListener(v -> openBeianSite(v));
		mapView = view.findViewById(R.id.bmapView);
		baiduMap = mapView.getMap();
		// 开启定位图层
		baiduMap.setMyLocationEnabled(true);
		baiduMap.setIndoorEnable(false);
		baiduMap.setOnMapLoadedCallback(this);
		baiduMap.setOnMapStatusChangeListener(this);
		orientationSensor = new OrientationSensor(context);
		orientationSensor.setOnOrientationListener(this);
		locationCache = new LocationCache(context);
	}

	/**
	 * 授权操作
	 */
	public void withLocationPermission(PermissionCallback callback) {
		if (hasLocationPermission()) {
			callback.onGranted();
		} else {
			showPermissionDialog();
		}
	}

	/**
	 * 好友列表事件回调
	 *
	 * @param event 事件
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void friendEventBus(FriendListEvent event) {
		dismissLoadingDialog();
		if (event != null && event.isSuccess()) {
			if(event.getUserlist() == null || event.getUserlist().isEmpty()){
				showFriendDialog("本软件提供免费首次体验服务，您可免费添加一位好友进行实时守护", 
					"去体验", "取消", false);
				
				return;
			}
			boolean isFriend = false;
			// The loop has no break; any matching user name sets the flag.
			for (UserVO user : event.getUserlist()) {
				if (phoneNumber.equals(user.getUserName())) {
					isFriend = true;
				}
			}
			if (isFriend) {
				showFriendDialog("对方已在好友列表，可在好友列表查看定位", "查看", "取消", true);
			} else {
				Toast.makeText(context, "首次免费体验已使用，需要开通VIP才可继续使用", Toast.LENGTH_SHORT).show();
				startActivityForResult(new Intent(context, PayActivity.class), 2000);
			}
		} else {
			Toast.makeText(context, "网络请求失败，请重试！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Example: with no stored value, time is 0 and the difference exceeds 600000 ms, so the dialog
	 * shows and "now" is stored. A relaunch within 10 minutes then neither shows the dialog nor
	 * starts locating.
	 */
	public void checkFirstLaunch() {
		if (!hasLocationPermission()) {
			long time;
			// On Huawei brand or channel, the default is "now" and is stored, so a first launch waits
			// 10 minutes (600000 ms) before asking. Elsewhere the default is 0, so the dialog shows at
			// once. After each dialog, the next one is held off for another 10 minutes.
			if ("huawei".equalsIgnoreCase(Build.BRAND)
					|| "huawei".equalsIgnoreCase(PackageUtils.getMetaDataValue("UMENG_CHANNEL"))) {
				time = (long) SharePreferenceUtils.get("isFirstInit", System.currentTimeMillis());
				SharePreferenceUtils.put("isFirstInit", time);
			} else {
				time = (long) SharePreferenceUtils.get("isFirstInit", 0L);
			}
			if (System.currentTimeMillis() - time > 10 * 60 * 1000) {
				showPermissionDialog();
				SharePreferenceUtils.put("isFirstInit", System.currentTimeMillis());
			}
		} else {
			startLocating();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 2000 && resultCode == Activity.RESULT_OK) {
			queryLocation();
		} else if (requestCode == 2001) {
			// 从系统设置页回来，检查权限
			if (hasLocationPermission()) {
				startLocating();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.llFriend:
				withLocationPermission(() -> openFriends());
				break;
			case R.id.llSetting:
				startActivity(new Intent(context, SettingActivity.class));
				break;
			case R.id.ivCurrentPosition:
				withLocationPermission(() -> animateToCurrentLocation());
				break;
			case R.id.tvFriendQuery:
				withLocationPermission(() -> checkFriendLocation());
				break;
			case R.id.tvPhoneQuery:
				AddressActivity.start(getActivity(), "", true);
				break;
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		initViews(view);
		Intent intent = new Intent(context, LocationService.class);
		context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The request the service posts when onStop starts it must not reach this fragment.
		if (locationService != null) {
			try {
				locationService.unregisterCallback(locationCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// The service binding ends here, and the client is stopped before timerHandler is nulled,
		// so no fix reaches handleLocation afterwards.
		context.unbindService(serviceConnection);
		if (locationClient != null) {
			locationClient.stop();
		}
		// Ends the map lifecycle that onResume, onPause and onSaveInstanceState forward to the
		// view.
		mapView.onDestroy();
		if (timerHandler != null) {
			timerHandler.removeCallbacksAndMessages(null);
		}
		timerHandler = null;

	}

	@Override
	public void onPause() {
		// Pairs with the register call in onResume; results posted while the fragment is paused
		// are not delivered here.
		EventBus.getDefault().unregister(this);
		mapView.onPause();
		orientationSensor.stop();
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode == 100) {
			if (ArrayUtils.isAllZero(grantResults)) {
				// 都授权了
				startLocating();
			} else {
				CommonDialog.Builder builder = new CommonDialog.Builder(context, "权限提示", "授权失败，请在设置中手动开启定位权限，否则功能无法使用",
						"去设置");
				builder.setNegativeText("取消");
				builder.setCallback(new CommonDialog.SimpleButtonCallback() {
					@Override
					public void onPositive() {
						openAppSettings();
					}
				});
				builder.show(true);
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onResume() {
		// stopRequest undoes the startRequest sent in onStop. Zoom controls are hidden again on
		// each resume.
		mapView.onResume();
		if (locationService != null) {
			try {
				locationService.stopRequest();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		EventBus.getDefault().register(this);
		orientationSensor.start();
		hideZoomControls();
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		mapView.onSaveInstanceState(bundle);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (locationService != null) {
			try {
				locationService.startRequest();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 好友请求结果回调
	 *
	 * @param response 响应
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void requestFriend(ApiResponse response) {
		// The reply to askForFriendLocation reaches here too, as an ApiResponse; it is no friend check.
		if (response instanceof RequestLocationEvent) {
			Toast.makeText(context, response.getMessage(), Toast.LENGTH_LONG).show();
		} else if (response.success()) {
			showAddFriendDialog();
		} else if (response.getCode() == 101) {
			new NotInstalledDialog(context).show();
		} else if (response.getCode() == 102) {
			if("vivo".equals(PackageUtils.getMetaDataValue("APP_MARKET"))){
				checkSharingThen(phoneNumber, () -> retryFriendRequest());
			}else{
				LocationActivity.start(context, phoneNumber);
			}
		} else {
			Toast.makeText(context, response.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 动画到当前位置
	 */
	private void animateToCurrentLocation() {
		if (currentLatLng != null && baiduMap != null) {
			MapStatus.Builder builder = new MapStatus.Builder();
			builder.target(currentLatLng).zoom(18.0f);
			baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
		}
	}

	/**
	 * 查询号码位置
	 */
	private void queryPhone(boolean queryFriend) {
		phoneNumber = phoneEditText.getText().toString();
		if (TextUtils.isEmpty(phoneNumber)) {
			ToastUtils.showShortToast(context, "请输入手机号码");
			return;
		} else if (!PasswordUtils.isPhoneNumber(phoneNumber)) {
			ToastUtils.showToast(context, "请输入正确的手机号码", Toast.LENGTH_SHORT);
			return;
		} else if (phoneNumber.equals(CacheUtils.getLoginData().getUserName())) {
			ToastUtils.showShortToast(context, "请勿定位本用户号码");
			return;
		}
		if (queryFriend) {
			queryLocation();
		} else {
			AddressActivity.start(context, phoneNumber, true);
		}
	}

	/**
	 * 检查是否已有定位权限
	 *
	 * @return 是否已经授权
	 */
	private boolean hasLocationPermission() {
		// Both coarse and fine permissions must be granted; if either is missing the result is
		// false.
		return ContextCompat.checkSelfPermission(context, permission.ACCESS_COARSE_LOCATION) ==
				PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(context, permission.ACCESS_FINE_LOCATION) ==
						PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Uses request code 2001 so onActivityResult rechecks permission on return. If the intent
	 * cannot be started, the exception is only printed.
	 */
	private void openAppSettings() {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", context.getPackageName(), null);
		intent.setData(uri);
		try {
			startActivityForResult(intent, 2001);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void openBeianSite(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri url = Uri.parse("https://beian.miit.gov.cn/");
		intent.setData(url);
		startActivity(intent);
	}

	private void checkFriendLocation() {

		queryPhone(true);

	
	}


	private void openFriends() {
		startActivity(new Intent(context, FriendActivity.class));
	}

	/**
	 * 发送查看位置请求
	 */
	private void retryFriendRequest() {
		showRequestDialog(phoneNumber);
	}

	/**
	 * Runs on the main thread. A null response asks the user to retry, a failure shows the server
	 * message, true runs the callback, and false shows a dialog that the other user stopped
	 * sharing.
	 */
	private void handleShareResponse(DataResponse<Boolean> response, ShareCheckCallback callback) {
		dismissLoadingDialog();
		if (response == null) {
			Toast.makeText(context, "请求失败，请重试", Toast.LENGTH_SHORT).show();
		} else if (!response.success()) {
			Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (response.getData()) {
			callback.onShared();
		} else {
			CommonDialog.Builder builder = new CommonDialog.Builder(context, "无法查询数据",
					"对方已关闭定位和运动轨迹分享", "知道了");
			builder.show(false);
		}
	}

	private void checkUserLocationShared(String phoneNumber, ShareCheckCallback callback) {
		// This is a blocking network call, so it must run off the main thread, which
		// checkSharingThen does. A fragment that has lost its activity before the result is posted
		// back drops it.
		DataResponse<Boolean> response = HttpUtils.getInstance().getService(CommonApiService.class)
				.isUserLocationShared(new IsUserLocationSharedDto(phoneNumber));
		runOnUiThreadIfAttached(() -> handleShareResponse(response, callback));
	}

	/**
	 * 显示请求框
	 */
	private void showRequestDialog(String phoneNumber) {
		CommonDialog.Builder builder = new CommonDialog.Builder(context, "温馨提示",
				"查看好友位置需征求对方同意才能查看，是否发送请求信息", "发送");
		builder.setNegativeText("取消");
		builder.setNotCancelable();
		builder.setCallback(new CommonDialog.ButtonCallback() {
			@Override
			public void onPositive() {
				LocationService2.askForFriendLocation(phoneNumber, 0);
			}

			@Override
			public void onNegative() {

			}
		});
		builder.show(false);
	}

	/**
	 * 查询位置
	 */
	private void queryLocation() {
		
		if(!MemberChargeHelper.isChargeEnabled() || CacheUtils.canUse(FeatureEnum.LOCATION)){
			// 无需付费，直接请求
			FriendService.checkNotFriend(new RequestFriendDto().setOtherUserName(phoneNumber));
		}else{
			boolean freeUse = CacheUtils.getLoginData().getConfigBoolean("firstFree", false);
			if(freeUse){
				showLoadingDialog();
				FriendService.fetchFriendListEvent(new FriendListDto().setPageIndex(0));
			}else{
				startActivityForResult(new Intent(context, PayActivity.class), 2000);
			}
		}
	}

	/**
	 * 隐藏自带的缩放控件
	 */
	private void hideZoomControls() {
		// Hides the view's second child only if it is an image or zoom control, then also turns
		// the built-in controls off.
		View zoom = mapView.getChildAt(1);
		if (null != zoom &&
				(zoom instanceof ImageView || zoom instanceof ZoomControls)) {
			zoom.setVisibility(View.INVISIBLE);
		}
		mapView.showZoomControls(false);
	}

	private void checkSharingThen(String phoneNumber, ShareCheckCallback callback) {
		// The loading dialog is shown here on the main thread and dismissed in
		// handleShareResponse. The blocking check runs on a new plain thread.
		showLoadingDialog();
		new Thread(() -> checkUserLocationShared(phoneNumber, callback)).start();
	}

	/**
	 * Example: with save_time 1000000 and now 1050000, the limit is 990000, so nothing is sent. At
	 * now 1061000 the limit is 1001000, so the location is uploaded and save_time becomes 1061000.
	 */
	private void saveLocation(double latitude, double longitude, String netName, String userName, String address) {

		long saveTime = (long) SharePreferenceUtils.get("save_time", 0L);
		// Uploads at most once per 60 s, based on the save_time preference rather than on
		// distance. With save_time at its default of 0, the first call always uploads.
		if (saveTime < System.currentTimeMillis() - 60 * 1000) {
			LocationService2.addLocation(new AddLocationDto()
					.setAddress(address)
					.setLatituide(latitude)
					.setLogituide(longitude)
					.setNetName(netName));
			SharePreferenceUtils.put("save_time", System.currentTimeMillis());
		}
	}

	/**
	 * Runs on the network IO executor. Any successful reply sets cityFree true and stores the
	 * returned value under "cityFree"; a failure leaves it false, so the next handled fix asks
	 * again. The zero-delay post moves the optional add-friend tip dialog onto the main thread.
	 */
	private void checkCityFree(String city){
		if(TextUtils.isEmpty(city)){
			return;
		}
		IsCityFreeDto dto = new IsCityFreeDto(city);
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				DataResponse<Boolean> response = HttpUtils.getInstance().getService(CommonApiService.class)
					.isCityFree(dto);
				if(response != null && response.success()){
					cityFree = true;
					SharePreferenceUtils.put("cityFree", response.getData());
				}else{
					cityFree = false;
				}
				
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						if(MemberChargeHelper.shouldShowAddFriendTip()){
							NotInstalledDialog dialog = new NotInstalledDialog(context);
							dialog.setTitle(getString(R.string.add_friend_tips));
							dialog.show();
						}
					}
				}, 0);
			}
		};
		AppExecutors.runNetworkIO(runnable);
	}

	/**
     * 城市免费查询是否成功
     */
	private boolean cityFree = false;
	/**
	 * Confirming opens AddFriendActivity for the current phoneNumber; cancelling does nothing.
	 */
	private void showAddFriendDialog(){
		MessageDialog dialog = new MessageDialog(context);
		dialog.setConfirmText("确定");
		dialog.setCancelText("取消");
		dialog.setListener(new MessageDialog.MessageListener() {
			@Override
			public void onConfirm() {
				AddFriendActivity.start(context, phoneNumber);
			}

			@Override
			public void onCancel() {

			}
		});
		dialog.show();
	}

	/**
	 * isFriend chooses between opening the friend list and sending checkNotFriend for the free
	 * trial.
	 */
	private void showFriendDialog(String title, String confirmText, String cancelText, boolean isFriend){
		ConfirmDialog dialog = new ConfirmDialog(context);
		dialog.setTitle(title);
		dialog.setConfirmText(confirmText);
		dialog.setCancelText(cancelText);
		dialog.setListener(new ConfirmDialog.ConfirmListener() {
			@Override
			public void onConfirm() {
				if(isFriend){
					startActivity(new Intent(context, FriendActivity.class));
				}else{
					FriendService.checkNotFriend(new RequestFriendDto().setOtherUserName(phoneNumber));
				}
				
			}

			@Override
			public void onCancel() {

			}
		});
		dialog.show();
	}

	/**
	 * 是否正在定位
	 */
	private AtomicBoolean locating = new AtomicBoolean(false);
	/**
	 * Outside the first fix or a service request, it only stops the client. A fix with a zero or
	 * Double.MIN_VALUE coordinate falls back to the cached position. If the cache also holds zero,
	 * the method returns before stopping the client, so scanning continues and the next fix, 20 s
	 * later, tries again.
	 */
	private void handleLocation(BDLocation bdLocation){
		if (isFirstLocation || locationRequested) {
			currentLatLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
			if (currentLatLng == null || currentLatLng.latitude == 0 ||
					currentLatLng.longitude == 0 ||
					currentLatLng.latitude == Double.MIN_VALUE ||
					currentLatLng.longitude == Double.MIN_VALUE) {
				if (locationCache.getLatitude() == 0 || locationCache.getLongitude() == 0) {
					return;
				}
				currentLatLng = new LatLng(locationCache.getLatitude(), locationCache.getLongitude());
			}
			MapStatus.Builder builder = new MapStatus.Builder();
			builder.target(currentLatLng).zoom(18.0f);
			baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
			locationCache.setLatitude(currentLatLng.latitude);
			locationCache.setLongitude(currentLatLng.longitude);
			// WiFi 时取 SSID，否则取移动网络名
			String netName = NetworkUtil.isWifiConnected(context) ? getWifiSsid() : NetworkUtils.getMobileNetName(context);
			// 去掉双引号
			netName = netName.replaceAll("\"", "");
			// Read from the cached credentials and passed on to saveLocation.
			String userName = CacheUtils.getUserPassword().getUserName();
			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.ic_icon);
			MarkerOptions option = new MarkerOptions().position(currentLatLng).icon(bitmap);
			// Clearing first leaves the new marker as the map's only overlay.
			baiduMap.clear();
			baiduMap.addOverlay(option);
			// 检查是否可以使用
			if(isFirstLocation || !cityFree){
				// Cleared even when province or city is empty, so later fixes recheck only while
				// cityFree is false.
				isFirstLocation = false;
				if(!TextUtils.isEmpty(bdLocation.getProvince()) && !TextUtils.isEmpty(bdLocation.getCity())){
					checkCityFree(bdLocation.getProvince() + bdLocation.getCity());
				}
				
			}
			saveLocation(currentLatLng.latitude, currentLatLng.longitude,
					netName, userName, bdLocation.getAddrStr());
			// Clears the request flag and restarts the 5-minute timer from this fix.
			locationRequested = false;
			timerHandler.removeMessages(0);
			timerHandler.sendEmptyMessageDelayed(0, 300000);
		}
		// Stops the client after every fix, handled or ignored; a new fix needs startLocating or
		// locationCallback.
		locationClient.stop();
		locating.set(false);
	}
	
	/**
	 * Invoked on the main thread, and only when the server reports that the other user shares
	 * their location.
	 */
	interface ShareCheckCallback {
		void onShared();
	}
	/**
	 * 显示权限申请对话框
	 */
	private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("权限申请");
        builder.setMessage("感谢使用，地图功能需要申请位置权限，用于获取位置信息，否则您可能无法正常使用，谢谢您的支持。");
        builder.setPositiveButton("去申请", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestPermissions(PERMISSIONS_LOCATION, 100);
            }
        });
        builder.setNegativeButton("暂时不", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

	/**
	 * Restarts the existing client, which keeps its options and listener, and marks the next fix
	 * as requested. It is ignored while a fix is pending or before startLocating has created a
	 * client.
	 */
	private ILocationServiceCallback.LocationServiceCallbackStub locationCallback = new ILocationServiceCallback.LocationServiceCallbackStub() {
		@Override
		public void requestLocation() throws RemoteException {
			if(!locating.get() && locationClient != null){
				locating.set(true);
				locationClient.start();
				locationRequested = true;
			}
		}
	};

	/**
	 * 获取WiFi名
	 */
	private String getWifiSsid() {
		WifiManager wifiManager = (WifiManager) context.
				getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = null;
		if (wifiManager != null) {
			wifiInfo = wifiManager.getConnectionInfo();
		}
		if (wifiInfo != null) {
			return wifiInfo.getSSID();
		}
		return "";
	}


}
