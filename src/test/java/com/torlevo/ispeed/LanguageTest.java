/*
 * Runs the language flow end to end across three activities. With no saved language, MainActivity
 * starts LanguageActivity. Tapping a row there saves its code and finishes, and a MainActivity
 * built from the returned intent shows Spanish text.
 */
package com.torlevo.ispeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Picking a language. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest extends AppTestBase {

    @Test
    public void pickedLanguageAppliesToMainScreen() {
        // Removes the "en" that AppTestBase saves, which makes MainActivity send the user to the
        // picker.
        prefs().edit().remove("pref_language").commit();
        MainActivity first = startMain();
        Intent intent = shadowOf(first).getNextStartedActivity();
        assertEquals(LanguageActivity.class.getName(), intent.getComponent().getClassName());

        // Built from the intent MainActivity started, as the system would launch it.
        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class, intent).setup().get();
        ListView list = (ListView) shadowOf(language).getContentView();
        // Only two languages are offered. Row 1 is expected to map to "es".
        assertEquals(2, list.getCount());
        shadowOf(list).performItemClick(1);
        assertEquals("es", prefs().getString("pref_language", ""));
        assertTrue(language.isFinishing());

        Intent back = shadowOf(language).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // A new instance applies the saved code in onCreate, so its labels come out in Spanish.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        // Free storage text is set by the delayed refresh, hence the wait before checking its
        // prefix.
        idleFor(1100);
        assertEquals("Optimizar", main.btn_optimize.getText().toString());
        assertEquals("Reparar Wi-Fi", main.btn_FixWifi.getText().toString());
        assertTrue(main.txt_TotalMemory.getText().toString().startsWith("Almacenamiento libre: "));
    }
}
