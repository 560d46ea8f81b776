/*
 * Builds a context whose resources use the language saved in the MyLanguage preferences, or the
 * current default locale when none is saved. wrapContext chains the other two methods: it builds a
 * configuration for the saved locale, sets that locale as the JVM default, and applies the
 * configuration to both a new configuration context and the application resources.
 */
package rpd.rapidcleaner.app.locale;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import rpd.rapidcleaner.app.activities.MainActivity;

public class LocaleHelper {

    /*****
     * (i) Wrap the context with a new configuration that contains the saved locale...
     */
    public static ContextWrapper wrapContext(Context context) {
        // Always works from the application context, so the passed context only serves to reach
        // it.
        context = context.getApplicationContext();
        Resources res = context.getResources();
        Configuration configuration = createLocaleConfiguration(context);
        Locale.setDefault(getSavedLocale(context));

        context = context.createConfigurationContext(configuration);
        res.updateConfiguration(configuration, res.getDisplayMetrics());
        return new ContextWrapper(context);
    }

    /*****
     * (i) Get locale from saved shared preferences...
     */
    private static Locale getSavedLocale(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("MyLanguage", Context.MODE_PRIVATE);

        // The saved value goes through MainActivity.toLocaleCode, and only a language is set, with
        // no region.
        String country = prefs.getString("country", null);
        if (country == null) {
            return Locale.getDefault();
        }
        String languageCode = MainActivity.toLocaleCode(country);
        return new Locale(languageCode);
    }

    /*****
     * (i) Create a new configuration containing a new locale...
     */
    public static Configuration createLocaleConfiguration(Context context) {
        Locale locale = getSavedLocale(context);

        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        configuration.locale = locale;
        // Layout direction follows the locale, so right-to-left languages mirror the layout.
        configuration.setLayoutDirection(locale); // For LTR/RTL languages

        return configuration;
    }
}
