/*
 * Gives the SQL words a database uses for column types and column options.
 */
package elrevo.android.data;

interface SqlDialect
{
	public enum ColumnOption
	{
		IDENTITY,
		IF_NOT_EXISTS,
		UNIQUE_INDEX
	}

	public String typeName(ColumnMeta col);

	public String keyword(ColumnOption element);
}
