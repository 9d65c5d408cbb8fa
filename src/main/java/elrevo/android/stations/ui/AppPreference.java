/*
 * Typed access to app settings, stored under each constant's name in the default
 * SharedPreferences. The runtime type of a constant's default chooses the getter in get and the
 * putter in set, so values must be written with a compatible type; Locale values are stored as
 * strings through LocaleUtil. setPreference maps an outside name onto a constant, and setting null
 * removes the key so that get returns the default again.
 */
package elrevo.android.stations.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import elrevo.android.stations.model.DatabaseStationStore;
import elrevo.logging.Logger;
import elrevo.util.LocaleUtil;

import java.util.Locale;

/**
 * Preferences keyed by constant name in the default shared preferences. The type of each default
 * decides how the value is stored and read.
 */
public enum AppPreference {
    alarm(30),
    snooze(5),
    /**
     * This default is read from DatabaseStationStore when the enum is initialised.
     */
    expiration(DatabaseStationStore.getExpiration()),
    keep(7),
    slide(750),
    locale(LocaleUtil.toLocale("ro")),
    version(0),
    rate_days(0),
    rate_skip(0),
    like_days(0),
    like_skip(0),
    /**
     * A long default, so last_eol is stored with putLong and read with getLong.
     */
    last_eol(0L),
    wifi_only(false),
    batt_level(30),
    charge_only(false),
    batt_level_charge(15),
    theme("0");

    private static final Logger log = Logger.get();

    public static SharedPreferences getPrefs(Context context) {
        // Goes through the application context, so any Context, including an activity, reads the
        // same preferences.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static boolean isSet(Context context, AppPreference pref) {
        // True only when the key has been written; an unwritten key does not count even though get
        // returns the default.
        return getPrefs(context).contains(pref.name());
    }

    /**
     * The name is lowercased in the root locale, so "WIFI_ONLY" maps to wifi_only. An unknown name
     * throws IllegalArgumentException from valueOf.
     */
    public static void setPreference(Context context, String name, Object value) {
        // constant names are lower case
        final AppPreference pref = AppPreference.valueOf(name.toLowerCase(Locale.ROOT));

        pref.set(context, value);
    }

    /**
     * Its runtime class selects the storage type in get and set.
     */
    private Object defaultValue;

    private AppPreference(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public <T> T getDefault() {
        // Unchecked cast: the caller's target type is not verified.
        return (T) defaultValue;
    }

    /**
     * T is unchecked, so a mismatched type fails at the caller's assignment. Locales are stored as
     * strings and converted back here.
     */
    public <T> T get(Context context) {
        SharedPreferences prefs = getPrefs(context);
        Object retval;

        if (defaultValue instanceof Boolean) {
            // If the key holds a value of another type, SharedPreferences throws
            // ClassCastException rather than returning the default.
            retval = prefs.getBoolean(name(), ((Boolean) defaultValue).booleanValue());
        } else if (defaultValue instanceof Integer) {
            retval = prefs.getInt(name(), ((Integer) defaultValue).intValue());
        } else if (defaultValue instanceof Long) {
            retval = prefs.getLong(name(), ((Long) defaultValue).longValue());
        } else if (defaultValue instanceof Float) {
            retval = prefs.getFloat(name(), ((Float) defaultValue).floatValue());
        } else if (defaultValue instanceof String) {
            retval = prefs.getString(name(), (String) defaultValue);
        } else if (defaultValue instanceof Locale) {
            // The default is turned into a string first, so a missing key still yields the default
            // locale after a round trip through LocaleUtil.
            retval = LocaleUtil.toLocale(prefs.getString(name(), LocaleUtil.localeToString((Locale) defaultValue)));
        } else {
            throw new IllegalArgumentException(defaultValue.getClass().getName());
        }

        return (T) retval;
    }

    public void resetToDefault(Context context) {
        set(context, defaultValue);
    }

    public void set(Context context, Object value) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor ed = prefs.edit();

        // A null value removes the key, so get falls back to the default.
        if (value == null) {
            ed.remove(name());
        } else if (defaultValue instanceof Boolean) {
            // The cast throws ClassCastException for a value that is not a Boolean, before
            // anything is committed.
            ed.putBoolean(name(), (Boolean) value);
        } else if (defaultValue instanceof Integer) {
            // Any Number is accepted; for example 30L is stored as int 30.
            ed.putInt(name(), ((Number) value).intValue());
        } else if (defaultValue instanceof Long) {
            ed.putLong(name(), ((Number) value).longValue());
        } else if (defaultValue instanceof Float) {
            ed.putFloat(name(), ((Number) value).floatValue());
        } else if (defaultValue instanceof String) {
            ed.putString(name(), (String) value);
        } else if (defaultValue instanceof Locale) {
            ed.putString(name(), LocaleUtil.localeToString((Locale) value));
        } else {
            throw new IllegalArgumentException(value.getClass().getName());
        }

        // commit writes synchronously, so the log below shows the new value.
        ed.commit();

        // Logs every stored preference at debug level after each write.
        log.debug("PREFS = %s", prefs.getAll());
    }
}
