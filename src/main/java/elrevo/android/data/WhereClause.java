/*
 * Implements QueryBuilder by appending condition text to one buffer while keeping, for each ?
 * placeholder, the bound value, its SQL text form and its column in three parallel lists. Field
 * names are resolved to columns through the table. Comparisons and IN lists get an AND or OR only
 * when text already exists, and and() wraps both sides in parentheses. One constructor starts
 * empty and the other builds a primary key match. Callers read back the condition, the value lists
 * and the ORDER BY text through the package accessors.
 */
package elrevo.android.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

final class WhereClause<T>
    implements QueryBuilder<T>
{

    /**
     * Enums become their ordinal for INTEGER columns or their name for TEXT columns. Any other
     * column type is an assertion error. A Date becomes epoch milliseconds, so 1000 ms gives
     * "1000"; a Boolean becomes 1 or 0 and a Character its code, as they are stored. A null val
     * throws at toString.
     */
    static String toSqlValue(final ColumnMeta cm, Object val)
    {
        if( val instanceof Enum ){
            switch( cm.type ){
                case INTEGER:
                    val = ((Enum<?>) val).ordinal();
                    break;
                case TEXT:
                    val = ((Enum<?>) val).name();
                    break;
                default:
                    throw new AssertionError();
            }
        }
        else if( val instanceof Date ){
            val = ((Date) val).getTime();
        }
        else if( val instanceof Boolean ){
            val = ((Boolean) val) ? 1 : 0;
        }
        else if( val instanceof Character ){
            val = (int) ((Character) val).charValue();
        }

        return val.toString();
    }

    /**
     * Wraps the text in single quotes and doubles any quote inside it, so O'Brien becomes
     * 'O''Brien'; null is written as a bare null.
     */
    static StringBuilder appendValue(StringBuilder buf, final Object val)
    {
        if( val == null ){
            return buf.append("null");
        }

        final String text = val.toString();

        buf.append('\'');

        // Fast path: text without any quote is copied as it is.
        if( text.indexOf('\'') == -1 ){
            buf.append(text);
        }
        else{
            final int l = text.length();

            for( int i = 0; i < l; i++ ){
                final char c = text.charAt(i);

                if( c == '\'' ){
                    buf.append('\'');
                }
                buf.append(c);
            }
        }

        return buf.append('\'');
    }

    private boolean distinct;
    private final StringBuilder sql = new StringBuilder();
    private final StringBuilder orderSql = new StringBuilder();
    /**
     * These three lists grow together, one entry per ? placeholder in sql and in the same order.
     */
    private final Collection<ColumnMeta> columnList = new ArrayList<ColumnMeta>();
    private final Collection<Object> valueList = new ArrayList<Object>();
    private final Collection<String> valueSqlList = new ArrayList<String>();

    final EntityTable<T> table;
    final ColumnMap columns;

    WhereClause(EntityTable<T> td)
    {
        this.table = td;

        if( td == null ){
            throw new IllegalArgumentException("TD cannot be null");
        }
        // A copy of the table's column map that shares its ColumnMeta objects.
        this.columns = new ColumnMap(td.columns);
    }

    /**
     * Builds an AND of equality tests over the primary key columns in the key's column-name order.
     * With byObject the values are read from objects[0]; otherwise objects[i] is the value for key
     * column i. E.g. keys A and B give "A = ? AND B = ?".
     */
    WhereClause(EntityTable<T> tc, final boolean byObject, final Object... objects)
    {
        this.table = tc;

        if( this.table == null ){
            throw new IllegalArgumentException("TD cannot be null");
        }
        this.columns = new ColumnMap(tc.columns);

        final ColumnMeta cm[] = tc.primaryKey.getColumns();

        for( int i = 0; i < cm.length; i++ ){
            if( i > 0 ){
                sql.append(" AND ");
            }

            final Object val = byObject ? cm[i].field.get(objects[0]) : objects[i];

            appendComparison(cm[i], null, Comparison.EQ, val);
        }
    }

    @Override
    public QueryBuilder<T> and(final QueryBuilder<T> other)
    {
        // The cast means the other builder must be a WhereClause.
        return appendGroup("AND", (WhereClause<T>) other);
    }

    @Override
    public QueryBuilder<T> where(final String name, final Comparison comp, final Object val)
    {
        return whereExpression(name, null, comp, val);
    }

    @Override
    public QueryBuilder<T> whereIn(final String name, final ValueSet values)
    {
        final ColumnMeta column = table.fieldColumn(name);

        return connectIn("AND", column, values);
    }

    public QueryBuilder<T> whereExpression(final String name, final String expr, final Comparison comp, final Object val)
    {
        final ColumnMeta column = table.fieldColumn(name);

        return connectComparison("AND", column, expr, comp, val);
    }

    @Override
    public QueryBuilder<T> orderBy(final String name)
    {
        // Every column is sorted ascending, and later calls add columns after a comma, e.g. "NAME
        // ASC,AGE ASC".
        if( orderSql.length() > 0 ){
            orderSql.append(",");
        }

        final ColumnMeta column = table.fieldColumn(name);

        orderSql.append(column.name);
        orderSql.append(" ASC");

        return this;
    }

    @Override
    public QueryBuilder<T> or(final String name, final Comparison comp, final Object val)
    {
        return orExpression(name, null, comp, val);
    }

    public QueryBuilder<T> orExpression(final String name, final String expr, final Comparison comp, final Object val)
    {
        final ColumnMeta column = table.fieldColumn(name);

        return connectComparison("OR", column, expr, comp, val);
    }

    @Override
    public QueryBuilder<T> restart(final String name, final Comparison comp, final Object val)
    {
        return restartExpression(name, null, comp, val);
    }

    @Override
    public QueryBuilder<T> orIn(final String name, final ValueSet values)
    {
        return connectIn("OR", table.fieldColumn(name), values);
    }

    public QueryBuilder<T> restartExpression(final String name, final String expr, final Comparison comp, final Object val)
    {
        // Drops the whole condition and its bound values, but keeps the ordering.
        sql.setLength(0);
        valueSqlList.clear();
        valueList.clear();
        columnList.clear();

        return appendComparison(table.fieldColumn(name), expr, comp, val);
    }

    @Override
    public String toString()
    {
        return sql.toString();
    }

    Object[] getValues()
    {
        return valueList.toArray();
    }

    ColumnMeta[] getColumns()
    {
        return columnList.toArray(new ColumnMeta[0]);
    }

    String getOrderSql()
    {
        // Returns null rather than an empty string when nothing was added; getSql does the same.
        return orderSql.length() > 0 ? orderSql.toString() : null;
    }

    String[] getValueSql()
    {
        return valueSqlList.toArray(new String[0]);
    }

    String getSql()
    {
        return sql.length() > 0 ? sql.toString() : null;
    }

    boolean isDistinct()
    {
        return distinct;
    }

    private QueryBuilder<T> appendIn(final ColumnMeta column, final ValueSet values)
    {
        // The ValueSet's field name picks the column read from each element, while the IN test is
        // on column, e.g. column PARENT_ID against the ID of each element.
        final ColumnMeta valueColumn = table.fieldColumn(values.fieldName);

        final StringBuilder buf = new StringBuilder();

        int no = 0;

        // null values are skipped; an empty set yields a clause that never matches
        for( Object obj : values.values ){
            final Object val = valueColumn.field.get(obj);

            if( val != null ){
                if( no > 0 ){
                    buf.append(",");
                }

                no++;

                // Values are written inline, not bound: TEXT values are quoted and other types are
                // written bare, e.g. ids 3, null, 5 give "COL IN (3,5)".
                final String str = toSqlValue(valueColumn, val);

                if( valueColumn.type == SqlType.TEXT ){
                    appendValue(buf, str);
                }
                else{
                    buf.append(str);
                }
            }
        }

        if( no > 0 ){
            sql.append(column.name);
            sql.append(" IN (");
            sql.append(buf);
            sql.append(")");
        }
        else
            sql.append("0 = 1");

        return this;
    }

    private QueryBuilder<T> appendComparison(final ColumnMeta column, final String expr, final Comparison comp, final Object val)
    {
        if( expr != null ){
            // The expression's {} is replaced by the column name, e.g. "lower({})" becomes
            // "lower(NAME)".
            sql.append(expr.replace("{}", column.name));
        }
        else{
            sql.append(column.name);
        }

        sql.append(" ");

        if( val != null ){
            switch( comp ){
                case LIKE:
                    // LIKE puts the quoted value into the text, so nothing is added to the
                    // placeholder lists.
                    sql.append("LIKE ");
                    appendValue(sql, val);
                    break;

                default:
                    // Other operators bind a ?, so the value, its text form and its column are
                    // recorded together.
                    sql.append(comp.sqlOperator);
                    valueList.add(val);
                    valueSqlList.add(toSqlValue(column, val));
                    columnList.add(column);
            }
        }
        else{
            // A null value is only allowed with EQ or NE, which become IS NULL or IS NOT NULL.
            switch( comp ){
                case EQ:
                    sql.append("IS NULL");
                    break;
                case NE:
                    sql.append("IS NOT NULL");
                    break;
                default:
                    throw new IllegalArgumentException("Cannot use NULL val with " + comp);
            }
        }

        return this;
    }

    private QueryBuilder<T> appendGroup(final String OP, final WhereClause<T> wc)
    {
        // When text already exists both sides are put in parentheses, e.g. "X = ? OR Y = ?" and "Z
        // = ?" give "(X = ? OR Y = ?) AND (Z = ?)"; when there is none, the other text is taken as
        // it is.
        final boolean grouped = sql.length() > 0;

        if( grouped ){
            sql.insert(0, "(");
            sql.append(") ");
            sql.append(OP);
            sql.append(" (");
        }

        sql.append(wc.sql);

        if( grouped ){
            sql.append(")");
        }

        // The other builder's placeholders now come after this one's, so its list entries are
        // appended after as well.
        valueSqlList.addAll(wc.valueSqlList);
        valueList.addAll(wc.valueList);
        columnList.addAll(wc.columnList);

        return this;
    }

    private QueryBuilder<T> connectIn(final String OP, final ColumnMeta column, final ValueSet values)
    {
        // The operator is only written between conditions, never before the first one.
        if( sql.length() > 0 ){
            sql.append(" ");
            sql.append(OP);
            sql.append(" ");
        }

        return appendIn(column, values);
    }

    private QueryBuilder<T> connectComparison(final String OP, final ColumnMeta column, final String expr, final Comparison comp, final Object val)
    {
        if( sql.length() > 0 ){
            sql.append(" ");
            sql.append(OP);
            sql.append(" ");
        }

        return appendComparison(column, expr, comp, val);
    }
}
