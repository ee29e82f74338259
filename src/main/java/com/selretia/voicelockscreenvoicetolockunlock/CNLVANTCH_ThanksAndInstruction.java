/*
 * Shows the voice phrase just saved in voice_recognition_preference, then moves on to the PIN
 * screen. nextPassword opens CNLVANTCH_AlternatePassword and finishes this activity, so pressing
 * back there does not return here.
 */
package com.selretia.voicelockscreenvoicetolockunlock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class CNLVANTCH_ThanksAndInstruction extends Activity {

    Context context;
    SharedPreferences sp;
    private TextView tvShowPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cnlvantch_activity_thanks_new);
        context = this;
        sp = getSharedPreferences("voice_recognition_preference", MODE_PRIVATE);
        tvShowPass = findViewById(R.id.tv_yourpass_is);
        // recorded_voice defaults to an empty string, so when nothing is saved the text shows a
        // pair of empty quotes.
        tvShowPass.setText("Your Password is now : \n'" + sp.getString("recorded_voice", "") + "'");
    }

    public void nextPassword(View v) {
        startActivity(new Intent(CNLVANTCH_ThanksAndInstruction.this, CNLVANTCH_AlternatePassword.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
