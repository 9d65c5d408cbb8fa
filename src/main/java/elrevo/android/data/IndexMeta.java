/*
 * A named set of columns on one table, used to emit a CREATE INDEX statement; it sorts by name
 * through Util.compare and inherits the column lookups of ColumnMap.
 */
package elrevo.android.data;

class IndexMeta
        extends ColumnMap
        implements Comparable
{
    final String name;

    @Override
    public int compareTo(final Object other)
    {
        return compareByName((IndexMeta) other);
    }

    IndexMeta(final EntityTable<?> table, final String name)
    {
        super(table);

        this.name = name;
    }

    public int compareByName(final IndexMeta other)
    {
        return Util.compare(name, other.name);
    }
}
