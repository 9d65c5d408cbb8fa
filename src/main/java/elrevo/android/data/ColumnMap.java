/*
 * Holds the columns of one table in two sorted maps, one keyed by column name and one by Java
 * field name, so either name finds the same ColumnMeta. put fills both maps together, and the copy
 * constructor takes the entries of both maps while sharing the ColumnMeta objects and the table.
 */
package elrevo.android.data;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

class ColumnMap
        extends SchemaHolder
{

    /**
     * Column names are ordered by Util.COMPARATOR, and field names by natural String order.
     */
    private final Map<String, ColumnMeta> columnsByName = new TreeMap<String, ColumnMeta>(Util.COMPARATOR);
    /**
     * Natural String order here is what lets indexOfField binary-search the array from
     * getFieldNames.
     */
    private final Map<String, ColumnMeta> columnsByField = new TreeMap<String, ColumnMeta>();

    final EntityTable<?> table;

    ColumnMap(final EntityTable<?> table)
    {
        super(table);

        this.table = table;
    }

    ColumnMap(final ColumnMap other)
    {
        super(other.table);

        this.table = other.table;

        columnsByName.putAll(other.columnsByName);
        columnsByField.putAll(other.columnsByField);
    }

    void put(final ColumnMeta cm)
    {
        columnsByName.put(cm.name, cm);
        // A repeated column name or field name replaces the earlier entry in that map only.
        columnsByField.put(cm.field.fieldName, cm);
    }

    ColumnMeta byField(final String name)
    {
        return columnsByField.get(name);
    }

    ColumnMeta byColumn(final String name)
    {
        return columnsByName.get(name);
    }

    ColumnMeta[] getColumns()
    {
        return columnsByName.values().toArray(new ColumnMeta[0]);
    }

    String[] getFieldNames()
    {
        return columnsByField.keySet().toArray(new String[0]);
    }

    /**
     * Returns the position in field-name order, or a negative number when the name is absent, as
     * Arrays.binarySearch does; e.g. fields a, b, c give 1 for b.
     */
    int indexOfField(final String name)
    {
        return Arrays.binarySearch(this.getFieldNames(), name);
    }

    String[] getColumnNames()
    {
        return columnsByName.keySet().toArray(new String[0]);
    }

    int size()
    {
        return this.columnsByName.size();
    }
}
