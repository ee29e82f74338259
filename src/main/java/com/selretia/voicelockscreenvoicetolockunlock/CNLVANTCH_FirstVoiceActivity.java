/*
 * Records a voice password through SpeechRecognizer and stores the recognized text as
 * "recorded_voice" in the "voice_recognition_preference" file. Tapping the mic starts listening,
 * and onResults puts the top match into tv_voice_text. saveAndNext then advances a small state
 * machine held in voiceConfrmPassFlag and voicePassFlag: check the old phrase, take a new phrase,
 * then confirm it. When the confirmation matches, the phrase is saved. The activity then opens the
 * thanks screen or shows a dialog, depending on "alternative_password_stored".
 */
package com.selretia.voicelockscreenvoicetolockunlock;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class CNLVANTCH_FirstVoiceActivity extends Activity implements RecognitionListener {

    private SpeechRecognizer speech = null;
    private Intent recognizerIntent;
    private ImageButton btnSave, imgBtnRecording;
    private TextView tv_voice_text;
    private TextView tv_voicepass_instruction;

    private Animation animBounce, animShake;
    /**
     * voiceConfrmPassFlag is true once the old phrase has been checked or no check is required;
     * voicePassFlag is true once the first recording of the new phrase has been taken.
     */
    private boolean voicePassFlag, voiceConfrmPassFlag;
    /**
     * text holds the latest recognized phrase; voicePassString holds the first recording of the
     * new phrase until the confirmation is compared with it.
     */
    private String text = "", voicePassString = "";

    private RelativeLayout rlFirstVoice;

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    private AnimationDrawable frame_Animation;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @SuppressLint("CommitPrefEdits")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.cnlvantch_activity_first_voice);

        sharedPreferences = getSharedPreferences("voice_recognition_preference", Context.MODE_PRIVATE);

        editor = sharedPreferences.edit();

        speech = SpeechRecognizer.createSpeechRecognizer(this);

        speech.setRecognitionListener(this);
        recognizerIntent = buildRecognizerIntent(this);

        intitVars();
        // bg_image is written by the settings screen from the chosen background's index, and the
        // default is 3; the value must be a valid index into backgroundImages.
        rlFirstVoice.setBackgroundResource(CNLVANTCH_MainActivity.backgroundImages[sharedPreferences.getInt("bg_image", 3)]);
        voicePassFlag = false;
        voiceConfrmPassFlag = false;

        checkIfFirst();

        // An absent key counts as true here, and saveAndNext writes false once a phrase is saved,
        // so only the first setup skips checking the old phrase.
        if (sharedPreferences.getBoolean("recorded_voice_stored", true)) {
            voiceConfrmPassFlag = true;
            tv_voicepass_instruction.setText("Tap on MIC\nto record Voice Password");
        }


        animBounce = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_bounc);
    }

    /**
     * The recognizer intent of this screen and of the lock screen.
     */
    static Intent buildRecognizerIntent(Context context) {
        Intent recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // EXTRA_MAX_RESULTS of 1 asks for a single candidate, which onResults reads as
        // matches.get(0).
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "en");
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context
                .getPackageName());
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        return recognizerIntent;
    }

    private void intitVars() {
        rlFirstVoice = findViewById(R.id.rl_First_voie);

        tv_voice_text = findViewById(R.id.tv_showing_recorded_voice_text);
        tv_voicepass_instruction = findViewById(R.id.tv_voicepass_instruction);

        imgBtnRecording = findViewById(R.id.btn_first_record_voice);

        btnSave = findViewById(R.id.btn_save_voice_and_next);
    }

    private void checkIfFirst() {

        // The save button stays visible unless "password_not_set" was explicitly stored as false.
        if (!sharedPreferences.getBoolean("password_not_set", true))
            btnSave.setVisibility(View.GONE);
    }

    public void recordFirstVoice(View v) {

        try {
            PackageManager pm = getApplicationContext().getPackageManager();
            // Listening starts only if some activity handles ACTION_RECOGNIZE_SPEECH; with none,
            // the tap does nothing visible.
            List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
                    RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);

            if (activities.size() != 0) {

                speech.startListening(recognizerIntent);

                imgBtnRecording.setBackgroundResource(R.drawable.frm_animation);
                // The mic's background becomes a frame animation that plays until onEndOfSpeech or
                // onError restores the plain mic image.
                frame_Animation = (AnimationDrawable) imgBtnRecording.getBackground();
                frame_Animation.start();

                Toast.makeText(this, "Please speak something to Record..", Toast.LENGTH_SHORT).show();


            }
        } catch (Exception e) {
            // Failures are only printed to the log; the user sees no message.
            e.printStackTrace();
        }

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

    }

    public void saveAndNext(View v) {

        // For a new user, saying "open door" stores it in voicePassString. Saying "Open Door" next
        // matches it ignoring case, and the second recording, "Open Door", is the text saved.
        if (tv_voice_text.getText().toString().length() > 0) {
            if (voiceConfrmPassFlag) {
                if (!voicePassFlag) {
                    imgBtnRecording.clearAnimation();
                    voicePassString = tv_voice_text.getText().toString();
                    tv_voice_text.setText("");
                    voicePassFlag = true;
                    tv_voicepass_instruction.setText("Now speak again to confirm your Voice Password.");
                    btnSave.setBackgroundResource(R.drawable.save_button);
                } else {
                    if (voicePassString.equalsIgnoreCase(tv_voice_text.getText().toString())) {
                        // The stored text is the confirmation recording, and later checks compare
                        // against it with equalsIgnoreCase.
                        editor.putString("recorded_voice", tv_voice_text.getText().toString());
                        editor.putBoolean("recorded_voice_stored", false);
                        // commit writes the file synchronously, so the phrase and the flag are
                        // persisted before this activity finishes below.
                        editor.commit();
                        tv_voice_text.setText("");

                        if (sharedPreferences.getBoolean("alternative_password_stored", true)) {
                            Intent intent = new Intent(this, CNLVANTCH_ThanksAndInstruction.class);
                            startActivity(intent);
                            finish();
                        } else {
                            // The dialog is built on CNLVANTCH_MainActivity.homeContext rather
                            // than this activity, which is finished right after showing it.
                            final Dialog dialog = new Dialog(CNLVANTCH_MainActivity.homeContext);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setContentView(R.layout.cnlvantch_pass_dialog);
                            TextView tv = dialog.findViewById(R.id.tv_done_pass);
                            // Appends the last recognized phrase in quotes under the layout's own
                            // text.
                            tv.setText(tv.getText() + "\n" + "\"" + text + "\"");

                            ImageView btnDonePass = dialog.findViewById(R.id.btn_done_pass);
                            btnDonePass.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();

                            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                            Display display = wm.getDefaultDisplay();
                            // The size is set after show, with integer division; a 1080 x 1920
                            // display gives 6480 / 7 = 925 by 960 pixels.
                            dialog.getWindow().setLayout((6 * display.getWidth()) / 7, display.getHeight() / 2);


                            finish();
                        }

                    } else {
                        tv_voicepass_instruction.setText("Voice-password does not match.");
                        animShake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
                        tv_voicepass_instruction.setAnimation(animShake);

                        CNLVANTCH_MainActivity.playSound(false);
                    }

                }
            } else {
                // The phrase must equal the stored "recorded_voice", ignoring case; if that key is
                // missing, "hello" is the expected phrase.
                if (sharedPreferences.getString("recorded_voice", "hello").equalsIgnoreCase(
                        tv_voice_text.getText().toString())) {
                    voiceConfrmPassFlag = true;
                    tv_voice_text.setText("");
                    tv_voicepass_instruction.setText("Create new Voice Password now.");

                    // Passing the check unlocks the create-and-confirm path, because
                    // voiceConfrmPassFlag is now true and voicePassFlag is still false.
                    imgBtnRecording.setAnimation(animBounce);

                    CNLVANTCH_MainActivity.playSound(true);
                } else {
                    Toast.makeText(this, "Voice Password does not match",
                            Toast.LENGTH_SHORT).show();
                    CNLVANTCH_MainActivity.playSound(false);
                }

            }

        } else {
            Toast.makeText(this, "Please speak something First to Record",
                    Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
        // recordFirstVoice is the only caller of startListening and sets frame_Animation first, so
        // the animation exists when this callback arrives.
        frame_Animation.stop();
        imgBtnRecording.setBackgroundResource(R.drawable.mike1);
    }

    @Override
    public void onError(int errorCode) {
        // The error-code-to-message mapping is shared with the lock screen activity.
        String errorMessage = CNLVANTCH_VoiceLockScreen.getErrorText(errorCode);
        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();

        frame_Animation.stop();
        imgBtnRecording.setBackgroundResource(R.drawable.mike1);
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

    @Override
    public void onResults(Bundle results) {
        ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // An empty result list leaves text at its previous value, so the last phrase is shown
        // again.
        if (matches.size() > 0)
            text = matches.get(0);
        tv_voice_text.setText(text);
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (speech != null) {
            // Releases the recognizer created in onCreate, so no further listener callbacks reach
            // this finished activity.
            speech.destroy();
        }

    }

}
