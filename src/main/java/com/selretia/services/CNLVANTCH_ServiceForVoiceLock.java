/*
 * Runs a foreground service that listens for screen-on and screen-off broadcasts through a
 * CNLVANTCH_BroadcastForVoiceLock receiver, and it turns off the system keyguard when it is
 * created. Each start command promotes the service to the foreground with an ongoing notification
 * and, 20 ms later, registers the receiver if none is held yet. The mBroadcast field is shared by
 * onStart, that delayed task, onTaskRemoved and onDestroy. On destruction or task removal the
 * service asks for itself to be started again.
 */
package com.selretia.services;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.selretia.broadcasts.CNLVANTCH_BroadcastForVoiceLock;
import com.selretia.voicelockscreenvoicetolockunlock.CNLVANTCH_MainActivity;
import com.selretia.voicelockscreenvoicetolockunlock.R;

public class CNLVANTCH_ServiceForVoiceLock extends Service {

    /**
     * The screen receiver this service registered, or null before the first registration; the null
     * checks use it to avoid registering a second receiver.
     */
    BroadcastReceiver mBroadcast;
    SharedPreferences sp;

    public class MyBinder extends Binder {
        public CNLVANTCH_ServiceForVoiceLock getService() {
            return CNLVANTCH_ServiceForVoiceLock.this;
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Binding gets no binder, so the service is used only through start commands.
        return null;
    }

    public void onCreate() {

        KeyguardManager km = (KeyguardManager) this
                .getSystemService(Context.KEYGUARD_SERVICE);
        // The lock is kept only in this local; disableKeyguard asks the system to stop showing its
        // own keyguard.
        final KeyguardManager.KeyguardLock kl = km.newKeyguardLock("IN");
        kl.disableKeyguard();
        super.onCreate();
    }

    @Deprecated
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        // A single filter carries both screen actions, so one receiver instance gets both events.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        mBroadcast = new CNLVANTCH_BroadcastForVoiceLock();
        registerReceiver(mBroadcast, filter);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The Handler is tied to the looper of the thread running onStartCommand, so the
        // registration runs on that thread about 20 ms after this method returns, after
        // startForeground below.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
                filter.addAction(Intent.ACTION_SCREEN_ON);
                // A later start keeps the receiver that is already registered.
                if (mBroadcast == null) {
                    mBroadcast = new CNLVANTCH_BroadcastForVoiceLock();
                    registerReceiver(mBroadcast, filter);
                }

            }
        }, 20);

        // The service is promoted to the foreground, as startForegroundService requires from API
        // 26 on; there the notification's channel has to exist first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("my_channel_01", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        startServiceForeground(intent, flags, startId);


        // START_STICKY asks the system to recreate the service after it is killed, possibly with a
        // null intent; neither the delayed task nor startServiceForeground reads the intent.
        return START_STICKY;

    }

    public int startServiceForeground(Intent intent, int flags, int startId) {


        // Tapping the notification launches the main activity; NEW_TASK with CLEAR_TASK replaces
        // any existing task of the app with a fresh one.
        Intent mainIntent = new Intent(this, CNLVANTCH_MainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mainIntent, 0);

        // The channel id must match the one created in onStartCommand, or on API 26 and later the
        // notification has no channel to post to.
        Notification notification = new NotificationCompat.Builder(this).setContentTitle("").setSmallIcon(R.drawable.activate_lockscreen)
                .setContentIntent(pendingIntent).setOngoing(true).setChannelId("my_channel_01").build();

        // The notification id stays 300 on every start, so repeated start commands update a single
        // notification instead of adding more.
        startForeground(300, notification);
        return START_STICKY;

    }

    @Override
    public void onDestroy() {

        // Pairs with the registerReceiver call that set mBroadcast, so the system no longer
        // delivers screen events to this instance.
        unregisterReceiver(mBroadcast);

        super.onDestroy();
        // restart the service so the lock keeps running
        Intent restartIntent = new Intent(getApplicationContext(),
                CNLVANTCH_ServiceForVoiceLock.class);
        // From API 26 a service started while the app is in the background must go through
        // startForegroundService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(restartIntent);
        } else {
            startService(restartIntent);
        }

    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {

        sp = getSharedPreferences("voice_recognition_preference",
                Context.MODE_PRIVATE);

        // Registers a receiver, unless one is already registered, before requesting the restart,
        // so screen events keep arriving while the task is removed.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        if (mBroadcast == null) {
            mBroadcast = new CNLVANTCH_BroadcastForVoiceLock();
            registerReceiver(mBroadcast, filter);
        }
        Intent in = new Intent(getApplicationContext(),
                CNLVANTCH_ServiceForVoiceLock.class);
        // If the service is still running, this only delivers another onStartCommand; the receiver
        // check above keeps that from adding a second registration.
        startService(in);
        super.onTaskRemoved(rootIntent);
    }

}
