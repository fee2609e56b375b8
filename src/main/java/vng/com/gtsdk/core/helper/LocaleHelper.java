/*
 * Persists the chosen language tag in default shared preferences and applies it to a Context's
 * resources. onAttach reads the saved tag, falling back to the device language or a given default,
 * and passes it to setLocale. setLocale saves it again, forwards it to the platform layer, and
 * then either builds a configured Context on API 24+ or rewrites the existing resources in place
 * below that. Both paths also call Locale.setDefault, changing the process-wide default locale.
 */
package vng.com.gtsdk.core.helper;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import vng.com.gtsdk.platform.IPlatform;

public class LocaleHelper
{
    private static final String SELECTED_LANGUAGE = "Locale.Helper.Selected.Language";

    public static Context onAttach(Context context)
    {
        // Locale.getDefault() may already reflect a language applied earlier by setLocale, because
        // both resource paths set it.
        String lang = getPersistedData(context, Locale.getDefault().getLanguage());
        return setLocale(context, lang);
    }

    public static Context onAttach(Context context, String defaultLanguage)
    {
        String lang = getPersistedData(context, defaultLanguage);
        return setLocale(context, lang);
    }

    //Get locale
    public static String getLanguage(Context context)
    {
        return getPersistedData(context, Locale.getDefault().getLanguage());
    }

    //Set locale
    public static Context setLocale(Context context, String language)
    {
        persist(context, language);
        // updating the language for devices on android nougat and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            return updateResources(context, language);
        }
        // for devices having lower version of android os
        return updateResourcesLegacy(context, language);
    }

    /**
     * Only saves the tag and hands it to Utils.updateLanguageContext; unlike setLocale, no Context
     * is returned.
     */
    public static void saveLanguage(Context context, String language)
    {
        persist(context, language);
        Utils.updateLanguageContext(context, language);
    }

    private static String getPersistedData(Context context, String defaultLanguage)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(SELECTED_LANGUAGE, defaultLanguage);
    }

    private static void persist(Context context, String language)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SELECTED_LANGUAGE, language);
        // apply writes to disk asynchronously but makes the value visible to later reads at once,
        // so getLanguage sees it immediately.
        editor.apply();

        // Every persist, including the one inside each onAttach, also pushes the tag to the
        // platform singleton.
        IPlatform.getInstance().setLocale(language);
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context updateResources(Context context, String language)
    {
        // Only the first two dash-separated parts are used: "pt-BR" gives language pt and country
        // BR, a three-part tag loses its third part, and an empty string gives a single part and
        // Locale("").
        List<String> split = new ArrayList<>(Arrays.asList(language.split("-")));
        Locale locale;
        if (split.size() == 1)
            locale = new Locale(language);
        else
            locale = new Locale(split.get(0), split.get(1));
        Locale.setDefault(locale);
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        Log.e("GTSDK_SIZE", configuration.fontScale + "");
        // Font scale is forced to 1.0 after the user's value is logged, so system font-size
        // settings do not enlarge text in this context.
        configuration.fontScale = 1.0f;
        // Layout direction follows the locale, so right-to-left languages get mirrored layouts.
        configuration.setLayoutDirection(locale);

        // The passed context keeps its old configuration, so callers must use the returned one.
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private static Context updateResourcesLegacy(Context context, String language)
    {
        List<String> split = new ArrayList<>(Arrays.asList(language.split("-")));
        Locale locale;
        if (split.size() == 1)
            locale = new Locale(language);
        else
            locale = new Locale(split.get(0), split.get(1));
        Locale.setDefault(locale);

        Resources resources = context.getResources();

        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        Log.e("GTSDK_SIZE", configuration.fontScale + "");
        configuration.fontScale = 1.0f;

        configuration.setLayoutDirection(locale);

        // Below API 24 the shared Resources are mutated in place and the same context is returned,
        // so everything using these resources sees the change.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return context;
    }
}
