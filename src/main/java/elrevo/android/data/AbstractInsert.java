/*
 * Builds the SQL text of an insert for one table, and subclasses choose the columns through
 * accepts. The finished text reads "INSERT INTO T(" + names + ") VALUES (" + placeholders + ")"
 * only if the Statement base calls appendStart, the first pass over the columns, appendSeparator,
 * the second pass and appendEnd, in that order. Only the placeholder pass reports BOUND, so the
 * values are bound in the order of the second pass.
 */
package elrevo.android.data;

/**
 * Builds "INSERT INTO T(A,B) VALUES (?,?)". Both passes use accepts, so column count and
 * placeholder count match.
 */
public abstract class AbstractInsert extends Statement {

    public AbstractInsert(SqlDialect dialect, EntityTable table) {
        super(dialect, table);
    }

    @Override
    protected AppendResult appendFirst(StringBuilder sb, ColumnMeta col, int index) {
        final AppendResult result;

        // A column that accepts rejects writes nothing in either pass and reports IGNORED.
        if (accepts(col)) {
            if (index > 0) {
                sb.append(",");
            }

            sb.append(col.name);

            // The column-list entry needs no binding, while the placeholder below is BOUND. This
            // way each accepted column is bound exactly once.
            result = AppendResult.ADDED;
        } else {
            result = AppendResult.IGNORED;
        }

        return result;
    }

    @Override
    protected AppendResult appendSecond(StringBuilder sb, ColumnMeta col, int index) {
        final AppendResult result;

        if (accepts(col)) {
            if (index > 0) {
                sb.append(",");
            }

            sb.append("?");

            // BOUND tells the base that this "?" takes a value, so there is one value for each
            // accepted column.
            result = AppendResult.BOUND;
        } else {
            result = AppendResult.IGNORED;
        }

        return result;
    }

    @Override
    protected boolean appendStart(StringBuilder sb) {
        sb.append("INSERT INTO ");
        sb.append(this.table.name);
        sb.append("(");

        return true;
    }

    @Override
    protected boolean appendSeparator(StringBuilder sb) {
        sb.append(") VALUES (");

        return true;
    }

    @Override
    protected void appendEnd(StringBuilder sb) {
        sb.append(")");
    }

    abstract boolean accepts(ColumnMeta col);

}
