/*
 * Checks the main screen on its own: what it shows and asks for at start, how its toggle starts
 * and stops the lock service and records service_started, where each button leads, and that Back
 * restarts the service while the lock is on. The field initialisers set up a fresh activity for
 * each test. Started activities and services are read off its shadow queues in order.
 */
package com.selretia.voicelockscreenvoicetolockunlock;

import static com.selretia.voicelockscreenvoicetolockunlock.AppTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.selretia.services.CNLVANTCH_ServiceForVoiceLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final CNLVANTCH_MainActivity main = Robolectric.setupActivity(CNLVANTCH_MainActivity.class);
    private final ShadowActivity shadow = shadowOf(main);

    /**
     * Pops the next started activity from the shadow's queue, so consecutive calls read the starts
     * in order.
     */
    private String nextStarted() {
        return shadow.getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void opensWithToggleButtonsAndBannerAndAsksForPermissions() {
        for (int id : new int[]{R.id.voice_lock_service, R.id.btn_voice_setting, R.id.btn_alternate_password,
                R.id.btn_visit_us, R.id.btn_like_us, R.id.adView}) {
            assertTrue(main.findViewById(id).isShown());
        }
        // Creation asks for a runtime permission with request code 1 and opens the
        // overlay-permission settings for a result with request code 0.
        assertEquals(1, shadow.getLastRequestedPermission().requestCode);
        ShadowActivity.IntentForResult overlay = shadow.getNextStartedActivityForResult();
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", overlay.intent.getAction());
        assertEquals(0, overlay.requestCode);
    }

    @Test
    public void toggleStartsTheServiceShowsTheSummaryOnceAndStopsIt() {
        View toggle = main.findViewById(R.id.voice_lock_service);
        toggle.performClick();
        assertEquals(CNLVANTCH_ServiceForVoiceLock.class.getName(), shadow.getNextStartedService().getComponent().getClassName());
        assertTrue(prefs().getBoolean("service_started", false));
        Dialog dialog = ShadowDialog.getLatestDialog();
        String summary = ((TextView) dialog.findViewById(R.id.tv_done_pass)).getText().toString();
        // With nothing stored, the summary shows the defaults: the phrase in capitals and the
        // PINCODE 1234.
        assertTrue(summary.contains("\"HELLO\"") && summary.contains("\"1234\""));
        dialog.findViewById(R.id.btn_done_pass).performClick();
        assertFalse(dialog.isShowing());

        toggle.performClick();
        assertEquals(CNLVANTCH_ServiceForVoiceLock.class.getName(), shadow.getNextStoppedService().getComponent().getClassName());
        assertFalse(prefs().getBoolean("service_started", true));
        // A third click turns the lock on again, yet the summary dialog has been shown only once
        // in all.
        toggle.performClick();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void buttonsOpenTheirScreensAndLikeUsTheLink() {
        main.findViewById(R.id.btn_voice_setting).performClick();
        assertEquals(CNLVANTCH_FirstVoiceActivity.class.getName(), nextStarted());
        main.findViewById(R.id.btn_alternate_password).performClick();
        assertEquals(CNLVANTCH_AlternatePassword.class.getName(), nextStarted());
        main.findViewById(R.id.btn_visit_us).performClick();
        assertEquals(CNLVANTCH_LockSettings.class.getName(), nextStarted());
        main.findViewById(R.id.btn_like_us).performClick();
        Intent like = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, like.getAction());
        // The Like Us link is the string resource temp, opened with a view intent.
        assertEquals(main.getString(R.string.temp), like.getDataString());
    }

    @Test
    public void backWithTheLockOnStartsTheServiceAgain() {
        main.findViewById(R.id.voice_lock_service).performClick();
        // Drains every service start queued so far, so the next read sees only the start caused by
        // Back.
        while (shadow.getNextStartedService() != null) {
        }
        main.onBackPressed();
        assertEquals(CNLVANTCH_ServiceForVoiceLock.class.getName(), shadow.getNextStartedService().getComponent().getClassName());
        // Back starts the service exactly once.
        assertNull(shadow.getNextStartedService());
    }
}
