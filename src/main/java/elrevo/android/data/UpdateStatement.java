/*
 * Builds the text of an UPDATE table SET ... WHERE ... statement. appendFirst writes col=? for
 * each column the subclass accepts, and appendSecond writes col=? for every primary key column,
 * joined by AND. Both report BOUND, so Statement records the SET columns first and the key columns
 * after them, in bind order.
 */
package elrevo.android.data;

public abstract class UpdateStatement extends Statement {

    public UpdateStatement(SqlDialect dialect, EntityTable table) {
        super(dialect, table);
    }

    @Override
    protected AppendResult appendFirst(StringBuilder sb, ColumnMeta col, int index) {
        final AppendResult result;

        if (accepts(col)) {
            // index counts only the columns already written, so the first accepted column gets no
            // comma; accepted NAME and AGE give SET NAME=?,AGE=?.
            if (index > 0) {
                sb.append(",");
            }

            sb.append(col.name);
            sb.append("=");
            sb.append("?");

            result = AppendResult.BOUND;
        } else {
            result = AppendResult.IGNORED;
        }

        return result;
    }

    @Override
    protected AppendResult appendSecond(StringBuilder sb, ColumnMeta col, int index) {
        final AppendResult result;

        if (!col.primaryKey) {
            result = AppendResult.IGNORED;
        } else {
            if (index > 0) {
                sb.append(" AND ");
            }

            sb.append(col.name);
            sb.append("=");
            sb.append("?");

            result = AppendResult.BOUND;
        }

        return result;
    }

    @Override
    protected boolean appendStart(StringBuilder sb) {
        sb.append("UPDATE ");
        sb.append(this.table.name);
        sb.append(" SET ");

        return true;
    }

    @Override
    protected boolean appendSeparator(StringBuilder sb) {
        sb.append(" WHERE ");

        return true;
    }

    abstract boolean accepts(ColumnMeta col);
}
