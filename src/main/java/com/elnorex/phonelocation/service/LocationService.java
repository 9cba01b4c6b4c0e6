/*
 * Clients bind to the service and reach the stub returned by onBind: they register callbacks, then
 * start or stop a repeating request. The runnable runs on a main-thread handler, broadcasts
 * requestLocation to each registered callback and reposts itself, so one start keeps it going
 * until stopRequest or onDestroy removes it. The callback list and the runnable are the state
 * shared between the binder calls and the timer.
 */
package com.elnorex.phonelocation.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.elnorex.phonelocation.ILocationService;
import com.elnorex.phonelocation.ILocationServiceCallback;

/**
 * Background location: while requests are started, asks every registered callback to
 * requestLocation at once and then every 5 minutes.
 */
public class LocationService extends Service {
    /**
     * 5 × 60 s × 1000 ms = 300000 ms between rounds.
     */
    private static final long REQUEST_INTERVAL = 5 * 60 * 1000;

    private final RemoteCallbackList<ILocationServiceCallback> callbacks = new RemoteCallbackList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable requestRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs only on the main looper, so broadcasts never overlap, and each beginBroadcast
            // is matched by finishBroadcast below.
            int count = callbacks.beginBroadcast();
            for (int i = 0; i < count; i++) {
                try {
                    callbacks.getBroadcastItem(i).requestLocation();
                } catch (RemoteException e) {
                    // A failing or dead client is skipped so the remaining callbacks still get the
                    // request.
                    e.printStackTrace();
                }
            }
            callbacks.finishBroadcast();
            // Rescheduling after the broadcast makes each interval count from the end of a round.
            handler.postDelayed(this, REQUEST_INTERVAL);
        }
    };

    private final ILocationService.LocationServiceStub binder = new ILocationService.LocationServiceStub() {
        @Override
        public void registerCallback(ILocationServiceCallback cb) throws RemoteException {
            if (cb != null) {
                callbacks.register(cb);
            }
        }

        @Override
        public void unregisterCallback(ILocationServiceCallback cb) throws RemoteException {
            if (cb != null) {
                callbacks.unregister(cb);
            }
        }

        @Override
        public void startRequest() throws RemoteException {
            // Removed first, so starting twice does not run two timers.
            handler.removeCallbacks(requestRunnable);
            handler.post(requestRunnable);
        }

        @Override
        public void stopRequest() throws RemoteException {
            handler.removeCallbacks(requestRunnable);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(requestRunnable);
        // kill unregisters every callback so the list accepts no further broadcasts.
        callbacks.kill();
        super.onDestroy();
    }
}
