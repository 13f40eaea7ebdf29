/*
 * Builds a padded, scrollable TextView in code after applying the saved language. Subclasses such
 * as HelpActivity change only textId() to show other text in the same frame.
 */
package com.torlevo.ispeed;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows the tips text, in the language picked in LanguageActivity.
 */
public class TipsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setText, because the string is looked up with the current
        // configuration. An unset preference gives the empty default, which leaves the resources
        // unchanged.
        LanguageHelper.setAppLocale(PreferenceManager.getDefaultSharedPreferences(this).getString("pref_language", ""), this);

        TextView text = new TextView(this);
        // 16 dp converted to pixels; for example, a density of 2.0 gives 32 px on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText(textId());
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }

    /**
     * The hook that subclasses override to pick the string resource shown.
     */
    protected int textId() {
        return R.string.txt_tips;
    }
}
