/*
 * Locale helpers: a fixed list of country-less locales, a 24-hour-clock test from the long time
 * pattern, and parsing and printing of locale strings split on underscores.
 */
package elrevo.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import org.apache.commons.lang3.StringUtils;

public final class LocaleUtil {
    public static final List<Locale> availableLocales;

    static {
        final List<Locale> languages = new ArrayList<Locale>();

        for (final Locale lo : Locale.getAvailableLocales()) {
            // An underscore that is absent or first keeps the locale, so "en" and "_US" stay and
            // "en_US" is dropped.
            if (lo.toString().indexOf('_') <= 0) {
                languages.add(lo);
            }
        }

        availableLocales = Collections.unmodifiableList(languages);
    }

    public static boolean is24HourFormat(Locale lo) {

        final DateFormat df = DateFormat.getTimeInstance(DateFormat.LONG, lo);

        if (df instanceof SimpleDateFormat) {
            final SimpleDateFormat sdf = (SimpleDateFormat) df;

            // Only the 'H' pattern letter counts as a 24-hour clock.
            return sdf.toPattern().indexOf('H') >= 0;
        }

        // Formats without a readable pattern are assumed to be 24-hour.
        return true;
    }

    public static Locale toLocale(String text) {
        if (StringUtils.isBlank(text)) {
            return null;
        }

        final String[] values = text.trim().split("_");

        switch (values.length) {
        // split drops trailing empty parts, so "_" yields zero parts and "en_" yields one.
        case 0:
            return null;
        case 1:
            return new Locale(values[0]);
        case 2:
            return new Locale(values[0], values[1]);
        case 3:
            return new Locale(values[0], values[1], values[2]);
        // Four or more parts, as in "a_b_c_d", are rejected.
        default:
            throw new IllegalArgumentException(text);
        }
    }

    public static String localeToString(Locale lo) {
        return lo != null ? lo.toString() : null;
    }

    private LocaleUtil() {
    }

}
