/*
 * Wraps one reflected entity field with its name, Java type, mapped column type and @Lob flag, and
 * reads or writes that field on entity objects. The field is made accessible at construction so
 * private fields work. Reflection failures from get and set surface as unchecked
 * PersistenceException. Instances sort by field name.
 */
package elrevo.android.data;

import java.lang.reflect.Field;

import javax.persistence.Lob;
import javax.persistence.PersistenceException;

class PersistentField extends SchemaHolder implements Comparable<PersistentField>
{
	final EntityMeta	entity;
	final Field			field;
	final String		fieldName;
	final Class<?>		type;
	final JavaFieldType	columnType;

	final boolean		lob;

	PersistentField(final EntityMeta meta, final Field field)
	{
		super(meta);

		this.entity = meta;
		this.field = field;
		this.fieldName = field.getName();
		this.type = field.getType();
		this.columnType = JavaFieldType.forJavaClass(type);
		this.lob = field.isAnnotationPresent(Lob.class);

		// Without this, get and set on a private field would throw IllegalAccessException.
		field.setAccessible(true);
	}

	@Override
	public int compareTo(final PersistentField other)
	{
		return compareByName(other);
	}

	public int compareByName(final PersistentField other)
	{
		return Util.compare(this.fieldName, other.fieldName);
	}

	@Override
	public String toString()
	{
		return this.field.toString();
	}

	Object get(final Object target)
	{
		try {
			return this.field.get(target);
		} catch (final IllegalArgumentException e) {
			throw new PersistenceException(e);
		} catch (final IllegalAccessException e) {
			throw new PersistenceException(e);
		}
	}

	void set(final Object target, final Object value)
	{
		try {
			this.field.set(target, value);
		} catch (final IllegalArgumentException e) {
			throw new PersistenceException(e);
		} catch (final IllegalAccessException e) {
			throw new PersistenceException(e);
		}
	}
}
