/*
 * Renders a SELECT for a WhereClause: appendStart writes the optional DISTINCT and the clause's
 * columns, and appendEnd the table, then WHERE and ORDER BY only when the clause yields them.
 */
package elrevo.android.data;

final class SelectStatement extends Statement
{

	private final WhereClause<?> clause;

	SelectStatement(SqlDialect dialect, WhereClause<?> clause)
	{
		super(dialect, clause.table);

		this.clause = clause;
	}

	@Override
	boolean appendStart(StringBuilder sb)
	{
		sb.append("SELECT ");

		if (clause.isDistinct()) {
			sb.append("DISTINCT ");
		}

		final ColumnMeta[] cols = clause.columns.getColumns();

		// Example: columns id and name give "SELECT id, name", and with null where and order SQL
		// the end is only " FROM " plus the table name.
		for (int k = 0; k < cols.length; k++) {
			if (k > 0) {
				sb.append(", ");
			}

			sb.append(cols[k].name);
		}

		return false;
	}

	@Override
	void appendEnd(StringBuilder sb)
	{
		sb.append(" FROM ");
		sb.append(table.name);

		if (clause != null) {
			final String where = clause.getSql();

			if (where != null) {
				sb.append(" WHERE ");
				sb.append(where);
			}

			final String order = clause.getOrderSql();

			if (order != null) {
				sb.append(" ORDER BY ");
				sb.append(order);
			}
		}
	}
}
