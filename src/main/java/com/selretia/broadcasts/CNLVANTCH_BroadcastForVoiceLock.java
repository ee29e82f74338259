/*
 * Opens the lock screen whenever the screen goes off, but only while the shared preferences say
 * the lock service is started and the lock is enabled. A missing enable_lock counts as on, and a
 * missing service_started counts as off.
 */
package com.selretia.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.selretia.voicelockscreenvoicetolockunlock.CNLVANTCH_VoiceLockScreen;

/**
 * Registered by CNLVANTCH_ServiceForVoiceLock for screen off and on. Screen off brings up the lock
 * screen while the lock is switched on and enabled; screen on does nothing. service_started is
 * checked because the service restarts itself, so stopping it alone does not end these events.
 */
public class CNLVANTCH_BroadcastForVoiceLock extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sp = context.getSharedPreferences("voice_recognition_preference", Context.MODE_PRIVATE);
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) && sp.getBoolean("service_started", false)
                && sp.getBoolean("enable_lock", true)) {
            Intent lockIntent = new Intent(context, CNLVANTCH_VoiceLockScreen.class);
            // A receiver's context is not an activity, so starting one from here needs
            // FLAG_ACTIVITY_NEW_TASK.
            lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(lockIntent);
        }
    }
}
