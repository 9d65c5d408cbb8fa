/*
 * Reads, writes and parses Float preference values for AbstractNumberPreference, storing them with
 * the SharedPreferences float accessors.
 */
package elrevo.android.widgets.base;

import android.content.SharedPreferences;

class FloatHandler implements ValueHandler<Float> {

    @Override
    public Float getValue(final SharedPreferences pref, final String key, final Float def) {
        // def is unboxed, so it must not be null.
        return pref.getFloat(key, def);
    }

    @Override
    public void setValue(final SharedPreferences.Editor ed, final String key, final Float value) {
        ed.putFloat(key, value);
    }

    @Override
    public Float parseValue(final String tx) {
        // One leading '+' is dropped before parsing; text that Float.valueOf rejects throws
        // NumberFormatException.
        return Float.valueOf(tx.startsWith("+") ? tx.substring(1) : tx);
    }

}
