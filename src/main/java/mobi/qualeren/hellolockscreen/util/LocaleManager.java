/*
 * Resolves the Locale used for app text from the "language" preference, which is an index into the
 * entriesListLanguage array of language or language-country tags split on "-". init must run
 * before getInstance is used, because getInstance returns null until then. Index 0 matches the
 * system locale against entries 1 onward. The resolved tag and index are kept in the instance and
 * reused by later calls.
 */
package mobi.qualeren.hellolockscreen.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

import mobi.qualeren.hellolockscreen.HelloLockscreenApplication;
import mobi.qualeren.hilocker.R;
import mobi.qualeren.prefs.StringPrefs;

public final class LocaleManager {
    /**
     * Set once by init, and null before that.
     */
    private static LocaleManager instance;
    private Context context;
    private String languageTag;
    private int languageIndex;

    private LocaleManager(final Context context) {
        this.context = context;
    }

    public static LocaleManager getInstance() {
        return LocaleManager.instance;
    }

    /**
     * Only the first context is kept, and later calls do nothing.
     */
    public static void init(final Context context) {
        if (LocaleManager.instance == null) {
            LocaleManager.instance = new LocaleManager(context);
        }
    }

    /**
     * "pt-BR" gives language pt and country BR, while a tag with no "-" gives just a language.
     * With "zh-Hant-TW", only the first two parts, zh and Hant, are used.
     */
    private static Locale parseLocale(final String tag) {
        String[] split;
        if (tag.contains("-")) {
            split = tag.split("-");
        }
        else {
            split = null;
        }
        Locale locale;
        if (split == null) {
            locale = new Locale(tag);
        }
        else {
            locale = new Locale(split[0], split[1]);
        }
        return locale;
    }

    /**
     * Holds the last tag resolved by getLocale, and is null before getLocale's first call.
     */
    public final String getLanguageTag() {
        return this.languageTag;
    }

    public final Locale getLocale() {
        // The preference must be a numeric string within the array's bounds, and it defaults to
        // "0".
        final int index = Integer.parseInt(StringPrefs.getString(this.context, "language", "0"));
        final String[] entries = this.context.getResources().getStringArray(R.array.entriesListLanguage);
        String tag;
        // Index 0 means "follow the system language": pick the first matching entry, else entry 1.
        if (index == 0) {
            final String language = HelloLockscreenApplication.locale.getLanguage();
            String iso3Country;
            try {
                // getISO3Country throws when the country has no three-letter code, and that case
                // is treated as having no country.
                iso3Country = HelloLockscreenApplication.locale.getISO3Country();
            }
            catch (Exception ex) {
                iso3Country = null;
            }
            // languageTag keeps whatever the last call resolved. Index 0 reuses it only when that
            // call matched the system language too; after an explicit choice it matches again.
            if (TextUtils.isEmpty(this.languageTag) || this.languageIndex != 0) {
                final String[] candidates = this.context.getResources().getStringArray(R.array.entriesListLanguage);
                int i = 1;
                boolean matched = false;
                tag = null;
                while (i < candidates.length) {
                    tag = candidates[i];
                    final Locale locale = parseLocale(tag);
                    final String entryLanguage = locale.getLanguage();
                    String entryCountry;
                    try {
                        entryCountry = locale.getISO3Country();
                    }
                    catch (Exception ex2) {
                        entryCountry = null;
                    }
                    boolean matches;
                    // An entry matches when its language equals the system's and it either has no
                    // country or has the same ISO3 country. For example, system en_US matches "en"
                    // or "en-US" but not "en-GB".
                    if (entryLanguage.equals(language)) {
                        if (TextUtils.isEmpty(entryCountry)) {
                            matches = true;
                        }
                        else if (entryCountry.equals(iso3Country)) {
                            matches = true;
                        }
                        else {
                            matches = false;
                        }
                    }
                    else {
                        // matched is still false here, because the loop breaks as soon as it turns
                        // true, so an entry in a different language never matches.
                        matches = matched;
                    }
                    matched = matches;
                    if (matched) {
                        break;
                    }
                    ++i;
                }
                if (!matched) {
                    // Entry 1 is used when no entry matches the system locale.
                    tag = entries[1];
                }
            }
            else {
                tag = this.languageTag;
            }
        }
        else {
            tag = entries[index];
        }
        String languageTag;
        // An empty resolved tag falls back to "en".
        if (TextUtils.isEmpty(tag)) {
            languageTag = "en";
        }
        else {
            languageTag = tag;
        }
        // These are kept so that a repeated index-0 call can skip the scan.
        this.languageTag = languageTag;
        this.languageIndex = index;
        return parseLocale(languageTag);
    }
}
