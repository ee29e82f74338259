/*
 * Changes every setting through the settings list and checks that each one survives recreation. It
 * also checks that each takes effect where it is read: the background on the voice and lock
 * screens, the date line and its font on the lock screen, the sound in playSound, and the lock
 * switch in the screen-off receiver. The main screen is set up first so that playSound has its
 * sound pool.
 */
package com.selretia.voicelockscreenvoicetolockunlock;

import static com.selretia.voicelockscreenvoicetolockunlock.AppTestSupport.prefs;
import static com.selretia.voicelockscreenvoicetolockunlock.AppTestSupport.sounds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.selretia.broadcasts.CNLVANTCH_BroadcastForVoiceLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Taps the preference at this row of the settings list, and the entry of its list if it has one. */
    private static void tap(Activity settings, int row, int... entry) {
        ListView list = settings.findViewById(android.R.id.list);
        // Rows are clicked by position, so the order of the preferences in the list decides which
        // setting each number reaches.
        list.performItemClick(list.getChildAt(row), row, row);
        if (entry.length > 0) {
            // Idling lets the list dialog open before its entry is clicked, and idling again lets
            // the choice be applied.
            shadowOf(Looper.getMainLooper()).idle();
            ListView entries = ShadowAlertDialog.getLatestAlertDialog().getListView();
            entries.performItemClick(entries.getChildAt(entry[0]), entry[0], entry[0]);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static int backgroundOf(Activity activity, int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void eachSettingStaysAndTakesEffectWhereItIsRead() throws Exception {
        Robolectric.setupActivity(CNLVANTCH_MainActivity.class);
        CNLVANTCH_LockSettings settings = Robolectric.setupActivity(CNLVANTCH_LockSettings.class);
        // Rows 0 and 1 are list preferences set to their third entry; rows 2 to 4 are toggled
        // once, after which all three are expected to be unchecked.
        tap(settings, 0, 2);
        tap(settings, 1, 2);
        for (int row = 2; row <= 4; row++) {
            tap(settings, row);
        }
        settings.findViewById(R.id.btnBack).performClick();
        assertTrue(settings.isFinishing());

        // recreate shows that the values come back from the stored preferences and that only one
        // settings fragment exists, found by the tag stng.
        settings = Robolectric.buildActivity(CNLVANTCH_LockSettings.class).setup().recreate().get();
        assertEquals(1, settings.getFragmentManager().getFragments().size());
        CNLVANTCH_LockSettings.Setting_Fragment fragment =
                (CNLVANTCH_LockSettings.Setting_Fragment) settings.getFragmentManager().findFragmentByTag("stng");
        assertEquals("2", fragment.lp_bg.getValue());
        assertEquals("2", fragment.lp_fonts.getValue());
        assertFalse(fragment.cbp_sound.isChecked() || fragment.cbp_datetime.isChecked() || fragment.cbp_enable_lock.isChecked());
        // The list keeps its value as the string "2", but bg_image is stored as an int, which the
        // screens read with getInt.
        assertEquals(2, prefs().getInt("bg_image", 3));

        Activity voice = Robolectric.setupActivity(CNLVANTCH_FirstVoiceActivity.class);
        assertEquals(R.drawable.bg2, backgroundOf(voice, R.id.rl_First_voie));
        Activity lock = Robolectric.setupActivity(CNLVANTCH_VoiceLockScreen.class);
        assertEquals(R.drawable.bg2, backgroundOf(lock, R.id.rl_lock_screen));
        TextView dateTime = lock.findViewById(R.id.tv_date_time);
        assertFalse(dateTime.isShown());
        assertEquals(Typeface.create("monospace", Typeface.NORMAL), dateTime.getTypeface());

        // With the sound setting off, playSound(true) plays nothing.
        CNLVANTCH_MainActivity.playSound(true);
        assertFalse(sounds().wasResourcePlayed(R.raw.pass_accepted));

        prefs().edit().putBoolean("service_started", true).commit();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.clearNextStartedActivities();
        // service_started is true here, so only the enable_lock setting being off keeps the
        // receiver from opening the lock screen.
        new CNLVANTCH_BroadcastForVoiceLock().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_SCREEN_OFF));
        assertNull(app.getNextStartedActivity());
    }
}
