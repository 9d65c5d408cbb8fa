/*
 * Keeps entities in an Android SQLite database that the constructor opens and release closes. open
 * brings the schema to the expected version inside one transaction, by creating tables or running
 * upgrade scripts. Statements are compiled per call, and bindValue binds their parameters with a
 * per-type encoding that readColumn reverses when rows are read back into entity fields. Inserts
 * through apply reload the entity by rowid, and queries return fully loaded ResultCursor lists.
 */
package elrevo.android.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityNotFoundException;
import javax.persistence.NonUniqueResultException;
import javax.persistence.PersistenceException;
import javax.persistence.PostLoad;

import org.apache.commons.io.IOUtils;

import elrevo.logging.Logger;

final class SqliteStorage extends AbstractStorage<Context>
{
	private static final Logger logger = Logger.forClass(AbstractStorage.class);
	static final SqlDialect dialect = new SQLiteDialect();

	/**
	 * Finds the column by its SQL name in the cursor and writes the converted value into target's
	 * field; SQL NULL becomes the Java type's defaultValue.
	 */
	static void readColumn(final Cursor cursor, final ColumnMeta col, final Object target)
	{
		final int index = cursor.getColumnIndex(col.name);
		Object value = null;

		if (cursor.isNull(index)) {
			value = col.field.columnType.defaultValue;
		} else {
			switch (col.field.columnType) {
				case BOOLEAN:
				case LBOOLEAN:
					value = cursor.getInt(index) != 0;
					break;
				case BYTE:
				case LBYTE:
					// Bytes and chars are read as shorts and narrowed, so a stored 300 read into a
					// byte field becomes 44.
					value = (byte) cursor.getShort(index);
					break;
				case SHORT:
				case LSHORT:
					value = cursor.getShort(index);
					break;
				case CHAR:
				case LCHAR:
					value = (char) cursor.getShort(index);
					break;
				case INT:
				case LINT:
					value = cursor.getInt(index);
					break;
				case LONG:
				case LLONG:
					value = cursor.getLong(index);
					break;
				case FLOAT:
				case LFLOAT:
					value = cursor.getFloat(index);
					break;
				case DOUBLE:
				case LDOUBLE:
					value = cursor.getDouble(index);
					break;
				case LENUM:
					switch (col.type) {
						case INTEGER:
							// INTEGER enum columns hold the ordinal and TEXT ones the constant
							// name, matching bindValue; an out-of-range ordinal or an unknown name
							// throws.
							value = col.field.type.getEnumConstants()[cursor.getInt(index)];
							break;
						case TEXT:
							value = Enum.valueOf((Class) col.field.type, cursor.getString(index));
							break;
						default:
							throw new IllegalArgumentException();
					}
					break;
				case LTEXT:
					value = cursor.getString(index);
					break;
				case LBLOB:
					value = cursor.getBlob(index);
					break;
				case LDATE:
					value = new Date(cursor.getLong(index));
					break;
				default:
					break;
			}
		}

		col.field.set(target, value);
	}

	static void readColumns(final Cursor cursor, final ColumnMap columns, final Object target)
	{
		for (final ColumnMeta col : columns.getColumns()) {
			readColumn(cursor, col, target);
		}
	}

	/**
	 * runUpgradeScript turns this into a resource folder path.
	 */
	final String packageName;
	private SQLiteDatabase db;

	SqliteStorage(final StorageImpl storage, final Object context)
	{
		super(storage, (Context) context);

		this.packageName = this.context.getPackageName();
		// Creates the database file if it is absent, private to the app; open handles its schema
		// version.
		this.db = this.context.openOrCreateDatabase(this.name, Context.MODE_PRIVATE, null);
	}

	@Override
	void beginTransaction()
	{
		this.db.beginTransaction();
	}

	/**
	 * Binds the clause's values as parameters 1, 2 and on, in column order, and returns the first
	 * column of the single result row as a long, so an AVG loses its fraction.
	 */
	@Override
	long aggregate(final AggregateQuery statement)
	{
		final SQLiteStatement stmt = this.db.compileStatement(statement.getSQL());

		try {
			final ColumnMeta[] bounds = statement.clause.getColumns();
			final Object[] values = statement.clause.getValues();

			for (int k = 0; k < bounds.length; k++) {
				bindValue(stmt, k + 1, values[k], bounds[k]);
			}

			return stmt.simpleQueryForLong();
		} finally {
			stmt.close();
		}
	}

	/**
	 * Compares the stored schema version with expectedVersion; a stored 0 means a new database,
	 * whose tables are created before notifyCreate. Any exception skips setTransactionSuccessful,
	 * so the whole transaction rolls back.
	 */
	@Override
	void open(final int expectedVersion)
	{
		final int version = this.db.getVersion();

		this.db.beginTransaction();

		try {
			if (version != expectedVersion) {
				if (version == 0) {
					Util.createTables(this);
					notifyCreate();
				} else {
					int lastVersion;

					// A stored version above the expected one restarts from 1, so the scripts from
					// 2 up to expectedVersion run again.
					if (version > expectedVersion) {
						lastVersion = 1;
					} else {
						lastVersion = version;
					}

					// Runs the script for each version after lastVersion up to expectedVersion: a
					// stored 3 and an expected 5 run upgrade-4 and upgrade-5.
					for (int k = lastVersion; k < expectedVersion; k++) {
						runUpgradeScript(k + 1);
					}

					// Upgrade scripts run before createTables, in the same transaction.
					Util.createTables(this);
					notifyUpgrade(lastVersion, expectedVersion);
				}
			} else if (expectedVersion == 0) {
				// With expectedVersion 0 the stored version stays 0, so createTables runs on every
				// open.
				Util.createTables(this);
			}

			notifyOpen();

			// The new version is written inside the transaction, so a rollback keeps the old one.
			this.db.setVersion(expectedVersion);
			this.db.setTransactionSuccessful();
		} finally {
			this.db.endTransaction();
		}
	}

	/**
	 * Binds each of the statement's bound columns from target's fields, starting at parameter 1,
	 * then executes.
	 */
	@Override
	void apply(final Statement statement, final Object target)
	{
		final String sql = statement.getSQL();
		final SQLiteStatement stmt = this.db.compileStatement(sql);

		try {
			for (int k = 0; k < statement.boundColumns.size(); k++) {
				bindParam(stmt, k + 1, target, statement.boundColumns.get(k));
			}

			// Only SQL that begins exactly with "INSERT INTO " counts as an insert; its target is
			// then read back from the new row so generated keys and defaults appear on the object.
			if (sql.startsWith("INSERT INTO ")) {
				final long rowId = stmt.executeInsert();

				reloadByRowId(target, rowId);
			} else {
				stmt.execute();
			}
		} finally {
			stmt.close();
		}
	}

	@Override
	void execute(final String sql)
	{
		// Splits at every ';', including one inside quoted text. Lines that start with "--" are
		// dropped, so a piece of comments alone is skipped and a statement after them still runs.
		for (String stmt : sql.split(";")) {
			stmt = stmt.replaceAll("(?m)^\\s*--.*$", "").trim();

			if (stmt.length() == 0) {
				continue;
			}

			logger.trace("BATCH: %s", stmt);
			// A failing piece throws and stops the rest; pieces already run stay applied unless an
			// enclosing transaction rolls back.
			this.db.execSQL(stmt);
		}
	}

	/**
	 * Requires exactly one matching row and copies only the clause's columns. No row throws
	 * EntityNotFoundException; a second row throws NonUniqueResultException after target's fields
	 * already hold the first.
	 */
	@Override
	<T> T refresh(final T target, final WhereClause<T> clause)
	{
		final EntityTable table = this.registry.tableOf(target.getClass());
		final Cursor cursor = this.db.query(table.name, table.columns.getColumnNames(),
											clause.getSql(), clause.getValueSql(),
											null, null, null, null);

		try {
			if (!cursor.moveToFirst()) {
				throw new EntityNotFoundException(clause.getSql());
			}

			readColumns(cursor, clause.columns, target);

			if (cursor.moveToNext()) {
				throw new NonUniqueResultException(clause.getSql());
			}

			table.entity.invokeCallback(target, PostLoad.class);
		} finally {
			cursor.close();
		}

		return target;
	}

	@Override
	void endTransaction(final boolean ok)
	{
		if (ok)
			this.db.setTransactionSuccessful();
		this.db.endTransaction();
	}

	@Override
	SqlDialect getDialect()
	{
		return dialect;
	}

	/**
	 * Binds the statement's precomputed values in order; an insert here keeps no row id and
	 * reloads no object.
	 */
	@Override
	void run(final BoundStatement statement)
	{
		final String sql = statement.getSQL();
		final SQLiteStatement stmt = this.db.compileStatement(sql);

		try {
			final BoundValue[] bounds = statement.getBoundValues();

			for (int k = 0; k < bounds.length; k++) {
				final BoundValue bound = bounds[k];

				bindValue(stmt, k + 1, bound.value, bound.column);
			}

			if (statement instanceof BoundInsert) {
				stmt.executeInsert();
			} else {
				stmt.execute();
			}
		} finally {
			stmt.close();
		}
	}

	@Override
	void release()
	{
		if (this.db != null) {
			this.db.close();
		}

		this.db = null;
	}

	void runUpgradeScript(final int version)
	{
		// For package a.b.c and version 3 the resource is a/b/c/upgrade-3.sql, loaded through the
		// thread's context class loader.
		final String script = this.packageName.replace('.', '/') + "/upgrade-" + version + ".sql";
		final ClassLoader loader = Thread.currentThread().getContextClassLoader();
		final InputStream stream = loader.getResourceAsStream(script);

		if (stream == null) {
			// A version without a script is skipped silently.
			return;
		}

		logger.debug("FOUND upgrade script %s", script);

		List<String> lines;

		try {
			try {
				// Lines are decoded with the platform default charset.
				lines = IOUtils.readLines(stream);
			} catch (final IOException e) {
				throw new PersistenceException("Cannot read " + script);
			}
		} finally {
			IOUtils.closeQuietly(stream);
		}

		final StringBuilder sb = new StringBuilder();

		for (final String line : lines) {
			sb.append(line);
			sb.append("\n");
		}

		String sql = sb.toString().trim();
		final int length = sql.length();

		// Makes sure the script text ends with ';' before execute splits it.
		if (length > 0 && sql.charAt(length - 1) != ';') {
			sql = sql + ";";
		}

		execute(sql);
	}

	/**
	 * Fetches at most one row and returns null, not an exception, when nothing matches.
	 */
	@Override
	<T> T find(final WhereClause<T> clause)
	{
		final List<T> first = list(clause, 0, 1);

		return first.isEmpty() ? null : first.get(0);
	}

	@Override
	<T> List<T> list(final WhereClause<T> clause, final int offset, final int count)
	{
		final EntityTable<T> table = clause.table;
		String limit = null;

		// Builds SQLite's LIMIT text: offset 20 with count 10 gives "20,10", and offset 0 with
		// count 1 gives "1". A count of 0 or less, or Integer.MAX_VALUE, means no limit, and the
		// offset is then ignored too.
		if (count > 0 && count < Integer.MAX_VALUE) {
			final StringBuilder sb = new StringBuilder();

			if (offset > 0 && offset < Integer.MAX_VALUE) {
				sb.append(offset);
				sb.append(",");
			}

			sb.append(count);

			limit = sb.toString();
		}

		// The SELECT text is built only for trace logging; the real query goes through
		// SQLiteQueryBuilder.
		if (logger.isEnabled(Logger.Level.TRACE)) {
			final SelectStatement sel = new SelectStatement(getDialect(), clause);
			logger.trace("%s", sel.getSQL());
		}

		final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

		builder.setTables(table.name);
		builder.setDistinct(clause.isDistinct());

		final Cursor cursor = builder.query(this.db,
											clause.columns.getColumnNames(),
											clause.getSql(),
											clause.getValueSql(),
											null, null,
											clause.getOrderSql(),
											limit);

		return new ResultCursor<T>(clause, cursor);
	}

	/**
	 * Reads the column's field from target. A non-null value in a column with a reference is bound
	 * by recursing into the referenced column on that value. Null is rejected unless the column is
	 * nullable or generated.
	 */
	private void bindParam(final SQLiteProgram stmt, final int index, final Object target, final ColumnMeta col)
	{
		final Object value = col.field.get(target);

		if (value != null && col.reference != null) {
			bindParam(stmt, index, value, col.reference);
		} else if (value == null && !col.nullable && !col.generated) {
			throw new PersistenceException(String.format("Column %s is not nullable for %s", col.name, col.field.field));
		} else {
			bindValue(stmt, index, value, col);
		}
	}

	/**
	 * Encodes by the field's Java type: booleans as 1 or 0, integers and chars as longs, floating
	 * types as doubles, dates as epoch milliseconds, and enums as ordinal or name per the column's
	 * SQL type. Types not listed leave the parameter unbound, which SQLite reads as NULL.
	 */
	private void bindValue(final SQLiteProgram stmt, final int index, final Object value, final ColumnMeta col)
	{
		logger.trace("BIND[%d] %s", index, value);

		if (value == null) {
			stmt.bindNull(index);
		} else {
			switch (col.field.columnType) {
				case BOOLEAN:
				case LBOOLEAN:
					stmt.bindLong(index, ((Boolean) value).booleanValue() ? 1L : 0L);
					break;
				case BYTE:
				case LBYTE:
				case SHORT:
				case LSHORT:
				case INT:
				case LINT:
				case LONG:
				case LLONG:
					stmt.bindLong(index, ((Number) value).longValue());
					break;
				case CHAR:
				case LCHAR:
					stmt.bindLong(index, ((Character) value).charValue());
					break;
				case FLOAT:
				case LFLOAT:
				case DOUBLE:
				case LDOUBLE:
					stmt.bindDouble(index, ((Number) value).doubleValue());
					break;
				case LTEXT:
					stmt.bindString(index, (String) value);
					break;
				case LBLOB:
					stmt.bindBlob(index, (byte[]) value);
					break;
				case LDATE:
					stmt.bindLong(index, ((Date) value).getTime());
					break;
				case LENUM:
					switch (col.type) {
						case INTEGER:
							stmt.bindLong(index, ((Enum) value).ordinal());
							break;
						case TEXT:
							stmt.bindString(index, ((Enum) value).name());
							break;
						default:
							throw new AssertionError();
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Reads back the row just inserted by its SQLite rowid, copying every table column into target
	 * before PostLoad runs; a row id that matches no row throws EntityNotFoundException.
	 */
	private void reloadByRowId(final Object target, final long rowId)
	{
		final EntityTable table = this.registry.tableOf(target.getClass());
		final String[] whereArgs = { Long.toString(rowId) };
		final Cursor cursor = this.db.query(table.name,
											table.columns.getColumnNames(),
											"rowid = ?",
											whereArgs,
											null,
											null,
											null);

		try {
			if (!cursor.moveToFirst()) {
				throw new EntityNotFoundException("rowid = " + rowId);
			}

			readColumns(cursor, table.columns, target);

			if (cursor.moveToNext()) {
				throw new NonUniqueResultException("rowid = " + rowId);
			}

			table.entity.invokeCallback(target, PostLoad.class);
		} finally {
			cursor.close();
		}
	}
}
