/*
 * Turns one field's string value into a typed object for the column that field maps to, and
 * records that column's index among the table's insertable columns. The constructor resolves the
 * column by field name, finds its position, then parses the string by the field's column type.
 * compareTo and compareByPosition order values by that position.
 */
package elrevo.android.data;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;

import javax.persistence.PersistenceException;

class BoundValue implements Comparable {

    final ColumnMeta column;
    /**
     * Index in table.columns.getColumns(), or -1 when indexOf finds no match.
     */
    final int position;
    final Object value;

    @Override
    public int compareTo(Object o) {
        // Throws ClassCastException when o is not a BoundValue.
        return compareByPosition((BoundValue) o);
    }

    /**
     * Null or empty input yields the column type's defaultValue. Integral types honour 0x/0X (hex)
     * and leading-0 (octal) prefixes. NumberFormatException from the parse calls is not caught and
     * reaches the caller, while BLOB and date failures become PersistenceException. Example for
     * INT: "0x1F" gives radix 16, digits "1F", result 31; "017" gives radix 8, result 15.
     */
    private static Object parse(ColumnMeta col, String s) {
        Object result = s;

        if (s == null || s.length() == 0) {
            result = col.field.columnType.defaultValue;
        } else {
            // Computed for every type but used only by the integral cases; float and double
            // strings reach their parsers unchanged.
            final int radix = radixOf(s);

            switch (col.field.columnType) {
            case BOOLEAN:
            case LBOOLEAN:
                result = Boolean.parseBoolean(s);
                break;
            case BYTE:
            case LBYTE:
                result = Byte.parseByte(stripPrefix(s, radix), radix);
                break;
            case SHORT:
            case LSHORT:
                result = Short.parseShort(stripPrefix(s, radix), radix);
                break;
            case CHAR:
            case LCHAR:
                // Read as a short and then cast, so the accepted range is that of short; "0x41"
                // gives 65, char 'A'.
                result = Character.valueOf((char) Short.parseShort(stripPrefix(s, radix), radix));
                break;
            case INT:
            case LINT:
                result = Integer.parseInt(stripPrefix(s, radix), radix);
                break;
            case LONG:
            case LLONG:
                result = Long.parseLong(stripPrefix(s, radix), radix);
                break;
            case FLOAT:
            case LFLOAT:
                result = Float.parseFloat(s);
                break;
            case DOUBLE:
            case LDOUBLE:
                result = Double.parseDouble(s);
                break;
            case LENUM:
                // The storage column type decides the form. INTEGER holds the ordinal, an index
                // into getEnumConstants, and an index out of range throws
                // ArrayIndexOutOfBoundsException. TEXT holds the constant's name.
                switch (col.type) {
                case INTEGER:
                    result = col.field.type.getEnumConstants()[Integer.parseInt(s)];
                    break;
                case TEXT:
                    result = Enum.valueOf((Class<? extends Enum>) col.field.type, s);
                    break;
                default:
                    throw new IllegalArgumentException();
                }
                break;
            case LTEXT:
                result = s;
                break;
            case LBLOB:
                try {
                    // The text is taken as ISO-8859-1 bytes and Base64-decoded into a byte array.
                    result = org.apache.commons.codec.binary.Base64.decodeBase64(s.getBytes("ISO-8859-1"));
                } catch (final UnsupportedEncodingException e) {
                    throw new PersistenceException("Cannot decode " + col + " from " + s);
                }
                break;
            case LDATE:
                try {
                    // A trailing Z selects the IsoDateFormat parser; anything else must be a
                    // millisecond count for new Date(long), so "0" is the epoch.
                    result = s.endsWith("Z") ? IsoDateFormat.get().parse(s) : new Date(Long.parseLong(s));
                } catch (final ParseException e) {
                    throw new PersistenceException("Cannot decode " + col + " from " + s);
                }
                break;
            default:
                throw new PersistenceException("Cannot decode " + col + " from " + s);
            }
        }

        return result;
    }

    /**
     * "0x10" gives 16, "010" gives 8, a lone "0" gives 10 because a single zero is decimal, and
     * "10" gives 10.
     */
    private static int radixOf(String s) {
        if (s.startsWith("0x") || s.startsWith("0X")) {
            return 16;
        } else if (s.startsWith("0") && s.length() > 1) {
            return 8;
        } else {
            return 10;
        }
    }

    /**
     * Removes the one- or two-character prefix that radixOf detected; any radix other than 10, 8
     * and 16 is rejected.
     */
    private static String stripPrefix(String s, int radix) {
        switch (radix) {
        case 10:
            break;
        case 8:
            s = s.substring(1);
            break;
        case 16:
            s = s.substring(2);
            break;
        default:
            throw new IllegalArgumentException();
        }

        return s;
    }

    /**
     * fieldColumn throws IllegalArgumentException for an unknown field before any parsing happens.
     */
    BoundValue(EntityTable table, String fieldName, String val) {
        this.column = table.fieldColumn(fieldName);
        this.position = Arrays.asList(table.columns.getColumns()).indexOf(this.column);
        this.value = parse(this.column, val);
    }

    public int compareByPosition(BoundValue o) {
        // Both operands are array indices or -1, so the subtraction cannot overflow.
        return this.position - o.position;
    }

    @Override
    public String toString() {
        return String.format("BoundValue [col=%s, val=%s]", this.column, this.value);
    }

}
