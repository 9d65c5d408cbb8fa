/*
 * Reads, writes and parses Integer preference values for AbstractNumberPreference, storing them
 * with the SharedPreferences int accessors.
 */
package elrevo.android.widgets.base;

import android.content.SharedPreferences;

class IntegerHandler implements ValueHandler<Integer> {

    @Override
    public Integer getValue(final SharedPreferences pref, final String key, final Integer def) {
        // def is unboxed, so it must not be null.
        return pref.getInt(key, def);
    }

    @Override
    public void setValue(final SharedPreferences.Editor ed, final String key, final Integer value) {
        ed.putInt(key, value);
    }

    @Override
    public Integer parseValue(final String tx) {
        // One leading '+' is dropped before parsing, and malformed text throws
        // NumberFormatException.
        return Integer.valueOf(tx.startsWith("+") ? tx.substring(1) : tx);
    }

}
