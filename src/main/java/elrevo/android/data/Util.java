/*
 * Shared helpers for the persistence layer: platform detection, case-insensitive name comparison,
 * table creation from the registry, joining and escape-aware splitting of strings, and conversion
 * of Java names to upper-case column names.
 */
package elrevo.android.data;

import java.lang.reflect.Field;
import java.util.Comparator;

import javax.persistence.PersistenceException;

import elrevo.logging.Logger;

public final class Util {
    /**
     * Decided by the last static Logger.Platform field found. Any reflective failure leaves it
     * false.
     */
    public static final boolean ANDROID;

    static {
        boolean android;

        try {
            android = false;

            for (final Field field : Logger.class.getDeclaredFields()) {
                if (field.getType() == Logger.Platform.class) {
                    field.setAccessible(true);

                    if (field.get(null) == Logger.Platform.DROID) {
                        android = true;
                    } else {
                        android = false;
                    }
                }
            }
        } catch (final Throwable e) {
            android = false;
        }

        ANDROID = android;
    }

    /**
     * Ignores case, so NAME and name compare equal; a null argument throws NullPointerException.
     */
    static final Comparator<String> COMPARATOR = new Comparator<String>() {

        @Override
        public int compare(String o1, String o2) {
            return Util.compare(o1, o2);
        }
    };

    static int compare(String o1, String o2) {
        return o1.compareToIgnoreCase(o2);
    }

    /**
     * The first PersistenceException ends the loop and is rethrown; later tables are not created.
     */
    static void createTables(AbstractStorage<?> storage) {
        final MetaRegistry registry = storage.registry;

        try {
            for (final EntityTable table : registry.tables()) {
                // Virtual tables, those from classes without @Entity, get no CREATE statement.
                if (table.virtual) {
                    continue;
                }

                final CreateTableBuilder builder = new CreateTableBuilder(storage.getDialect(), table);
                storage.execute(builder.getSQL());
            }
        } catch (final PersistenceException ex) {
            throw ex;
        }
    }

    static String join(char separator, String... tokens) {
        final StringBuilder sb = new StringBuilder();

        join(separator, sb, tokens);

        return sb.toString();
    }

    /**
     * The separator goes only between tokens, and no tokens appends nothing.
     */
    static void join(char separator, StringBuilder sb, String... tokens) {
        for (int ix = 0; ix < tokens.length; ix += 1) {
            if (ix > 0) {
                sb.append(separator);
            }

            sb.append(tokens[ix]);
        }
    }

    static String[] split(String s, char separator) {
        // Splits on each separator not preceded by a backslash, dropping any form feeds right
        // after it, then turns escaped separators back into plain ones. For example, a\,b,c with
        // ',' gives a,b and c. As with String.split, trailing empty tokens are dropped.
        final String[] tokens = s.split("(?<!\\\\)\\" + separator + "\\f*");

        for (int ix = 0; ix < tokens.length; ix += 1) {
            tokens[ix] = tokens[ix].replace("\\" + separator, "" + separator);
        }

        return tokens;
    }

    /**
     * Trims the input and upper-cases each char. It inserts an underscore wherever a char that
     * upper-casing leaves unchanged follows one it changed. So firstName gives FIRST_NAME, item2
     * gives ITEM_2 and URLPath gives URLPATH; null or blank input returns null.
     */
    static String toColumnName(String x) {
        if (x != null) {
            final char[] chars = x.trim().toCharArray();
            final int length = chars.length;

            if (length != 0) {
                final StringBuilder builder = new StringBuilder(length);

                boolean lastLow = false;

                for (int i = 0; i < length; i++) {
                    final char c1 = chars[i];
                    final char c2 = Character.toUpperCase(c1);

                    if (c1 == c2) {
                        if (lastLow) {
                            builder.append('_');
                        }

                        lastLow = false;
                    } else {
                        lastLow = true;
                    }

                    builder.append(c2);
                }

                return builder.toString();
            }
        }

        return null;
    }

    /**
     * Null or blank input gives null; anything else gives the trimmed string.
     */
    static String trimToNull(String x) {
        if (x == null) {
            return null;
        }

        x = x.trim();

        if (x.length() == 0) {
            return null;
        }

        return x;
    }
}
