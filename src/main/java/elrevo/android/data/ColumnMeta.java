/*
 * Describes one table column, built either from a plain persistent field and its JPA annotations
 * or, for a join column, from a relation and the column it references. The first constructor
 * starts from defaults (nullable, insertable, updatable, length 255, name and type from the Java
 * field) and lets @Column, @Id and @Enumerated override them. The second copies type and size from
 * the referenced column so both ends match. Ordering compares column names through Util.compare.
 */
package elrevo.android.data;

import javax.persistence.Column;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.PersistenceException;

final class ColumnMeta
        extends SchemaHolder
        implements Comparable
{

    final String name;

    final boolean primaryKey;
    final boolean generated;
    final boolean unique;
    final boolean nullable;
    final boolean insertable;
    final boolean updatable;

    final int size;

    final SqlType type;

    final PersistentField field;

    final ColumnMeta reference;

    final EntityTable table;

    /**
     * The cast means that comparing with anything but a ColumnMeta throws ClassCastException.
     */
    @Override
    public int compareTo(final Object other)
    {
        return compareByName((ColumnMeta) other);
    }

    ColumnMeta(final EntityTable table, final PersistentField field)
    {
        super(table);

        this.table = table;
        this.field = field;

        if( field.field.isAnnotationPresent(Id.class) ){
            this.primaryKey = true;
            // Generation is only recorded for @Id fields; @GeneratedValue on any other field is
            // ignored.
            this.generated = field.field.isAnnotationPresent(GeneratedValue.class);
        }
        else{
            this.primaryKey = false;
            this.generated = false;
        }

        final Column c = field.field.getAnnotation(Column.class);

        String name = null;
        SqlType type = null;
        boolean nullable = true;
        boolean unique = false;
        boolean insertable = true;
        boolean updatable = true;

        int size = 255;

        final Class<?> ft = field.field.getType();

        if( c != null ){
            name = Util.trimToNull(c.name());
            type = SqlType.forJavaClass(ft);
            nullable = c.nullable();
            unique = c.unique();
            if( type == SqlType.DEFAULT ){
                type = null;
            }
            insertable = c.insertable();
            updatable = c.updatable();
            size = c.length();
        }

        // Enums ignore the @Column type: with no @Enumerated they default to ORDINAL and get
        // INTEGER, while STRING gets TEXT, even though SqlType.forJavaClass alone gives TEXT for
        // every enum.
        if( ft.isEnum() ){
            final Enumerated e = field.field.getAnnotation(Enumerated.class);
            final EnumType et = e != null ? e.value() : EnumType.ORDINAL;

            switch( et ){
                case ORDINAL:
                    type = SqlType.INTEGER;
                    break;
                case STRING:
                    type = SqlType.TEXT;
                    break;
            }
        }

        // Without @Column, or with a blank name in it, the Java field name becomes the column
        // name.
        if( name == null ){
            name = field.field.getName();
        }

        if( type == null ){
            type = SqlType.forJavaClass(ft);
        }

        this.name = name;
        this.type = type;
        // Primary keys are forced NOT NULL whatever @Column says.
        this.nullable = primaryKey ? false : nullable;
        this.unique = unique;
        this.insertable = insertable;
        this.updatable = updatable;

        this.size = size;

        // Without @Column a field stays nullable, so an int field that is neither @Id nor
        // @Column(nullable = false) fails here.
        if( this.nullable && ft.isPrimitive() ){
            throw new PersistenceException(String.format("Cannot make a primitive field nullable, check %s", field.field));
        }

        this.reference = null;
    }

    ColumnMeta(final EntityTable table, final Relation rel, final JoinColumn jc, final ColumnMeta rc)
    {
        super(table);

        this.table = table;
        this.field = rel;

        this.primaryKey = false;
        this.generated = false;

        // A join column without a name is named after the relation field, or in a join table
        // after the referenced table, then the referenced column, e.g. PARENT_ID.
        final String name = (table.entity != null ? Util.toColumnName(rel.fieldName) : rc.table.name) + "_" + rc.name;

        // An explicit @JoinColumn overrides the derived name only when its name is non-empty; its
        // other flags apply as given.
        if( jc != null ){
            this.name = jc.name().length() > 0 ? jc.name() : name;
            this.nullable = jc.nullable();
            this.unique = jc.unique();
            this.insertable = jc.insertable();
            this.updatable = jc.updatable();
        }
        else{
            this.name = name;
            this.nullable = true;
            this.unique = false;
            this.insertable = true;
            this.updatable = true;
        }

        // Type and length follow the referenced column, so a join column pointing at a BIGINT key
        // is itself BIGINT.
        this.size = rc.size;
        this.type = rc.type;
        this.reference = rc;
    }

    public int compareByName(final ColumnMeta other)
    {
        return Util.compare(this.name, other.name);
    }

    @Override
    public String toString()
    {
        return reference != null ? String.format("%s -> %s", name, reference.name) : name;
    }
}
