/*
 * Builds a single-value aggregate query, such as SELECT COUNT(*) FROM a table with an optional
 * WHERE from a clause, and records the clause's columns as bound parameters.
 */
package elrevo.android.data;

import java.util.Arrays;

final class AggregateQuery extends Statement
{
	private final AggregateFunction	function;
	private final String			column;
	final WhereClause<?>			clause;

	AggregateQuery(
			final SqlDialect dialect,
			final AggregateFunction func,
			final String fieldName,
			final WhereClause<?> clause)
	{
		super(dialect, clause.table);

		this.function = func;
		// A Java field name is mapped to its column name, while "*" passes through unchanged so
		// that COUNT(*) works.
		this.column = "*".equals(fieldName) ? "*" : this.table.columns.byField(fieldName).name;
		this.clause = clause;
	}

	@Override
	boolean appendStart(final StringBuilder sb)
	{
		sb.append("SELECT ");
		sb.append(this.function);
		sb.append("(");
		sb.append(this.column);
		sb.append(")");

		return false;
	}

	@Override
	void appendEnd(final StringBuilder sb)
	{
		sb.append(" FROM ");
		sb.append(this.table.name);

		final String where = this.clause.getSql();
		if (where != null) {
			sb.append(" WHERE ");
			sb.append(where);

			// Bound columns are added only when there is a WHERE, in the clause's own order, to
			// match its placeholders.
			this.boundColumns.addAll(Arrays.asList(this.clause.getColumns()));
		}
	}
}
