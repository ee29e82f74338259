/*
 * Checks the lock's full path. The main screen's toggle starts the lock service, whose screen-off
 * receiver opens the lock screen, and on that screen only the stored phrase or PINCODE unlocks.
 * Each test opens the main screen first, because playSound plays on its sound pool. openLockScreen
 * stores a known phrase and PINCODE before the lock screen is created, so the defaults are not
 * used. Broadcasts are delivered by idling the main looper, and started activities are read off
 * the application's shadow queue.
 */
package com.selretia.voicelockscreenvoicetolockunlock;

import static com.selretia.voicelockscreenvoicetolockunlock.AppTestSupport.prefs;
import static com.selretia.voicelockscreenvoicetolockunlock.AppTestSupport.sounds;
import static com.selretia.voicelockscreenvoicetolockunlock.AppTestSupport.speak;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.widget.EditText;

import com.selretia.services.CNLVANTCH_ServiceForVoiceLock;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    private CNLVANTCH_MainActivity main;
    private CNLVANTCH_VoiceLockScreen lock;

    @Before
    public void openMainScreen() {
        main = Robolectric.setupActivity(CNLVANTCH_MainActivity.class);
    }

    private void openLockScreen() {
        // 4321 differs from the default 1234, so a 1234 entry must fail, which proves that the
        // stored value is read.
        prefs().edit().putString("recorded_voice", "open sesame").putString("alternative_password", "4321").commit();
        lock = Robolectric.setupActivity(CNLVANTCH_VoiceLockScreen.class);
    }

    private Intent lockScreenAfter(String screenAction) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        // Cleared first so that an activity started earlier, such as one from a previous
        // broadcast, is not mistaken for the result of this one.
        shadowApp.clearNextStartedActivities();
        app.sendBroadcast(new Intent(screenAction));
        // sendBroadcast only queues delivery; idling the looper runs the receiver before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowApp.getNextStartedActivity();
    }

    @Test
    public void screenOffBringsUpTheLockScreenOnlyWhileTheLockIsOn() {
        main.findViewById(R.id.voice_lock_service).performClick();
        Intent started = shadowOf(main).getNextStartedService();
        // Starting twice, removing the task and idling 20 ms must still leave exactly one
        // screen-off receiver, so repeated starts do not register it again.
        CNLVANTCH_ServiceForVoiceLock service = Robolectric.buildService(CNLVANTCH_ServiceForVoiceLock.class, started)
                .create().startCommand(0, 1).startCommand(0, 2).get();
        service.onTaskRemoved(started);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).size());
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("my_channel_01"));

        Intent shown = lockScreenAfter(Intent.ACTION_SCREEN_OFF);
        assertEquals(CNLVANTCH_VoiceLockScreen.class.getName(), shown.getComponent().getClassName());
        assertTrue((shown.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(lockScreenAfter(Intent.ACTION_SCREEN_ON));

        // The second click turns the lock off; service_started is then false, so the receiver
        // ignores screen off.
        main.findViewById(R.id.voice_lock_service).performClick();
        assertNull(lockScreenAfter(Intent.ACTION_SCREEN_OFF));
    }

    @Test
    public void theStoredPhraseInAnyCaseUnlocksWithTheAcceptedSound() throws Exception {
        openLockScreen();
        lock.findViewById(R.id.btn_lock_mic).performClick();
        // Spoken in a different case from the stored "open sesame" to show that the voice match
        // ignores case.
        speak("Open Sesame");
        assertTrue(lock.isFinishing());
        assertTrue(sounds().wasResourcePlayed(R.raw.pass_accepted));
    }

    @Test
    public void anotherPhraseOrAnErrorKeepsItLocked() throws Exception {
        openLockScreen();
        lock.findViewById(R.id.btn_lock_mic).performClick();
        speak("close sesame");
        assertFalse(lock.isFinishing());
        assertTrue(sounds().wasResourcePlayed(R.raw.invalid_pass));
        assertFalse(sounds().wasResourcePlayed(R.raw.pass_accepted));

        lock.findViewById(R.id.btn_lock_mic).performClick();
        // The error path is driven directly on the shadow recognizer; the toast text comes from
        // getErrorText.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertEquals("No match", ShadowToast.getTextOfLatestToast());
        // A code not listed in the switch falls through to the default text.
        assertEquals("Didn't understand, please try again.", CNLVANTCH_VoiceLockScreen.getErrorText(99));
        lock.onBackPressed();
        assertFalse(lock.isFinishing());
    }

    @Test
    public void onlyTheStoredPincodeUnlocks() {
        openLockScreen();
        EditText pincode = lock.findViewById(R.id.et_lock_pincode);
        // The empty field and the default 1234 are both refused once a different PINCODE is
        // stored.
        for (String wrong : new String[]{"", "1234"}) {
            pincode.setText(wrong);
            lock.findViewById(R.id.btn_unlock).performClick();
            assertFalse(lock.isFinishing());
            assertEquals("Wrong PINCODE", ShadowToast.getTextOfLatestToast());
        }
        pincode.setText("4321");
        lock.findViewById(R.id.btn_unlock).performClick();
        assertTrue(lock.isFinishing());
    }
}
