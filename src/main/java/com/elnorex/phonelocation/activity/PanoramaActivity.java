/*
 * Shows a street-level panorama for a position passed in the intent, falling back to the cached
 * location. onCreate initializes the BMapManager before super.onCreate runs. initViews reads the
 * "latLng" extra, sets middle image definition, registers this activity as the panorama listener
 * and loads the view. Load results come back through the listener and switch the view's visibility
 * on the UI thread, and onDestroy releases the view.
 */
package com.elnorex.phonelocation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.MKGeneralListener;
import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.lbsapi.panoramaview.PanoramaViewListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.elnorex.phonelocation.cache.LocationCache;
import com.elnorex.phonelocation.util.NetworkUtils;
import com.zxierbazi.sjhdw.R;

public class PanoramaActivity extends BaseActivity implements PanoramaViewListener {
    //VIEW
    private PanoramaView panoramaView;

    //Variables
    private LatLng latLng;

    @Override
    public void initViews() {
        showBackButton();
        setTitle("街道全景");

        if (null != getIntent()) {
            // getParcelableExtra gives null when no extra was passed; loadPanorama treats that as
            // a missing position.
            latLng = getIntent().getParcelableExtra("latLng");
        }

        //init panoramaView
        panoramaView = findViewById(R.id.panorama);

        //open panorama
        panoramaView.setPanoramaImageLevel(PanoramaView.ImageDefinition.ImageDefinitionMiddle);
        panoramaView.setPanoramaViewListener(this);
        loadPanorama();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        //初始化全景图管理器
        BMapManager bMapManager = new BMapManager(getApplicationContext());
        bMapManager.init(new MKGeneralListener() {
            @Override
            public void onGetPermissionState(int state) {

            }
        });
        super.onCreate(savedInstanceState);
    }

    private void loadPanorama() {
        // A null position, or one with a latitude or longitude of exactly 0.0, counts as missing
        // and is replaced by LocationCache's stored coordinates.
        if (null == latLng || 0.0 == latLng.latitude || 0.0 == latLng.longitude) {
            LocationCache cache = new LocationCache(activity);
            latLng = new LatLng(cache.getLatitude(), cache.getLongitude());
        }
        // The point is converted from the COMMON coordinate type before use, and the converted
        // values are what reach the panorama.
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.COMMON);
        converter.coord(latLng);
        LatLng desLatlng = converter.convert();

        double y = desLatlng.latitude;
        double x = desLatlng.longitude;

        if (NetworkUtils.isNetworkAvailable(this)) {
            // Longitude goes first, latitude second.
            panoramaView.setPanorama(x, y);//设置panorama
            panoramaView.setVisibility(View.VISIBLE);
        } else {
            panoramaView.setVisibility(View.GONE);
            Toast.makeText(activity, "网络未连接", Toast.LENGTH_SHORT).show();
        }
    }

    //启动当前Activity
    public static void start(Context context, LatLng latLng) {
        Intent intent = new Intent(context, PanoramaActivity.class);
        intent.putExtra("latLng", latLng);
        context.startActivity(intent);
    }

    @Override
    public void onDescriptionLoadEnd(String description) {
    }

    @Override
    public void onLoadPanoramaBegin() {
    }

    @Override
    public void onCustomMarkerClick(String key) {
    }

    @Override
    public void onMessage(String message, int type) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //destroy panoramaView
        if (null != panoramaView) {
            panoramaView.destroy();
        }
    }

    @Override
    public void onLoadPanoramaEnd(String description) {
        // runOnUiThread makes the visibility change run on the UI thread whichever thread delivers
        // the callback.
        runOnUiThread(new Runnable() {
            public void run() {

                panoramaView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onLoadPanoramaError(String error) {
        runOnUiThread(new Runnable() {
            public void run() {

                // INVISIBLE keeps the view's layout space, unlike the GONE used when there is no
                // network.
                panoramaView.setVisibility(View.INVISIBLE);
                Toast.makeText(activity, "加载错误，该位置没有街景图", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onMoveStart() {
    }

    @Override
    public void onMoveEnd() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_panorama;
    }
}
