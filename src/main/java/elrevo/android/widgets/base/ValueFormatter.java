/*
 * Turns a preference value into display text; implementations are created by reflection and need a
 * no-argument constructor.
 */
package elrevo.android.widgets.base;

public interface ValueFormatter {

    String format(String format, Object value);
}
