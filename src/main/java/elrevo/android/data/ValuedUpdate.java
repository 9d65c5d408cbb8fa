/*
 * An UPDATE whose values arrive as parallel arrays of field names and strings, each turned into a
 * BoundValue keyed by its column. The SET list holds only non-key columns that received a value,
 * while the WHERE clause uses every key column. The overridden append methods record bound values
 * in the order the placeholders are written. exists uses the key values to check whether the row
 * is present.
 */
package elrevo.android.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class ValuedUpdate extends UpdateStatement implements BoundStatement {

    /**
     * Keyed by column identity, so a field given twice keeps the later value.
     */
    private final Map<ColumnMeta, BoundValue> values = new IdentityHashMap<>();

    private final Collection<BoundValue> boundValues = new ArrayList<>();

    private final Object[] keyValues;

    /**
     * values must be at least as long as fields; each value is parsed at once, so bad input fails
     * here.
     */
    ValuedUpdate(SqlDialect dialect, EntityTable table, String[] fields, String[] values) {
        super(dialect, table);

        for (int ix = 0; ix < fields.length; ix += 1) {
            final BoundValue bv = new BoundValue(table, fields[ix], values[ix]);

            this.values.put(bv.column, bv);
        }
        final List keys = new ArrayList<>();

        // Key values follow primary-key column order. A key column without a value is skipped,
        // which exists detects through the shorter length.
        for (final ColumnMeta col : this.table.primaryKey.getColumns()) {
            final BoundValue bv = boundValue(col);

            if (bv != null) {
                keys.add(bv.value);
            }
        }

        this.keyValues = keys.toArray();
    }

    public BoundValue boundValue(ColumnMeta col) {
        return this.values.get(col);
    }

    @Override
    public BoundValue[] getBoundValues() {
        // Empty until getSQL has built the text, because the append methods fill the list; getSQL
        // caches its result, so the list is filled once.
        return this.boundValues.toArray(new BoundValue[0]);
    }

    @Override
    protected AppendResult appendFirst(StringBuilder sb, ColumnMeta col, int index) {
        final AppendResult result = super.appendFirst(sb, col, index);

        if (result == AppendResult.BOUND) {
            this.boundValues.add(boundValue(col));
        }

        return result;
    }

    @Override
    protected AppendResult appendSecond(StringBuilder sb, ColumnMeta col, int index) {
        final AppendResult result = super.appendSecond(sb, col, index);

        if (result == AppendResult.BOUND) {
            // A key column with no supplied value adds null here.
            this.boundValues.add(boundValue(col));
        }

        return result;
    }

    @Override
    boolean accepts(ColumnMeta col) {
        return !col.primaryKey && boundValue(col) != null;
    }

    boolean exists(AbstractStorage<?> storage) {
        boolean found = false;

        // With no key values, or a key column without one, the result is false and no query is run.
        if (this.keyValues.length != 0 && this.keyValues.length == this.table.primaryKey.size()) {
            final WhereClause<?> where = new WhereClause<>(this.table, false, this.keyValues);
            final AggregateQuery count = new AggregateQuery(storage.getDialect(), AggregateFunction.COUNT, "*", where);

            found = storage.aggregate(count) > 0L;
        }

        return found;
    }

}
