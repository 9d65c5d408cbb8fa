/*
 * Update that sets each updatable non-key column and selects the row by its primary key columns.
 */
package elrevo.android.data;

final class NonKeyUpdate extends UpdateStatement {

    NonKeyUpdate(SqlDialect dialect, EntityTable table) {
        super(dialect, table);
    }

    @Override
    boolean accepts(ColumnMeta col) {
        return !col.primaryKey && col.updatable;
    }
}
