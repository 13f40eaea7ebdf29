/*
 * A screen built in code with no layout file: one ListView filled from the language_names array,
 * where a tapped row's position indexes the parallel language_codes array. The two arrays must
 * therefore keep the same length and order, or a tap saves the wrong code or reads past the end.
 */
package com.torlevo.ispeed;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the languages the app has strings for. The picked one's code is stored in pref_language,
 * and MainActivity is started afresh so that its onCreate applies it.
 */
public class LanguageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Declared final so the anonymous listener can read it; for example, a tap on row 1 picks
        // codes[1], which LanguageTest expects to be "es".
        final String[] codes = getResources().getStringArray(R.array.language_codes);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.language_names)));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PreferenceManager.getDefaultSharedPreferences(LanguageActivity.this).edit()
                        .putString("pref_language", codes[position]).commit();
                Intent intent = new Intent(LanguageActivity.this, MainActivity.class);
                // With the default launch mode, CLEAR_TOP finishes any MainActivity already in the
                // task and creates a new one, so its onCreate runs again with the new language.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // Without this, Back would return to the picker.
                finish();
            }
        });
        setContentView(list);
    }
}
