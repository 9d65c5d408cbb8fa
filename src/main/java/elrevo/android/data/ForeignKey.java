/*
 * Records a foreign key as an index on the source table plus a ColumnMap of the referenced target
 * columns. Each put adds one source column and its target, so the two stay paired by position.
 */
package elrevo.android.data;

/**
 * Index whose columns each reference a column of the target table.
 */
class ForeignKey extends IndexMeta
{
	final ColumnMap joinTarget;

	ForeignKey(EntityTable<?> table, EntityTable<?> target, String name)
	{
		super(table, name);

		this.joinTarget = new ColumnMap(target);
	}

	@Override
	void put(ColumnMeta field)
	{
		// A column without a reference cannot be joined.
		if (field.reference == null) {
			throw new IllegalArgumentException();
		}

		super.put(field);

		// The target column is added right after its source, which keeps both maps paired by
		// position.
		joinTarget.put(field.reference);
	}

}
