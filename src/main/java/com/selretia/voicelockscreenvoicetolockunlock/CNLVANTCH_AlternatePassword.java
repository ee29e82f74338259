/*
 * Lets the user choose the PINCODE that the lock screen accepts besides the voice password.
 * onCreate binds the two text fields and opens the shared preference file. savePincode, called
 * from the layout's button, checks the pair and writes it in one commit before the screen closes.
 */
package com.selretia.voicelockscreenvoicetolockunlock;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Sets the PINCODE password, the lock screen's other way to unlock. It is typed twice; two equal,
 * non-empty entries are stored and the screen closes.
 */
public class CNLVANTCH_AlternatePassword extends Activity {

    SharedPreferences sp;
    private EditText etPincode, etConfirmPincode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.cnlvantch_activity_alternate_password);
        sp = getSharedPreferences("voice_recognition_preference", MODE_PRIVATE);
        etPincode = findViewById(R.id.et_pincode);
        etConfirmPincode = findViewById(R.id.et_confirm_pincode);
    }

    /**
     * alternative_password_stored false means a PINCODE is stored, as recorded_voice_stored does
     * for the voice password.
     */
    public void savePincode(View v) {
        String pincode = etPincode.getText().toString();
        // Only the first field is checked for emptiness; an empty confirmation with a non-empty
        // PINCODE falls through to the mismatch branch.
        if (pincode.length() == 0) {
            Toast.makeText(this, "Please enter a PINCODE", Toast.LENGTH_SHORT).show();
        } else if (!pincode.equals(etConfirmPincode.getText().toString())) {
            Toast.makeText(this, "PINCODE does not match", Toast.LENGTH_SHORT).show();
        } else {
            // commit writes synchronously before finish runs, so the lock screen and the main
            // screen read the new PINCODE as soon as this screen closes.
            sp.edit().putString("alternative_password", pincode).putBoolean("alternative_password_stored", false).commit();
            Toast.makeText(this, "PINCODE Password saved", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
