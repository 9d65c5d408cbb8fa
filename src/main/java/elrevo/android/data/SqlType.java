/*
 * Names the column types used in generated tables and maps Java classes to them. forJavaClass
 * returns the type for an exact listed class, TEXT for any enum, and throws for anything else.
 */
package elrevo.android.data;

import java.util.Calendar;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Map;

enum SqlType
{

    /**
     * ColumnMeta treats DEFAULT as meaning that no type was chosen.
     */
    DEFAULT,

    INTEGER,
    BIGINT,
    REAL,
    TEXT,
    BLOB,
    ;

    /**
     * Identity map, so only the exact listed classes match.
     */
    static final Map<Class<?>, SqlType> typeMap = new IdentityHashMap<Class<?>, SqlType>();

    static {
        typeMap.put(boolean.class, SqlType.INTEGER);
        typeMap.put(Boolean.class, SqlType.INTEGER);
        typeMap.put(byte.class, SqlType.INTEGER);
        typeMap.put(Byte.class, SqlType.INTEGER);
        typeMap.put(short.class, SqlType.INTEGER);
        typeMap.put(Short.class, SqlType.INTEGER);
        typeMap.put(char.class, SqlType.INTEGER);
        typeMap.put(Character.class, SqlType.INTEGER);
        typeMap.put(int.class, SqlType.INTEGER);
        typeMap.put(Integer.class, SqlType.INTEGER);

        typeMap.put(long.class, SqlType.BIGINT);
        typeMap.put(Long.class, SqlType.BIGINT);

        typeMap.put(float.class, SqlType.REAL);
        typeMap.put(Float.class, SqlType.REAL);
        typeMap.put(double.class, SqlType.REAL);
        typeMap.put(Double.class, SqlType.REAL);

        typeMap.put(String.class, SqlType.TEXT);
        typeMap.put(byte[].class, SqlType.BLOB);
        // Dates are stored as BIGINT, which matches WhereClause turning a Date into epoch
        // milliseconds.
        typeMap.put(Date.class, SqlType.BIGINT);
        typeMap.put(Calendar.class, SqlType.TEXT);
    }

    static SqlType forJavaClass(final Class<?> javaClass)
    {
        // Enums count as TEXT here, and ColumnMeta replaces this with INTEGER for ordinal enums.
        if( javaClass.isEnum() ){
            return TEXT;
        }

        final SqlType type = typeMap.get(javaClass);

        if( type == null ){
            throw new UnsupportedOperationException("NOT YET IMPLEMENTED " + javaClass);
        }

        return type;
    }
}
