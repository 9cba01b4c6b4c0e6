// Stand-in for the Baidu map SDK's BaiduMap (not served by any registry): keeps the overlays added,
// the last map status and the listeners, instead of drawing them.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus mapStatus);

        void onMapStatusChangeStart(MapStatus mapStatus, int reason);

        void onMapStatusChange(MapStatus mapStatus);

        void onMapStatusChangeFinish(MapStatus mapStatus);
    }

    /**
     * The reason given for a change the app asked for (the SDK's REASON_DEVELOPER_ANIMATION).
     */
    private static final int REASON_DEVELOPER_ANIMATION = 3;

    private final List<Overlay> overlays = new ArrayList<>();
    /**
     * The SDK's starting view: Beijing at zoom 12.
     */
    private MapStatus mapStatus = new MapStatus(new LatLng(39.914935, 116.403119), 12.0f);
    private OnMapLoadedCallback loadedCallback;
    private OnMapStatusChangeListener statusChangeListener;

    BaiduMap() {
    }

    /**
     * The stand-in draws no location layer (the app never sets location data on it).
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
    }

    /**
     * The stand-in draws no indoor maps.
     */
    public void setIndoorEnable(boolean enable) {
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        overlays.add(overlay);
        return overlay;
    }

    /**
     * The overlays on the map, oldest first (what a test reads in place of the drawn map).
     */
    public List<Overlay> getOverlays() {
        return Collections.unmodifiableList(overlays);
    }

    public void clear() {
        overlays.clear();
    }

    /**
     * Moves to the new status at once and tells the listener.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        MapStatus from = mapStatus;
        mapStatus = update.status;
        if (statusChangeListener != null) {
            // All three callbacks run synchronously inside this call, with no frames between; the
            // SDK animates and reports the change as it runs.
            statusChangeListener.onMapStatusChangeStart(from, REASON_DEVELOPER_ANIMATION);
            statusChangeListener.onMapStatusChange(mapStatus);
            statusChangeListener.onMapStatusChangeFinish(mapStatus);
        }
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    void onMapLoaded() {
        if (loadedCallback != null) {
            loadedCallback.onMapLoaded();
        }
    }
}
