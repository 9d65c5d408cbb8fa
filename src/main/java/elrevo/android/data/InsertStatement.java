/*
 * Insert statement that takes its values from one source entity and leaves out generated columns
 * whose value is still unset.
 */
package elrevo.android.data;

final class InsertStatement extends AbstractInsert
{

	final Object source;

	InsertStatement(SqlDialect dialect, EntityTable table, Object source)
	{
		super(dialect, table);

		this.source = source;
	}

	@Override
	boolean accepts(ColumnMeta field)
	{
		if (!field.insertable)
			return false;

		if (field.generated) {
			final Object value = field.field.get(source);

			if (value == null)
				return false;

			// A primitive field can't be null, so its column type's default value also counts as
			// unset.
			if (field.field.type.isPrimitive() && value.equals(field.field.columnType.defaultValue))
				return false;
		}

		return true;
	}
}
