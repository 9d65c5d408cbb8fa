package elrevo.android.data;

import java.util.ArrayList;
import java.util.List;

import elrevo.logging.Logger;

abstract class Statement extends SchemaHolder {

    private static final Logger log = Logger.get();

    final SqlDialect dialect;
    final EntityTable<?> table;
    /**
     * Captured once. Both passes walk columns in this same order.
     */
    final ColumnMeta[] columns;
    final List<ColumnMeta> boundColumns;
    private String value;

    Statement(SqlDialect dialect, EntityTable<?> table) {
        super(table);

        this.dialect = dialect;
        this.table = table;
        this.columns = table.columns.getColumns();
        // Sized for two passes, since one column may be bound in both passes.
        this.boundColumns = new ArrayList<>(this.columns.length * 2);
    }

    /**
     * Built and cached on first call. boundColumns is filled only then.
     */
    public String getSQL() {
        if (this.value == null) {
            this.value = buildSql();
        }

        return this.value;
    }

    abstract boolean appendStart(StringBuilder sb);

    AppendResult appendFirst(StringBuilder sb, ColumnMeta col, int index) {
        return AppendResult.IGNORED;
    }

    AppendResult appendSecond(StringBuilder sb, ColumnMeta col, int index) {
        return AppendResult.IGNORED;
    }

    boolean appendSeparator(StringBuilder sb) {
        return false;
    }

    /**
     * Closes the SQL statement.
     */
    void appendEnd(StringBuilder sb) {
    }

    private String buildSql() {
        final StringBuilder sb = new StringBuilder();

        if (appendStart(sb)) {
            // index counts emitted columns, so subclasses can skip the separator before the first
            // one.
            for (int index = 0, ix = 0; ix < columns.length; ix += 1) {
                final ColumnMeta col = columns[ix];
                final AppendResult out = appendFirst(sb, col, index);

                switch (out) {
                // Falls through on purpose. BOUND records the column and counts it, ADDED only
                // counts it.
                case BOUND:
                    boundColumns.add(col);
                case ADDED:
                    index += 1;
                case IGNORED:
                    break;
                }
            }
        }

        // Runs whenever appendSeparator returns true, even if appendStart returned false.
        if (appendSeparator(sb)) {
            for (int index = 0, ix = 0; ix < columns.length; ix += 1) {
                final ColumnMeta col = columns[ix];
                final AppendResult out = appendSecond(sb, col, index);

                switch (out) {
                case BOUND:
                    boundColumns.add(col);
                case ADDED:
                    index += 1;
                case IGNORED:
                    break;
                }
            }
        }

        appendEnd(sb);

        String sql = sb.toString().trim();

        // cut off everything from the last semicolon on
        final int end = sql.lastIndexOf(';');
        // Any ';' in the text cuts the statement, including one inside a name. A ';' at position 0
        // is kept.
        if (end > 0) {
            sql = sql.substring(0, end);
        }

        log.debug("%s", sql);

        return sql;
    }

    static enum AppendResult {
        /**
         * The column was not used any any way.
         */
        IGNORED,
        /**
         * The column was used in a way that does not require positional
         * binding, like the column list of an {@code INSERT INTO t(col)}.
         */
        ADDED,
        /**
         * The column was used in a way that requires positional binding, like
         * an {@code UPDATE ... SET col=?}
         */
        BOUND;
    }
}
