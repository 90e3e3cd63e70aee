/*
 * Stores a chosen language tag in shared preferences and builds a Context whose resources use the
 * matching Locale. wrapWithSavedLanguage reads the stored tag, and setLanguage stores a new one;
 * both then go through createLocaleContext. That method also sets the JVM-wide default Locale. The
 * tag "auto" means the system locale. Other tags are "language" or "language-COUNTRY", with a few
 * Chinese spellings mapped to fixed locales.
 */
package com.obralix.videodownloader.ui.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.utility.SharedPreference;

import java.util.Locale;

public class LanguageHelper {
    /**
     * Preference key shared by the reader and the writer below; both must use the same key for the
     * stored tag to round-trip.
     */
    public static String LANGUAGE_KEY = "com.obralix.videodownloader.proLANGUAGE_SELECTED";

    /**
     * On API 17 and later the given context is left unchanged, so callers must use the returned
     * context for the locale to take effect.
     */
    public static Context wrapWithSavedLanguage(Context context) {
        String language = getSavedLanguage(context);
        return createLocaleContext(context, language);
    }

    public static Context setLanguage(Context context, String language) {
        saveLanguage(context, language);
        return createLocaleContext(context, language);
    }

    /**
     * Because createLocaleContext also sets the default Locale, this fallback reflects the last
     * language applied in the process when nothing is stored yet.
     */
    public static String getSavedLanguage(Context context) {
        // Defaults to the current locale as "language" or "language-COUNTRY"
        return SharedPreference.getString(context, LANGUAGE_KEY, Locale.getDefault().getLanguage()
                + (TextUtils.isEmpty(Locale.getDefault().getCountry()) ? "" : "-" + Locale.getDefault().getCountry()));
    }

    @SuppressLint("ApplySharedPref")
    private static void saveLanguage(Context context, String language) {
        SharedPreference.setString(context, LANGUAGE_KEY, language);
    }

    private static Context createLocaleContext(Context context, String language) {
        Locale locale;
        // "auto" reads the system configuration rather than Locale.getDefault(), which an earlier
        // call may have overwritten.
        if (language.equals("auto")) {
            locale = Resources.getSystem().getConfiguration().locale;
        } else {
            // Resource-qualifier spellings are matched before splitting; otherwise "zh-rCN" would
            // split into country "rCN".
            if (language.equals("zh-rCN") || language.equals("zh")) {
                locale = Locale.SIMPLIFIED_CHINESE;
            } else if (language.equals("zh-rTW")) {
                locale = Locale.TRADITIONAL_CHINESE;
            } else {
                // For example, "pt-BR" becomes Locale("pt", "BR") and "fr" becomes Locale("fr");
                // any part after the second is ignored.
                String[] data = language.split("-");
                if (data.length > 1) {
                    locale = new Locale(data[0], data[1]);
                } else {
                    locale = new Locale(data[0]);
                }
            }
        }
        // Process-wide side effect: later Locale.getDefault() calls, such as the language label in
        // SettingActivity, see this locale.
        Locale.setDefault(locale);
        Resources res = context.getResources();
        // Copied so the live resources configuration is not mutated on the API 17+ path.
        Configuration config = new Configuration(res.getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
            context = context.createConfigurationContext(config);
        } else {
            // Before API 17 the given context's own resources are updated in place, and that same
            // context is returned.
            config.locale = locale;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return context;
    }
}
