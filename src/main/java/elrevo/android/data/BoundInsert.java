/*
 * Builds an INSERT whose values come up front as parallel field-name and value arrays, not from an
 * entity. Only columns with a supplied value are accepted. Each column that the superclass emits
 * as a bound placeholder has its value recorded in emission order, so getBoundValues lines up with
 * the SQL parameters.
 */
package elrevo.android.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Map;

class BoundInsert extends AbstractInsert implements BoundStatement
{
	/**
	 * Keyed by ColumnMeta instance identity, not by equals.
	 */
	private final Map<ColumnMeta, BoundValue>	values		= new IdentityHashMap<ColumnMeta, BoundValue>();
	private final Collection<BoundValue>		boundValueList	= new ArrayList<BoundValue>();

	BoundInsert(final SqlDialect dialect, final EntityTable table, final String[] fields, final String[] values)
	{
		super(dialect, table);

		for (int k = 0; k < fields.length; k++) {
			final BoundValue b = new BoundValue(table, fields[k], values[k]);

			this.values.put(b.column, b);
		}
	}

	public BoundValue valueFor(final ColumnMeta col)
	{
		return this.values.get(col);
	}

	@Override
	public BoundValue[] getBoundValues()
	{
		return this.boundValueList.toArray(new BoundValue[0]);
	}

	@Override
	protected AppendResult appendSecond(final StringBuilder sb, final ColumnMeta col, final int index)
	{
		final AppendResult out = super.appendSecond(sb, col, index);

		if (out == AppendResult.BOUND) {
			this.boundValueList.add(valueFor(col));
		}

		return out;
	}

	@Override
	boolean accepts(final ColumnMeta col)
	{
		return valueFor(col) != null;
	}
}
