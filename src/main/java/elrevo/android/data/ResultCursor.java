/*
 * Holds a query's results as fully loaded entities and exposes them both as a List and as an
 * Android Cursor. The constructor reads each row of the source cursor into a new entity, runs its
 * PostLoad callback and closes the source, so no database cursor stays open. Cursor getters read
 * entity fields by reflection through the clause's column map. Closing drops the array, and every
 * method that calls checkIndex then throws IllegalStateException.
 */
package elrevo.android.data;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;

import java.lang.reflect.Array;
import java.util.AbstractList;

import javax.persistence.PostLoad;

class ResultCursor<E> extends AbstractList<E> implements Cursor
{
	final private WhereClause<E> clause;
	/**
	 * Null once closed, which is what isClosed and checkIndex test for.
	 */
	private E[]					items;
	/**
	 * Starts before the first row, so the first moveToNext lands on the first item.
	 */
	private int					position = -1;

	ResultCursor(final WhereClause<E> clause, final Cursor cursor)
	{
		this.clause = clause;

		final int count = cursor.getCount();

		// Creating the array with the entity's runtime class makes the unchecked cast to E[] hold.
		this.items = (E[]) Array.newInstance(this.clause.table.entity.entityClass, count);

		for (int ix = 0; ix < count; ix++) {
			cursor.moveToNext();
			this.items[ix] = readEntity(cursor);
		}

		cursor.close();
	}

	@Override
	public void close()
	{
		// Closing again, or after deactivate, does nothing.
		this.items = null;
	}

	/**
	 * Reuses the buffer's array when it is long enough and replaces it otherwise; sizeCopied is
	 * the string length, or 0 for a null value.
	 */
	@Override
	public void copyStringToBuffer(int field, CharArrayBuffer buffer)
	{
		checkIndex(null);

		final String result = getString(field);

		if (result != null) {
			final char[] data = buffer.data;

			if (data != null && data.length >= result.length()) {
				result.getChars(0, result.length(), data, 0);
			} else {
				buffer.data = result.toCharArray();
			}

			buffer.sizeCopied = result.length();
		} else {
			buffer.sizeCopied = 0;
		}
	}

	@Override
	public void deactivate()
	{
		close();
	}

	@Override
	public E get(final int index)
	{
		checkIndex(index);
		return this.items[index];
	}

	@Override
	public byte[] getBlob(int field)
	{
		checkIndex(null);
		return (byte[]) valueAt(field);
	}

	@Override
	public int getColumnCount()
	{
		checkIndex(null);
		return this.clause.columns.size();
	}

	/**
	 * Looks up a Java field name, not an SQL column name; a negative result means the name is
	 * unknown, which getColumnIndexOrThrow turns into IllegalArgumentException.
	 */
	@Override
	public int getColumnIndex(String field)
	{
		checkIndex(null);
		return this.clause.columns.indexOfField(field);
	}

	@Override
	public int getColumnIndexOrThrow(String field) throws IllegalArgumentException
	{
		checkIndex(null);

		final int index = this.clause.columns.indexOfField(field);

		if (index < 0) {
			throw new IllegalArgumentException(field);
		}

		return index;
	}

	@Override
	public String getColumnName(int field)
	{
		checkIndex(null);
		return this.clause.columns.getFieldNames()[field];
	}

	@Override
	public String[] getColumnNames()
	{
		checkIndex(null);
		return this.clause.columns.getFieldNames();
	}

	@Override
	public int getCount()
	{
		checkIndex(null);
		return this.items.length;
	}

	/**
	 * Null reads as 0, numbers convert directly and anything else is parsed from its text, so
	 * non-numeric text throws NumberFormatException; the other numeric getters follow the same
	 * rule.
	 */
	@Override
	public double getDouble(int field)
	{
		checkIndex(null);
		final Object v = valueAt(field);
		return v == null ? 0
				: v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(v
						.toString());
	}

	@Override
	public Bundle getExtras()
	{
		return Bundle.EMPTY;
	}

	@Override
	public float getFloat(int field)
	{
		checkIndex(null);
		final Object v = valueAt(field);
		return v == null ? 0f : v instanceof Number ? ((Number) v).floatValue() : Float
				.parseFloat(v.toString());
	}

	@Override
	public int getInt(int field)
	{
		checkIndex(null);
		final Object v = valueAt(field);
		// Number.intValue truncates and wraps, so a stored 3.7 reads as 3.
		return v == null ? 0 : v instanceof Number ? ((Number) v).intValue() : Integer
				.parseInt(v.toString());
	}

	@Override
	public long getLong(int field)
	{
		checkIndex(null);
		final Object v = valueAt(field);
		return v == null ? 0 : v instanceof Number ? ((Number) v).longValue() : Long
				.parseLong(v.toString());
	}

	@Override
	public int getPosition()
	{
		checkIndex(null);
		return this.position;
	}

	@Override
	public short getShort(int field)
	{
		checkIndex(null);
		final Object v = valueAt(field);
		return v == null ? 0 : v instanceof Number ? ((Number) v).shortValue() : Short
				.parseShort(v.toString());
	}

	@Override
	public String getString(int field)
	{
		checkIndex(null);
		final Object v = valueAt(field);
		return v != null ? v.toString() : null;
	}

	@Override
	public boolean getWantsAllOnMoveCalls()
	{
		checkIndex(null);
		return false;
	}

	/**
	 * Valid positions run from -1, before the first row, to items.length, after the last.
	 */
	@Override
	public boolean isAfterLast()
	{
		checkIndex(null);
		return this.position >= this.items.length;
	}

	@Override
	public boolean isBeforeFirst()
	{
		checkIndex(null);
		return this.position < 0;
	}

	@Override
	public boolean isClosed()
	{
		return this.items == null;
	}

	@Override
	public boolean isFirst()
	{
		checkIndex(null);
		return this.position == 0;
	}

	@Override
	public boolean isLast()
	{
		checkIndex(null);
		return this.position == this.items.length - 1;
	}

	@Override
	public boolean isNull(int field)
	{
		checkIndex(null);
		return valueAt(field) == null;
	}

	/**
	 * Clamps the position to the range -1 to items.length and returns false when it lands outside
	 * the rows. With 3 items at position 1, move(5) stops at 3 and returns false. An offset of 0
	 * returns true without moving.
	 */
	@Override
	public boolean move(int offset)
	{
		checkIndex(null);

		boolean result = true;

		if (offset > 0) {
			this.position = Math.min(this.position + offset, this.items.length);
			if (this.position >= this.items.length) {
				result = false;
			}
		} else if (offset < 0) {
			this.position = Math.max(this.position + offset, -1);
			if (this.position < 0) {
				result = false;
			}
		}

		return result;
	}

	@Override
	public boolean moveToFirst()
	{
		checkIndex(null);
		this.position = 0;
		// On an empty result this leaves position 0 and returns false.
		return this.position < this.items.length;
	}

	@Override
	public boolean moveToLast()
	{
		checkIndex(null);
		// An empty result gives -1, before the first row, and false.
		this.position = this.items.length - 1;
		return this.position >= 0;
	}

	@Override
	public boolean moveToNext()
	{
		return move(1);
	}

	@Override
	public boolean moveToPosition(int position)
	{
		// The position is stored as given, without clamping, even when false is returned.
		this.position = position;
		return this.position >= 0 && this.position < this.items.length;
	}

	@Override
	public boolean moveToPrevious()
	{
		return move(-1);
	}

	@Override
	public void registerContentObserver(ContentObserver observer)
	{
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer)
	{
	}

	/**
	 * The results cannot be reloaded: requery closes the cursor and reports failure, so the query
	 * must be run again.
	 */
	@Override
	public boolean requery()
	{
		close();
		return false;
	}

	@Override
	public Bundle respond(Bundle extras)
	{
		return Bundle.EMPTY;
	}

	@Override
	public void setNotificationUri(ContentResolver cr, Uri uri)
	{
	}

	@Override
	public Uri getNotificationUri()
	{
		return null;
	}

	@Override
	public void setExtras(Bundle extras)
	{
	}

	@Override
	public int getType(int field)
	{
		return FIELD_TYPE_NULL;
	}

	@Override
	public int size()
	{
		return this.items.length;
	}

	@Override
	public void unregisterContentObserver(ContentObserver observer)
	{
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer)
	{
	}

	/**
	 * A null index only checks that the cursor is open; a given index must also lie within the
	 * rows.
	 */
	private void checkIndex(final Integer index)
	{
		if (this.items == null) {
			throw new IllegalStateException("The cursor has been closed");
		}

		if (index != null && (index < 0 || index >= this.items.length)) {
			throw new IllegalArgumentException("Index invalid " + index);
		}
	}

	/**
	 * Fields are filled before the PostLoad callback runs, so the callback sees loaded values.
	 */
	private E readEntity(final Cursor cursor)
	{
		final E entity = (E) this.clause.table.entity.newInstance();

		SqliteStorage.readColumns(cursor, this.clause.columns, entity);
		this.clause.table.entity.invokeCallback(entity, PostLoad.class);

		return entity;
	}

	private Object valueAt(final int field)
	{
		// Reads the field from the entity at the current position; get throws when the position is
		// outside the rows. field indexes the field names, as getColumnIndex gives it.
		return this.clause.columns.byField(getColumnName(field)).field.get(get(this.position));
	}
}
