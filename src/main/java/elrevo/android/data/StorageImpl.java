/*
 * Implements the public Storage API over one backend handler made by the provider. Every data
 * operation first calls ensureOpen, which opens the handler once at the expected version, and on
 * failure rolls back the current Transaction and rethrows as a PersistenceException. save asks
 * exists for a single matching row and then runs either an InsertStatement or a NonKeyUpdate
 * between the entity's JPA lifecycle callbacks; importCsv makes the same choice per CSV line with
 * ValuedUpdate and BoundInsert.
 */
package elrevo.android.data;

import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.List;

import javax.persistence.PersistenceException;
import javax.persistence.PostPersist;
import javax.persistence.PostUpdate;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;

import elrevo.logging.Logger;
import org.apache.commons.io.IOUtils;

final class StorageImpl extends SchemaHolder implements Storage
{
	/**
	 * Bit set of lifecycle states; hasFlag is true only when every bit of its argument is set.
	 */
	static class StateFlags
	{
		private int value;

		boolean hasFlag(int flag)
		{
			return (value & flag) == flag;
		}

		void set(int flag)
		{
			value |= flag;
		}
	}

	private static final Logger log = Logger.forClass(Storage.class);

	private final StateFlags state = new StateFlags();

	final String name;

	final StorageCallback callback;

	private final int expectedVersion;

	final AbstractStorage<?> handler;

	private final SqlDialect dialect;

	StorageImpl(AbstractProvider factory, MetaRegistry registry, String name, Object context, StorageCallback callback, int expectedVersion)
	{
		super(registry);

		// name and callback must be set before createHandler, because the AbstractStorage
		// constructor copies both from this object.
		this.name = name;
		this.callback = callback;
		this.expectedVersion = expectedVersion;

		this.handler = factory.createHandler(this, context);
		// The dialect comes from the handler, so it is known before the database is opened.
		this.dialect = handler.getDialect();
	}

	@Override
	public void beginTransaction()
	{
		ensureOpen();

		Transaction.begin(handler);
	}

	@Override
	public <T> QueryBuilder<T> select(Class<T> entityClass)
	{
		// Building a query does not call ensureOpen, so it never opens the database; only
		// tableOf's registration check applies.
		return new WhereClause<T>(registry.tableOf(entityClass));
	}

	@Override
	public <T> QueryBuilder<T> where(Class<T> entityClass, String field, QueryBuilder.Comparison comparison, Object value)
	{
		final WhereClause<T> where = new WhereClause<T>(registry.tableOf(entityClass));

		where.restart(field, comparison, value);

		return where;
	}

	@Override
	public void endTransaction()
	{
		ensureOpen();

		Transaction.end();
	}

	@Override
	public void execute(String sql)
	{
		ensureOpen();

		try {
			handler.execute(sql);
		} catch (final PersistenceException ex) {
			// The current Transaction is rolled back before rethrowing; a PersistenceException
			// passes through unchanged and anything else is wrapped.
			Transaction.rollback();
			throw ex;
		} catch (final Throwable ex) {
			Transaction.rollback();
			throw new PersistenceException(ex);
		}
	}

	@Override
	public <T> T find(Class<T> entityClass, Object... keys)
	{
		ensureOpen();

		final EntityTable<T> e = registry.tableOf(entityClass);

		try {
			final WhereClause<T> where = new WhereClause<T>(e, false, keys);

			return handler.find(where);
		} catch (final PersistenceException ex) {
			Transaction.rollback();
			throw ex;
		} catch (final Throwable ex) {
			Transaction.rollback();
			throw new PersistenceException(ex);
		}
	}

	@Override
	public <T> T fetchOne(QueryBuilder<T> query)
	{
		ensureOpen();

		try {
			return handler.find((WhereClause<T>) query);
		} catch (final PersistenceException ex) {
			Transaction.rollback();
			throw ex;
		} catch (final Throwable ex) {
			Transaction.rollback();
			throw new PersistenceException(ex);
		}
	}

	@Override
	public <T> List<T> fetchAll(QueryBuilder<T> query)
	{
		ensureOpen();

		try {
			// No paging: offset 0 and up to Integer.MAX_VALUE rows.
			return handler.list((WhereClause<T>) query, 0, Integer.MAX_VALUE);
		} catch (final PersistenceException ex) {
			Transaction.rollback();
			throw ex;
		} catch (final Throwable ex) {
			Transaction.rollback();
			throw new PersistenceException(ex);
		}

	}

	@Override
	public <T> List<T> list(QueryBuilder<T> query, int from, int count)
	{
		ensureOpen();

		try {
			return handler.list((WhereClause<T>) query, from, count);
		} catch (final PersistenceException ex) {
			Transaction.rollback();
			throw ex;
		} catch (final Throwable ex) {
			Transaction.rollback();
			throw new PersistenceException(ex);
		}
	}

	@Override
	public long aggregate(AggregateFunction function, String field, QueryBuilder<?> query)
	{
		ensureOpen();

		try {
			final AggregateQuery agg = new AggregateQuery(dialect, function, field, (WhereClause<?>) query);

			return handler.aggregate(agg);
		} catch (final PersistenceException ex) {
			Transaction.rollback();
			throw ex;
		} catch (final Throwable ex) {
			Transaction.rollback();
			throw new PersistenceException(ex);
		}
	}

	@Override
	public void importCsv(Class<?> entityClass, Reader r, char sep, String... fields) throws IOException
	{
		ensureOpen();

		final EntityTable<?> t = registry.tableOf(entityClass);

		try {
			// The whole input is read into memory first, so the line count is known before any row
			// is written.
			final List<String> lines = IOUtils.readLines(r);
			final int sz = lines.size();

			// A negative count announces the total: for three lines the callback sees (-3, null),
			// then (0, values), (1, values), (2, values).
			if (this.callback != null)
				this.callback.onProgress(-sz, null);

			for (int k = 0; k < sz; k++) {
				final String ln = lines.get(k);

				log.debug("IMPORT %s%s from %s", entityClass.getSimpleName(), Arrays.asList(fields), ln);

				final String[] values = Util.split(ln, sep);

				final ValuedUpdate stmt = new ValuedUpdate(this.dialect, t, fields, values);

				// update an existing row when possible, otherwise insert a new one
				if (stmt.exists(this.handler)) {
					this.handler.run(stmt);
				} else {
					this.handler.run(new BoundInsert(this.dialect, t, fields, values));
				}

				if (this.callback != null)
					this.callback.onProgress(k, values);
			}
		} catch (final PersistenceException ex) {
			Transaction.rollback();
			throw ex;
		} catch (final Throwable ex) {
			Transaction.rollback();
			throw new PersistenceException(ex);
		}
	}

	@Override
	public <T> T save(T entity)
	{
		ensureOpen();

		// The runtime class itself must be registered: tableOf looks it up by identity and throws
		// for an unregistered subclass.
		final Class<?> entityType = entity.getClass();
		final EntityTable t = registry.tableOf(entityType);

		try {
			final boolean exists = exists(t, entity);

			return exists ? update(entity, t) : insert(entity, t);
		} catch (final PersistenceException ex) {
			Transaction.rollback();
			throw ex;
		} catch (final Throwable ex) {
			Transaction.rollback();
			throw new PersistenceException(ex);
		}
	}

	@Override
	public <T> T refresh(T entity)
	{
		ensureOpen();

		try {
			final EntityTable table = registry.tableOf(entity.getClass());
			final WhereClause where = new WhereClause(table, true, entity);

			return (T) this.handler.refresh(entity, where);
		} catch (final PersistenceException ex) {
			Transaction.rollback();
			throw ex;
		} catch (final Throwable ex) {
			Transaction.rollback();
			throw new PersistenceException(ex);
		}
	}

	@Override
	public void release()
	{
		if (this.state.hasFlag(4)) {
			throw new IllegalStateException(String.format("The storage %s has been already released", this.name));
		}

		try {
			this.handler.release();
		} finally {
			// Set in finally, so a release whose handler call throws still leaves the storage
			// released and unusable.
			this.state.set(4);
		}
	}

	/**
	 * If any key column value is null, the entity is treated as new without querying. Otherwise
	 * exactly one matching row is needed, and zero or several rows mean insert.
	 */
	boolean exists(EntityTable t, Object o)
	{
		for (final ColumnMeta f : t.primaryKey.getColumns()) {
			final Object value = f.field.get(o);

			if (value == null) {
				return false;
			}
		}

		// Example: a key of (5, null) returns false at once; a key of (5, 7) counts matching rows
		// and returns true only for a count of one.
		final WhereClause<?> where = new WhereClause(t, true, o);
		final AggregateQuery agg = new AggregateQuery(this.dialect, AggregateFunction.COUNT, "*", where);
		final long count = this.handler.aggregate(agg);

		return count == 1;
	}

	void ensureOpen()
	{
		// flags: 1 = opening, 2 = opened, 4 = released, 8 = removed
		if (this.state.hasFlag(4)) {
			throw new IllegalStateException(String.format("The storage %s has been released", this.name));
		}

		if (this.state.hasFlag(8)) {
			throw new IllegalStateException(String.format("The storage %s has been removed", this.name));
		}

		// Locking on the handler lets only one thread open it; Java locks are reentrant, so a call
		// on the same thread while handler.open runs, such as from a callback given this storage,
		// sees flag 1 and returns instead of opening again.
		synchronized (this.handler) {
			if (this.state.hasFlag(2) || this.state.hasFlag(1)) {
				return;
			}

			this.state.set(1);

			this.handler.open(this.expectedVersion);

			this.state.set(2);
		}
	}

	<T> T insert(T entity, EntityTable t)
	{
		final InsertStatement stmt = new InsertStatement(this.dialect, t, entity);

		// Callbacks bracket the write: PrePersist runs before apply, and PostPersist runs only
		// after apply returns.
		t.entity.invokeCallback(entity, PrePersist.class);

		this.handler.apply(stmt, entity);

		t.entity.invokeCallback(entity, PostPersist.class);

		return entity;
	}

	<T> T update(T entity, EntityTable t)
	{
		// NonKeyUpdate is built from the table alone; the entity's values reach the handler
		// through apply.
		final NonKeyUpdate stmt = new NonKeyUpdate(this.dialect, t);

		t.entity.invokeCallback(entity, PreUpdate.class);

		this.handler.apply(stmt, entity);

		t.entity.invokeCallback(entity, PostUpdate.class);

		return entity;
	}

}
