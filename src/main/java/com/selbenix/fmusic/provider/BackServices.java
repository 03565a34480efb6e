package com.selbenix.fmusic.provider;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Registers UserPresentBroadcastReceiver for screen off and on while the app runs: these
 * broadcasts reach only receivers registered in code.
 */
public class BackServices extends Service {
    private UserPresentBroadcastReceiver m_receiver;

    @Override
    public void onCreate() {
        super.onCreate();
        m_receiver = new UserPresentBroadcastReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // The receiver is registered in onCreate and removed in onDestroy, so it lives exactly as
        // long as the service.
        registerReceiver(m_receiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(m_receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
