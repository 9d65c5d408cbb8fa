/*
 * Fluent interface for building a WHERE condition on an entity's fields: conditions are joined
 * with AND or OR, whole builders can be grouped, and ascending ordering can be added, with each
 * call returning the builder for chaining.
 */
package elrevo.android.data;

import java.util.Collection;

public interface QueryBuilder<T>
{

    enum Comparison
    {
        /**
         * Each operator ends in a ? placeholder, but WhereClause writes LIKE with an inline quoted
         * value instead.
         */
        LT("< ?"),
        LE("<= ?"),
        EQ("= ?"),
        GE(">= ?"),
        GT("> ?"),
        NE("<> ?"),
        LIKE("LIKE ?"),
        ;

        final String sqlOperator;

        private Comparison(final String sqlOperator)
        {
            this.sqlOperator = sqlOperator;
        }
    }

    public static class ValueSet
    {

        final String fieldName;
        final Object[] values;

        public ValueSet(final String fieldName, final Collection<?> values)
        {
            this.fieldName = fieldName;
            // The collection is copied to an array when the ValueSet is made, so later changes to
            // the collection are not seen.
            this.values = values.toArray();
        }
    }

    QueryBuilder<T> and(QueryBuilder<T> other);

    QueryBuilder<T> where(String fieldName, Comparison comp, Object value);

    QueryBuilder<T> whereIn(String fieldName, ValueSet values);

    QueryBuilder<T> or(String fieldName, Comparison comp, Object value);

    QueryBuilder<T> orIn(String fieldName, ValueSet values);

    QueryBuilder<T> restart(String fieldName, Comparison comp, Object value);

    QueryBuilder<T> orderBy(String fieldName);
}
