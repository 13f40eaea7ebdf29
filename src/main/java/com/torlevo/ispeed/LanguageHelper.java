package com.torlevo.ispeed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the language the user picked in LanguageActivity to a context's resources.
 */
public class LanguageHelper {

    /**
     * An empty code leaves the resources as they are.
     */
    public static void setAppLocale(String languageCode, Context context) {
        if (languageCode == null || languageCode.isEmpty()) {
            return;
        }
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(new Locale(languageCode));
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
