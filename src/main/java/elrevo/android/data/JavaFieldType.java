/*
 * Classifies a Java field type into a column kind, giving its SQL column type and, for primitives,
 * its wrapper class and zero default. forJavaClass checks enums, Set, List and @Entity classes
 * first, then looks up the exact class in a map built from all constants.
 */
package elrevo.android.data;

import java.util.Calendar;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Entity;

enum JavaFieldType
{

    /**
     * Primitive constants hold the wrapper class as relativeType and the primitive zero as their
     * default value.
     */
    BOOLEAN(SqlType.INTEGER, boolean.class, Boolean.class, false),
    BYTE(SqlType.INTEGER, byte.class, Byte.class, (byte) 0),
    SHORT(SqlType.INTEGER, short.class, Short.class, (short) 0),
    CHAR(SqlType.INTEGER, char.class, Character.class, (char) 0),
    INT(SqlType.INTEGER, int.class, Integer.class, 0),
    LONG(SqlType.BIGINT, long.class, Long.class, 0L),
    FLOAT(SqlType.REAL, float.class, Float.class, 0.0f),
    DOUBLE(SqlType.REAL, double.class, Double.class, 0.0d),

    /**
     * Built through the relative constructor, which swaps the two classes: LINT gets classType
     * Integer.class, relativeType int.class and a null default.
     */
    LBOOLEAN(SqlType.INTEGER, BOOLEAN),
    LBYTE(SqlType.INTEGER, BYTE),
    LSHORT(SqlType.INTEGER, SHORT),
    LCHAR(SqlType.INTEGER, CHAR),
    LINT(SqlType.INTEGER, INT),
    LLONG(SqlType.BIGINT, LONG),
    LFLOAT(SqlType.REAL, FLOAT),
    LDOUBLE(SqlType.REAL, DOUBLE),

    LENUM(SqlType.INTEGER, Enum.class),

    LBLOB(SqlType.BLOB, byte[].class),
    LTEXT(SqlType.TEXT, String.class),
    LDATE(SqlType.BIGINT, Date.class),
    LCALENDAR(SqlType.TEXT, Calendar.class),

    /**
     * These three have no SQL type; EntityMeta turns fields of these kinds into relations.
     */
    LOBJECT(null, Object.class),

    LSET(null, Set.class),
    LLIST(null, List.class),

    ;

    final SqlType columnType;
    final Class<?> classType;
    final Class<?> relativeType;
    final Object defaultValue;

    /**
     * Keyed by identity, so only the exact class matches, and a subclass of a listed class is not
     * found.
     */
    private static final Map<Class, JavaFieldType> classToType = new IdentityHashMap<Class, JavaFieldType>();

    static JavaFieldType forJavaClass(final Class<?> javaType)
    {
        if( javaType.isEnum() ){
            return LENUM;
        }

        // Assignability means any Set or List implementation counts here, unlike the exact-class
        // lookup below.
        if( Set.class.isAssignableFrom(javaType) ){
            return LSET;
        }

        if( List.class.isAssignableFrom(javaType) ){
            return LLIST;
        }

        if( javaType.isAnnotationPresent(Entity.class) ){
            return LOBJECT;
        }

        // Filled on the first call that gets this far, from the classType of every constant.
        if( classToType.isEmpty() ){
            for( final JavaFieldType jftype : values() ){
                classToType.put(jftype.classType, jftype);
            }
        }

        final JavaFieldType jftype = classToType.get(javaType);

        if( jftype == null ){
            throw new UnsupportedOperationException(String.format("Cannot handle %s, did you forget to annotate it?", javaType));
        }

        return jftype;
    }

    private JavaFieldType(final SqlType columnType, final Class<?> classType)
    {
        this(columnType, classType, null, null);
    }

    private JavaFieldType(final SqlType columnType, final Class<?> classType, final Class<?> relativeType, final Object defaultValue)
    {
        this.columnType = columnType;
        this.classType = classType;
        this.relativeType = relativeType;
        this.defaultValue = defaultValue;
    }

    private JavaFieldType(final SqlType columnType, final JavaFieldType relative)
    {
        this(columnType, relative.relativeType, relative.classType, null);
    }
}
