package com.torlevo.ispeed;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Lets the user set, in the default shared preferences, the flags that MainActivity.checkPrefs()
 * reads: the panels ticked by default and the warnings that are no longer shown.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
