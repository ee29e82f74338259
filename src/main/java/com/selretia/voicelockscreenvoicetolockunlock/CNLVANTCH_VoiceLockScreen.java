/*
 * Shows a full-screen lock that the user dismisses by voice or PINCODE. onCreate creates a speech
 * recognizer with this activity as its listener and styles the screen from the shared preferences.
 * The mic button starts listening and a frame animation, and the recognizer calls back into
 * onEndOfSpeech, onError or onResults, which stop the animation or decide whether to finish.
 * Finishing the activity is the only way the lock ends, and onDestroy releases the recognizer.
 */
package com.selretia.voicelockscreenvoicetolockunlock;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * The lock screen brought up when the screen goes off. It unlocks when the stored voice password is
 * spoken, in any case, or when the stored PINCODE password is typed. Back does not leave it.
 */
public class CNLVANTCH_VoiceLockScreen extends Activity implements RecognitionListener {

    /**
     * Created once in onCreate and reused for every listen; it is null only before onCreate, which
     * the check in onDestroy allows for.
     */
    private SpeechRecognizer speech = null;
    private ImageButton imgBtnMic;
    private EditText etPincode;
    /**
     * Set each time listening starts, then stopped by onEndOfSpeech or onError.
     */
    private AnimationDrawable frame_Animation;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.cnlvantch_activity_voice_lock_screen);

        sharedPreferences = getSharedPreferences("voice_recognition_preference", Context.MODE_PRIVATE);
        speech = SpeechRecognizer.createSpeechRecognizer(this);
        // Results and errors reach this activity only through this listener, so it is set before
        // the mic button can call startListening.
        speech.setRecognitionListener(this);

        imgBtnMic = findViewById(R.id.btn_lock_mic);
        etPincode = findViewById(R.id.et_lock_pincode);
        // bg_image indexes the main screen's background table and defaults to 3; the settings test
        // shows that a stored 2 gives the bg2 drawable.
        findViewById(R.id.rl_lock_screen).setBackgroundResource(
                CNLVANTCH_MainActivity.backgroundImages[sharedPreferences.getInt("bg_image", 3)]);

        TextView tvDateTime = findViewById(R.id.tv_date_time);
        tvDateTime.setVisibility(sharedPreferences.getBoolean("voice_lock_date_time", true) ? View.VISIBLE : View.GONE);
        // select_font is an index into the settings' font list, which names system font families.
        String[] fontFamilies = getResources().getStringArray(R.array.font_families);
        // The stored value is a string, so it is parsed first. For example, select_font "2" picks
        // fontFamilies[2], which the settings test expects to be the monospace family.
        tvDateTime.setTypeface(Typeface.create(
                fontFamilies[Integer.parseInt(sharedPreferences.getString("select_font", "0"))], Typeface.NORMAL));
    }

    public void listenForVoicePassword(View v) {
        // The intent comes from CNLVANTCH_FirstVoiceActivity.buildRecognizerIntent, the same
        // builder used by the screen where the phrase is recorded.
        speech.startListening(CNLVANTCH_FirstVoiceActivity.buildRecognizerIntent(this));
        // The background is swapped to the animation drawable first and then read back, because
        // start must run on the drawable instance the view actually holds.
        imgBtnMic.setBackgroundResource(R.drawable.frm_animation);
        frame_Animation = (AnimationDrawable) imgBtnMic.getBackground();
        frame_Animation.start();
    }

    /**
     * An empty field counts as a wrong PINCODE. "1234" is the PINCODE while none is stored, as the
     * main screen's dialog shows.
     */
    public void unlockWithPincode(View v) {
        // The comparison is exact and case-sensitive, unlike the voice match.
        if (etPincode.getText().toString().equals(sharedPreferences.getString("alternative_password", "1234"))) {
            // The tests check that true plays the pass_accepted sound and false plays
            // invalid_pass.
            CNLVANTCH_MainActivity.playSound(true);
            finish();
        } else {
            CNLVANTCH_MainActivity.playSound(false);
            Toast.makeText(this, "Wrong PINCODE", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps a SpeechRecognizer error code to the toast text that onError shows; any code not
     * listed, such as 99 in the tests, gets the generic retry message.
     */
    public static String getErrorText(int errorCode) {
        switch (errorCode) {
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                return "Network timeout";
            case SpeechRecognizer.ERROR_NETWORK:
                return "Network error";
            case SpeechRecognizer.ERROR_AUDIO:
                return "Audio recording error";
            case SpeechRecognizer.ERROR_SERVER:
                return "Error from server";
            case SpeechRecognizer.ERROR_CLIENT:
                return "Client side error";
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                return "No speech input";
            case SpeechRecognizer.ERROR_NO_MATCH:
                return "No match";
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                return "RecognitionService busy";
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                return "Insufficient permissions";
            case SpeechRecognizer.ERROR_TOO_MANY_REQUESTS:
                return "Too many requests";
            case SpeechRecognizer.ERROR_SERVER_DISCONNECTED:
                return "Recognition service disconnected";
            case SpeechRecognizer.ERROR_LANGUAGE_NOT_SUPPORTED:
                return "Language not supported";
            case SpeechRecognizer.ERROR_LANGUAGE_UNAVAILABLE:
                return "Language unavailable";
            case SpeechRecognizer.ERROR_CANNOT_CHECK_SUPPORT:
                return "Cannot check language support";
            case SpeechRecognizer.ERROR_CANNOT_LISTEN_TO_DOWNLOAD_EVENTS:
                return "Cannot listen to download events";
            default:
                return "Didn't understand, please try again.";
        }
    }

    /**
     * Does not call super, which is what would otherwise finish the activity.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
        // Restores the plain mic image so the button looks idle again before results arrive.
        frame_Animation.stop();
        imgBtnMic.setBackgroundResource(R.drawable.mike1);
    }

    @Override
    public void onError(int errorCode) {
        // An error leaves the screen locked; only the toast and the reset mic image show it.
        Toast.makeText(this, getErrorText(errorCode), Toast.LENGTH_SHORT).show();
        frame_Animation.stop();
        imgBtnMic.setBackgroundResource(R.drawable.mike1);
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    /**
     * The top match unlocks when it equals the stored phrase, ignoring case. "hello" is the phrase
     * while none is stored, as in CNLVANTCH_FirstVoiceActivity.
     */
    @Override
    public void onResults(Bundle results) {
        ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // The size check keeps get(0) from failing on an empty list. For example, with "open
        // sesame" stored, hearing "Open Sesame" unlocks but "close sesame" does not.
        if (matches.size() > 0
                && matches.get(0).equalsIgnoreCase(sharedPreferences.getString("recorded_voice", "hello"))) {
            CNLVANTCH_MainActivity.playSound(true);
            finish();
        } else {
            CNLVANTCH_MainActivity.playSound(false);
            Toast.makeText(this, "Voice Password does not match", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    protected void onDestroy() {
        // destroy releases the recognizer's resources; onDestroy is the last callback, so this
        // runs once for each lock screen.
        super.onDestroy();
        if (speech != null) {
            speech.destroy();
        }
    }
}
