/*
 * Drives the two password screens through their flows: recording a voice phrase twice to confirm
 * it, changing a stored phrase after the old one is spoken, and typing a PINCODE twice. The setup
 * registers an activity for ACTION_RECOGNIZE_SPEECH with the package manager before the main
 * screen starts. say() clicks the record button and then delivers a phrase to the latest
 * recognizer, and next() presses save-and-next, so every step is a record-then-submit pair.
 */
package com.selretia.voicelockscreenvoicetolockunlock;

import static com.selretia.voicelockscreenvoicetolockunlock.AppTestSupport.prefs;
import static com.selretia.voicelockscreenvoicetolockunlock.AppTestSupport.speak;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordScreensTest {

    private CNLVANTCH_MainActivity main;

    @Before
    public void installRecognizerAndOpenMainScreen() {
        // A ResolveInfo answering ACTION_RECOGNIZE_SPEECH lets the package manager find a speech
        // recogniser when the app queries for one.
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "speech.recognizer";
        recognizer.activityInfo.name = "speech.recognizer.Recognize";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        main = Robolectric.setupActivity(CNLVANTCH_MainActivity.class);
    }

    private static void say(Activity voice, String phrase) {
        voice.findViewById(R.id.btn_first_record_voice).performClick();
        speak(phrase);
    }

    private static void next(Activity voice) {
        voice.findViewById(R.id.btn_save_voice_and_next).performClick();
    }

    private static String instruction(Activity voice) {
        return ((TextView) voice.findViewById(R.id.tv_voicepass_instruction)).getText().toString();
    }

    private static String startedClass(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theFirstVoicePasswordIsConfirmedSavedAndShown() {
        CNLVANTCH_FirstVoiceActivity voice = Robolectric.setupActivity(CNLVANTCH_FirstVoiceActivity.class);
        say(voice, "open sesame");
        next(voice);
        // The second take differs from the first only in case and is accepted, and the value
        // stored is the second take as spoken.
        say(voice, "Open Sesame");
        next(voice);
        assertEquals("Open Sesame", prefs().getString("recorded_voice", null));
        Intent thanksIntent = shadowOf(voice).getNextStartedActivity();

        // The thanks screen is built from the exact intent the voice screen started, so it shows
        // the phrase that screen passed on.
        Activity thanks = Robolectric.buildActivity(CNLVANTCH_ThanksAndInstruction.class, thanksIntent).setup().get();
        assertTrue(((TextView) thanks.findViewById(R.id.tv_yourpass_is)).getText().toString().contains("'Open Sesame'"));
        thanks.findViewById(R.id.btn_next_password).performClick();
        assertEquals(CNLVANTCH_AlternatePassword.class.getName(), startedClass(thanks));
    }

    @Test
    public void nothingRecordedASecondTakeThatDiffersAndAWrongOldPasswordAreRefused() {
        CNLVANTCH_FirstVoiceActivity voice = Robolectric.setupActivity(CNLVANTCH_FirstVoiceActivity.class);
        // Pressing next before anything has been heard is refused with a toast.
        next(voice);
        assertEquals("Please speak something First to Record", ShadowToast.getTextOfLatestToast());
        say(voice, "open sesame");
        next(voice);
        // A confirming take that differs leaves the instruction showing the mismatch and stores
        // nothing.
        say(voice, "close sesame");
        next(voice);
        assertEquals("Voice-password does not match.", instruction(voice));
        assertNull(prefs().getString("recorded_voice", null));

        // recorded_voice_stored false marks a phrase as stored, so a new voice screen first asks
        // for the old phrase.
        prefs().edit().putString("recorded_voice", "open sesame").putBoolean("recorded_voice_stored", false).commit();
        voice = Robolectric.setupActivity(CNLVANTCH_FirstVoiceActivity.class);
        say(voice, "close sesame");
        next(voice);
        assertEquals("Voice Password does not match", ShadowToast.getTextOfLatestToast());
        assertTrue(instruction(voice).contains("old Voice Password"));
    }

    @Test
    public void aStoredVoicePasswordIsChangedAfterTheOldOneIsSpoken() {
        prefs().edit().putString("recorded_voice", "open sesame").putBoolean("recorded_voice_stored", false)
                .putString("alternative_password", "4321").putBoolean("alternative_password_stored", false).commit();
        CNLVANTCH_FirstVoiceActivity voice = Robolectric.setupActivity(CNLVANTCH_FirstVoiceActivity.class);
        // The old phrase spoken in capitals still passes the check.
        say(voice, "OPEN SESAME");
        next(voice);
        assertEquals("Create new Voice Password now.", instruction(voice));
        // The new phrase is then recorded and confirmed as in the first flow.
        say(voice, "blue sky");
        next(voice);
        say(voice, "Blue Sky");
        next(voice);
        assertEquals("Blue Sky", prefs().getString("recorded_voice", null));

        // Changing a stored phrase ends in the summary dialog, whose text ends with the new
        // phrase; closing it finishes the voice screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.tv_done_pass)).getText().toString().endsWith("\"Blue Sky\""));
        dialog.findViewById(R.id.btn_done_pass).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(voice.isFinishing());
    }

    @Test
    public void aPincodeTypedTwiceIsStoredAndShownOthersAreRefused() {
        CNLVANTCH_AlternatePassword pincodeScreen = Robolectric.setupActivity(CNLVANTCH_AlternatePassword.class);
        EditText pincode = pincodeScreen.findViewById(R.id.et_pincode);
        EditText confirm = pincodeScreen.findViewById(R.id.et_confirm_pincode);
        // An empty pair and a mismatched pair are both refused and leave alternative_password
        // unset.
        for (String[] refused : new String[][]{{"", ""}, {"4321", "1234"}}) {
            pincode.setText(refused[0]);
            confirm.setText(refused[1]);
            pincodeScreen.findViewById(R.id.btn_save_pincode).performClick();
            assertFalse(pincodeScreen.isFinishing());
            assertFalse(prefs().contains("alternative_password"));
        }
        // The first field still holds 4321 from the last refused pair, so setting only the
        // confirmation makes the two match.
        confirm.setText("4321");
        pincodeScreen.findViewById(R.id.btn_save_pincode).performClick();
        assertTrue(pincodeScreen.isFinishing());
        assertFalse(prefs().getBoolean("alternative_password_stored", true));

        // The main screen's summary, shown when the lock is turned on, now lists the saved
        // PINCODE.
        main.findViewById(R.id.voice_lock_service).performClick();
        TextView summary = ShadowDialog.getLatestDialog().findViewById(R.id.tv_done_pass);
        assertTrue(summary.getText().toString().contains("\"4321\""));
    }
}
