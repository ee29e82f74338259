/*
 * Shows a settings screen that hosts a PreferenceFragment bound to the
 * "voice_recognition_preference" file, with a banner ad and an interstitial ad loaded in onCreate.
 * The interstitial is shown on back press only if it has finished loading. The fragment inflates
 * prefs.xml and sets its checkboxes and lists from the stored values. While it is resumed, it
 * reacts to changes: a background choice is copied into the int "bg_image", and turning the lock
 * on sends a "finish_activity" broadcast.
 */
package com.selretia.voicelockscreenvoicetolockunlock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

@SuppressLint("Registered")
public class CNLVANTCH_LockSettings extends Activity {

    InterstitialAd mInterstitialAd;
    ImageView btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cnlvantch_activity_settings);

        mInterstitialAd = new InterstitialAd(this);
        // The interstitial starts loading now, and onBackPressed shows it only if isLoaded is true
        // by then.
        mInterstitialAd.setAdUnitId(getString(R.string.full_ad_unit_id));
        AdRequest adRequestBig =
                new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequestBig);

        final AdView adView = findViewById(R.id.adView);
        AdRequest adRequestSmall =
                new AdRequest.Builder().build();
        adView.loadAd(adRequestSmall);

        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The fragment goes into the preference_root container under the tag "stng".
            fragmentTransaction.add(R.id.preference_root, new Setting_Fragment(), "stng");
            fragmentTransaction.commit();
        }

        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public static class Setting_Fragment extends PreferenceFragment implements
            SharedPreferences.OnSharedPreferenceChangeListener {

        ListPreference lp_fonts, lp_bg;
        /**
         * Each field is looked up by the key that is also its key in the preferences file.
         */
        CheckBoxPreference cbp_sound, cbp_datetime, cbp_enable_lock;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.prefs);
            // After this call, the manager's getSharedPreferences and the preferences' own writes
            // use the same file the lock activities read.
            getPreferenceManager().setSharedPreferencesName("voice_recognition_preference");

            // The initial checkbox and list values are read from that same file, so each choice stays.
            SharedPreferences shprf = getPreferenceManager().getSharedPreferences();

            lp_fonts = (ListPreference) findPreference("select_font");
            lp_bg = (ListPreference) findPreference("select_background");
            cbp_sound = (CheckBoxPreference) findPreference("sound_flag");
            cbp_datetime = (CheckBoxPreference) findPreference("voice_lock_date_time");
            cbp_enable_lock = (CheckBoxPreference) findPreference("enable_lock");

            cbp_sound.setChecked(shprf.getBoolean("sound_flag", true));
            cbp_enable_lock.setChecked(shprf.getBoolean("enable_lock", true));
            cbp_datetime.setChecked(shprf.getBoolean("voice_lock_date_time", true));

            // Stored list values are digit strings used as indexes; for example, "2" selects entry
            // index 2, and the default "0" selects the first entry. The value must parse and lie
            // within the list's range.
            int index = Integer.parseInt(shprf.getString("select_font", "0"));
            lp_fonts.setValueIndex(index);

            int number = Integer.parseInt(shprf.getString("select_background", "0"));
            lp_bg.setValueIndex(number);
        }

        @Override
        public void onResume() {
            // Registering in onResume and unregistering in onPause keeps the listener active only
            // while the fragment is in the foreground.
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

            super.onResume();
        }

        @Override
        public void onPause() {
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

            super.onPause();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

            if (key.equalsIgnoreCase("select_background")) {
                // Choosing the background stored as "2" writes bg_image 2. That write fires this
                // listener again with key "bg_image", which matches no branch, so the update stops
                // there.
                sharedPreferences.edit().putInt("bg_image", Integer.parseInt(sharedPreferences.getString(key, "0"))).commit();
            } else if (key.equalsIgnoreCase("enable_lock")) {
                // The broadcast is sent only when the lock is turned on; turning it off does
                // nothing here.
                if (sharedPreferences.getBoolean(key, true))
                    getActivity().sendBroadcast(new Intent("finish_activity"));
            } else if (key.equalsIgnoreCase("voice_lock_date_time")) {
            } else if (key.equalsIgnoreCase("sound_flag")) {
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // super.onBackPressed has already started finishing this activity, so the ad opens over
        // whatever screen comes next.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
}
