package com.belvinor.pinshiftmanager.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The app's language. The choice ("en" or "zh-rHK") is kept with Utils.saveSharedSetting, outside
 * the default preferences, so it survives restarts and logout (removeAllPrefs).
 */
public class LocaleManager {
    private static final String LANGUAGE_KEY = "language_key";
    public static final String LANGUAGE_ENGLISH = "en";
    public static final String LANGUAGE_CHINESE = "zh-rHK";

    public static final Map<String, String> language_keys = new HashMap<>();
    static {
        language_keys.put("chinese", LANGUAGE_CHINESE);
        language_keys.put("english", LANGUAGE_ENGLISH);
    }

    public static Context setLocale(Context context) {
        return updateResources(context, getLanguagePref(context));
    }

    public static Context setNewLocale(Context context, String language) {
        Utils.saveSharedSetting(context, LANGUAGE_KEY, language);
        return updateResources(context, language);
    }

    public static String getLanguagePref(Context context) {
        return Utils.readSharedSetting(context, LANGUAGE_KEY, LANGUAGE_ENGLISH);
    }

    public static Locale getLocale(Resources resources) {
        return resources.getConfiguration().getLocales().get(0);
    }

    /**
     * The string in the default (English) resources, whatever the app's language: used where a
     * string is also a key sent to the server.
     */
    public static String getDefaultString(Context context, int id) {
        return updateResources(context, LANGUAGE_ENGLISH).getString(id);
    }

    private static Context updateResources(Context context, String language) {
        // Locale.US for English: Utils.localizedStringEng_Zh shows English only for exactly Locale.US.
        Locale locale = LANGUAGE_CHINESE.equals(language) ? new Locale("zh", "HK") : Locale.US;
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }
}
