/*
 * Shows the stored volume level in a text view and on a seek bar. Every bar change is written
 * straight back to the default shared preferences under "volumeLevel", so there is no save step.
 */
package com.belrevik.swansnobleslwp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Sets the "volumeLevel" preference (0 to 100, default 50) at which PreviewActivity plays sounds.
 */
public class SettingsActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity_layout);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final TextView volumeText = (TextView) findViewById(R.id.volumeText);
        SeekBar volumeSeekBar = (SeekBar) findViewById(R.id.volumeSeekBar);

        // Until the bar is first moved, no value is stored and 50 is read.
        int volumeLevel = prefs.getInt("volumeLevel", 50);
        volumeText.setText(getResources().getString(R.string.volumeLevel, volumeLevel));
        // The progress is set before the listener is attached, so loading the stored value does
        // not write it back or change the text twice.
        volumeSeekBar.setProgress(volumeLevel);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // apply() writes to disk later but updates the in-memory preferences at once, so
                // readers in this process see the value straight away; AppTest reads 80 right
                // after setProgress.
                prefs.edit().putInt("volumeLevel", progress).apply();
                volumeText.setText(getResources().getString(R.string.volumeLevel, progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
