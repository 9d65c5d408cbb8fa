/*
 * Reads, writes and parses Long preference values for AbstractNumberPreference, storing them with
 * the SharedPreferences long accessors.
 */
package elrevo.android.widgets.base;

import android.content.SharedPreferences;

class LongHandler implements ValueHandler<Long> {

    @Override
    public Long getValue(final SharedPreferences pref, final String key, final Long def) {
        return pref.getLong(key, def);
    }

    @Override
    public void setValue(final SharedPreferences.Editor ed, final String key, final Long value) {
        ed.putLong(key, value);
    }

    @Override
    public Long parseValue(final String tx) {
        // The text goes to Long.valueOf unchanged, and malformed text throws
        // NumberFormatException.
        return Long.valueOf(tx);
    }

}
