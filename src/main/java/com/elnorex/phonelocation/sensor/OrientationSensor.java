/*
 * Reports compass heading changes from the device's orientation sensor to one listener. start
 * looks up the sensor service and registers for updates at UI rate; stop unregisters. Each update
 * passes its azimuth on only when it differs from the last reported one by more than 1 degree. The
 * listener must be set before start, because onSensorChanged calls it without a null check. stop
 * uses the manager that start obtained, so start must run first.
 */
package com.elnorex.phonelocation.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class OrientationSensor implements SensorEventListener {
    private SensorManager sensorManager;
    private Sensor orientationSensor;
    private OnOrientationListener listener;
    /**
     * Starts at 0, so the first reading is passed on only if it is more than 1 degree away from 0.
     */
    private float lastAzimuth = 0f;
    private Context context;
    public OrientationSensor(Context context) {
        this.context = context;
    }

    public void start() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        }

        if (orientationSensor != null) {
            // Registers only when the device has this sensor; otherwise no updates ever arrive.
            sensorManager.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            float azimuth = event.values[0]; // 方位角（0-359度）

            // 过滤微小抖动
            if (Math.abs(azimuth - lastAzimuth) > 1) {
                listener.onOrientationChanged(azimuth);
                // Updated only when reported, so a slow drift adds up until it passes 1 degree.
                lastAzimuth = azimuth;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    public interface OnOrientationListener {
        void onOrientationChanged(float azimuth);
    }

    public void setOnOrientationListener(OnOrientationListener listener) {
        this.listener = listener;
    }

}
