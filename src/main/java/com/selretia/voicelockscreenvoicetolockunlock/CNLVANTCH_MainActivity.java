/*
 * Runs the home screen of the voice lock. It loads ads, asks for runtime and overlay permissions,
 * and wires buttons that open the voice, PIN and lock-setting screens. The toggle starts or stops
 * CNLVANTCH_ServiceForVoiceLock and stores that choice as service_started in the
 * voice_recognition_preference store. onBackPressed and onDestroy read that flag to start the
 * service again when this screen goes away. onCreate must run before onResume, because the toggle
 * listener and checkService use the views and preferences it sets up, and static fields let the
 * static playSound work without an instance.
 */
package com.selretia.voicelockscreenvoicetolockunlock;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selretia.services.CNLVANTCH_ServiceForVoiceLock;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class CNLVANTCH_MainActivity extends Activity {

    /**
     * Static copy of the preference store so the static playSound can read sound_flag; it stays
     * null until some onCreate has run, and playSound's catch covers that case.
     */
    public static SharedPreferences spVoiceLockScreenStatic;
    /**
     * Points to the most recently created instance; the toggle's password dialog is built on it.
     */
    public static Context homeContext;
    ImageView btnVoiceSetting, btnAlternatePassword, btnSetting, btnLikeUs;
    InterstitialAd mInterstitialAd;
    CNLVANTCH_ServiceForVoiceLock m_service;
    ToggleButton tglVoiceService;
    BroadcastReceiver mBroadcast;
    /**
     * Shared by every instance and replaced on each onCreate; playSound treats a stored sound ID
     * of 0 as no sound and skips it.
     */
    private static SoundPool soundPool;
    private static int passAcceptedSound, invalidPassSound;
    SharedPreferences spVoiceLockScreen;
    /**
     * hasPermissions checks these together, and if any single one is not granted, the whole list
     * is requested at once with request code 1.
     */
    String[] PERMISSIONS = {
            "android.permission.ACTION_MANAGE_OVERLAY_PERMISSION",
            "android.permission.SYSTEM_ALERT_WINDOW",
            "android.permission.RECORD_AUDIO",
            Manifest.permission.DISABLE_KEYGUARD,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_BOOT_COMPLETED
    };
    /**
     * Five background drawable IDs, indexed 0 to 4, readable from other classes through the static
     * field.
     */
    public static final Integer[] backgroundImages = new Integer[]{
            R.drawable.bg0,
            R.drawable.bg1,
            R.drawable.bg2,
            R.drawable.bg3,
            R.drawable.bg4,
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (getSharedPreferences("voice_recognition_preference", MODE_PRIVATE).getBoolean("service_started", false)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(getApplicationContext(), CNLVANTCH_ServiceForVoiceLock.class));
                sendBroadcast(new Intent(getApplicationContext(), CNLVANTCH_ServiceForVoiceLock.class));

            } else {
                startService(new Intent(getApplicationContext(), CNLVANTCH_ServiceForVoiceLock.class));
                sendBroadcast(new Intent(getApplicationContext(), CNLVANTCH_ServiceForVoiceLock.class));
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears homeContext only if no newer instance has replaced it, so a recreated activity
        // keeps its own reference.
        if (homeContext == this) {
            homeContext = null;
        }
        // Same restart as in onBackPressed, so a destroyed screen does not leave the service off
        // while the flag says it is on.
        if (getSharedPreferences("voice_recognition_preference", MODE_PRIVATE).getBoolean("service_started", false)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(getApplicationContext(), CNLVANTCH_ServiceForVoiceLock.class));
                sendBroadcast(new Intent(getApplicationContext(), CNLVANTCH_ServiceForVoiceLock.class));
            } else {
                startService(new Intent(getApplicationContext(), CNLVANTCH_ServiceForVoiceLock.class));
                sendBroadcast(new Intent(getApplicationContext(), CNLVANTCH_ServiceForVoiceLock.class));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.cnlvantch_activity_new_main);
        // The interstitial is requested here and shown later from the voice-setting click, only
        // once isLoaded reports true.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.full_ad_unit_id));
        AdRequest adRequestnew = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequestnew);
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        }
        // Overlay permission has to be granted from the system settings screen
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 0);
            }
        }
        // Must be set before the toggle listener can fire, since the first-activation dialog is
        // created on homeContext.
        homeContext = this;
        spVoiceLockScreen = getSharedPreferences("voice_recognition_preference", MODE_PRIVATE);
        spVoiceLockScreenStatic = getSharedPreferences("voice_recognition_preference", MODE_PRIVATE);
        initViews();
        // A recreated activity releases the pool the earlier one made.
        if (soundPool != null) {
            soundPool.release();
        }
        // With room for one stream, starting one sound stops the other if it is still playing.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        passAcceptedSound = soundPool.load(this, R.raw.pass_accepted, 0);
        invalidPassSound = soundPool.load(this, R.raw.invalid_pass, 0);

        btnVoiceSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CNLVANTCH_MainActivity.this, CNLVANTCH_FirstVoiceActivity.class);
                startActivity(i);
                // If the interstitial has not finished loading, the click only opens the voice
                // screen.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
        });

        btnAlternatePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CNLVANTCH_MainActivity.this, CNLVANTCH_AlternatePassword.class);
                startActivity(i);
            }
        });

        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CNLVANTCH_MainActivity.this, CNLVANTCH_LockSettings.class);
                startActivity(i);
            }
        });

        btnLikeUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link opened in the browser comes from the string resource temp.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.temp)));
                startActivity(browserIntent);
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();

        // The listener is attached before checkService runs, so setChecked there fires it whenever
        // the stored flag differs from the toggle's current state.
        tglVoiceService.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    tglVoiceService.setButtonDrawable(R.drawable.activate_lockscreen);
                    startService(new Intent(getApplicationContext(), CNLVANTCH_ServiceForVoiceLock.class));
                    // commit writes synchronously, so the flag is saved before onBackPressed or
                    // onDestroy can read it.
                    spVoiceLockScreen.edit().putBoolean("service_started", true).commit();

                    // The password summary dialog is shown only on the first activation
                    if (spVoiceLockScreen.getBoolean("pass_set_or_not", true)) {

                        final Dialog dialog = new Dialog(homeContext);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setContentView(R.layout.cnlvantch_pass_dialog);


                        TextView tvDone_pass = dialog.findViewById(R.id.tv_done_pass);
                        // Shows the saved voice phrase and PIN, falling back to HELLO and 1234
                        // when nothing has been stored.
                        tvDone_pass.setText("YOUR VOICE PASSWORD IS : \"" + spVoiceLockScreen.getString("recorded_voice", "HELLO") + "\"" + "\n\n YOUR PINCODE PASSWORD IS : \"" + spVoiceLockScreen.getString("alternative_password", "1234") + "\"" + "\n\n YOU CAN CHANGE YOUR VOICE PASSWORD & KEYPAD PASSWORD FROM `VOICE PASSWORD` & `PINCODE PASSWORD` OPTIONS !\n\nNOTE: THIS SMART VOICE LOCK SCREEN WORKS PERFECTLY WHILE YOU ARE CONNECTED TO INTERNET !");

                        ImageView ivDone = dialog.findViewById(R.id.btn_done_pass);
                        ivDone.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();

                        @SuppressWarnings("deprecation")
                        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                        // The dialog is sized after show; for example, a 1080 by 1920 display
                        // gives 1080*6/7 = 925 wide (integer division drops .7) and 1920/1.5 =
                        // 1280 high.
                        dialog.getWindow().setLayout(display.getWidth() * 6 / 7, ((int) (display.getHeight() / 1.5)));

                        spVoiceLockScreen.edit().putBoolean("pass_set_or_not", false).commit();
                    }
                } else {
                    // Turning the toggle off stops the service and clears the flag, so back and
                    // destroy will not start it again.
                    tglVoiceService.setButtonDrawable(R.drawable.deactivate_lockscreen);
                    stopService(new Intent(getApplicationContext(), CNLVANTCH_ServiceForVoiceLock.class));
                    spVoiceLockScreen.edit().putBoolean("service_started", false).commit();
                }
            }
        });
        checkService();
    }

    /**
     * Makes the toggle's image and checked state match the stored flag; when it changes the
     * checked state, the listener starts or stops the service and writes the same flag back.
     */
    private void checkService() {
        if (spVoiceLockScreen.getBoolean("service_started", false)) {
            tglVoiceService.setButtonDrawable(R.drawable.activate_lockscreen);
            tglVoiceService.setChecked(true);
        } else {
            tglVoiceService.setButtonDrawable(R.drawable.deactivate_lockscreen);
            tglVoiceService.setChecked(false);
        }
    }


    /**
     * Must run after setContentView; btnSetting is bound to the btn_visit_us view and opens
     * CNLVANTCH_LockSettings.
     */
    private void initViews() {
        tglVoiceService = findViewById(R.id.voice_lock_service);
        btnVoiceSetting = findViewById(R.id.btn_voice_setting);
        btnAlternatePassword = findViewById(R.id.btn_alternate_password);
        btnSetting = findViewById(R.id.btn_visit_us);
        btnLikeUs = findViewById(R.id.btn_like_us);
    }


    /**
     * Plays the accept sound for true and the reject sound for false, once, at full volume and
     * normal rate, and returns early when sound_flag is false (it defaults to true). If no
     * onCreate has run yet, the null static fields throw a NullPointerException, which is caught
     * and printed.
     */
    public static void playSound(boolean succ_fail) {
        try {
            if (!spVoiceLockScreenStatic.getBoolean("sound_flag", true))
                return;
            if (succ_fail) {
                if (passAcceptedSound != 0)
                    soundPool.play(passAcceptedSound, 1, 1, 0, 0, 1);
            } else {
                if (invalidPassSound != 0)
                    soundPool.play(invalidPassSound, 1, 1, 0, 0, 1);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns false at the first permission that is not granted. It returns true for an empty
     * list, a null context or list, or Android versions below KitKat, since nothing is checked in
     * those cases.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
}
