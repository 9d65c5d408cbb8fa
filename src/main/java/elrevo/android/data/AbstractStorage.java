/*
 * Base of the backend handlers that StorageImpl drives: each handler is bound to one StorageImpl,
 * copies its name and callback, and implements the query, statement, transaction, open and release
 * operations, while the notify methods pass lifecycle events to the callback.
 */
package elrevo.android.data;

import java.util.List;

abstract class AbstractStorage<C> extends SchemaHolder
{

	final StorageImpl stor;

	final String name;

	final StorageCallback callback;

	final C context;

	AbstractStorage(StorageImpl stor, C context)
	{
		super(stor);

		this.stor = stor;
		// StorageImpl assigns name and callback before it calls createHandler, so both are already
		// set when they are copied here.
		this.name = stor.name;
		this.callback = stor.callback;
		this.context = context;
	}

	abstract long aggregate(AggregateQuery query);

	abstract <T> T find(WhereClause<T> clause);

	abstract <T> T refresh(T entity, WhereClause<T> clause);

	abstract <T> List<T> list(WhereClause<T> clause, int off, int sz);

	abstract void apply(Statement stmt, Object value);

	abstract void run(BoundStatement stmt);

	/**
	 * The callback receives the StorageImpl rather than this handler; with no callback the event
	 * is dropped.
	 */
	final void notifyCreate()
	{
		if (callback != null)
			callback.onCreate(stor);
	}

	final void notifyUpgrade(int oldVersion, int newVersion)
	{
		if (callback != null)
			callback.onUpgrade(stor, oldVersion, newVersion);
	}

	final void notifyOpen()
	{
		if (callback != null)
			callback.onOpen(stor);
	}

	abstract void open(int version);

	abstract void beginTransaction();

	abstract SqlDialect getDialect();

	abstract void execute(String sql);

	abstract void endTransaction(boolean ok);

	abstract void release();
}
