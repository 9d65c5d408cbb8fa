/*
 * Lets AbstractNumberPreference parse XML text and read and write one value of type T under a key.
 */
package elrevo.android.widgets.base;

import android.content.SharedPreferences;

interface ValueHandler<T extends Number> {

    /**
     * Implementations return def when the key holds nothing.
     */
    T getValue(SharedPreferences preferences, String key, T def);

    T parseValue(String text);

    void setValue(SharedPreferences.Editor editor, String key, T value);
}
