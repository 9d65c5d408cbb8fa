/*
 * Supplies SQLite's spelling of column types, taken from the column type's enum name, and of the
 * identity, if-not-exists and unique-index options.
 */
package elrevo.android.data;

class SQLiteDialect implements SqlDialect
{
	@Override
	public String typeName(final ColumnMeta col)
	{
		return col.type.name();
	}

	@Override
	public String keyword(final ColumnOption element)
	{
		switch (element) {
			case IDENTITY:
				return "AUTOINCREMENT";
			case IF_NOT_EXISTS:
				return "IF NOT EXISTS";
			case UNIQUE_INDEX:
				return "UNIQUE";
			default:
				throw new AssertionError();
		}
	}
}
