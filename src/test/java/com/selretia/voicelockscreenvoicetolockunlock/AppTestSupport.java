/*
 * Gives the tests direct access to state the app keeps: the preference file every screen shares,
 * the static sound pool, and a way to feed a recognition result into the newest speech recognizer
 * as if the user had spoken.
 */
package com.selretia.voicelockscreenvoicetolockunlock;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Bundle;
import android.speech.SpeechRecognizer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSpeechRecognizer;

/** What the tests share: the app's preference file, its sound pool and a spoken phrase. */
final class AppTestSupport {

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("voice_recognition_preference",
                Context.MODE_PRIVATE);
    }

    /** The main screen's sound pool, which playSound plays on. */
    static ShadowSoundPool sounds() throws Exception {
        // soundPool is static, hence field.get(null), and setAccessible lets the test read it
        // whatever its access; the shadow then records which resources were played.
        Field field = CNLVANTCH_MainActivity.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        return shadowOf((SoundPool) field.get(null));
    }

    /** The recognizer that listened last hears the phrase. */
    static void speak(String phrase) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(phrase)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
    }
}
