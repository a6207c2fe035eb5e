/*
 * Keeps a main-thread timer that the bound client drives over AIDL. startRequest schedules
 * requestTask, which calls requestLocation on the registered callback and then reposts itself
 * every PERIOD. stopRequest and onDestroy remove the task, and onDestroy also drops the callback.
 */
package com.dravetix.position.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.dravetix.position.IServiceLocationCommunication;
import com.dravetix.position.IServiceLocationCommunicationCallback;

/**
 * Bound by the home screen. While started (the home screen is not shown) it asks the registered
 * callback for a location fix every PERIOD ms; stopRequest pauses that.
 */
public class LocationLooperService extends Service {

    private static final long PERIOD = 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IServiceLocationCommunicationCallback callback;

    private final Runnable requestTask = new Runnable() {
        @Override
        public void run() {
            // Read once, so the null check and the call use the same callback even if
            // registerCallback replaces it in between.
            IServiceLocationCommunicationCallback cb = callback;
            if (cb != null) {
                try {
                    cb.requestLocation();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // Rescheduled even when there is no callback or the remote call failed, so the loop
            // keeps running until it is removed.
            handler.postDelayed(this, PERIOD);
        }
    };

    private final IServiceLocationCommunication.Stub binder = new IServiceLocationCommunication.Stub() {
        @Override
        public void registerCallback(IServiceLocationCommunicationCallback cb) throws RemoteException {
            callback = cb;
        }

        @Override
        public void startRequest() throws RemoteException {
            // Removing first leaves a single pending task when startRequest is called again. The
            // first request comes one PERIOD later, not at once.
            handler.removeCallbacks(requestTask);
            handler.postDelayed(requestTask, PERIOD);
        }

        @Override
        public void stopRequest() throws RemoteException {
            handler.removeCallbacks(requestTask);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        callback = null;
        super.onDestroy();
    }
}
