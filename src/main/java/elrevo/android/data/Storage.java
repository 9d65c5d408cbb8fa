/*
 * Public entry point to one named database: transactions, raw SQL, saving, refreshing and finding
 * entities, query building and paging, aggregates and CSV import. StorageImpl opens the database
 * on the first operation that needs it and rolls back the current transaction when one fails.
 */
package elrevo.android.data;

import java.io.IOException;
import java.io.Reader;
import java.util.List;

public interface Storage
{
	void execute(String sql);

	void beginTransaction();

	void endTransaction();

	void release();

	<T> T save(T entity);

	<T> T refresh(T entity);

	<T> T find(Class<T> entityClass, Object... keys);

	<T> QueryBuilder<T> where(Class<T> entityClass, String field, QueryBuilder.Comparison comparison, Object value);

	<T> QueryBuilder<T> select(Class<T> entityClass);

	<T> List<T> list(QueryBuilder<T> query, int from, int count);

	<T> List<T> fetchAll(QueryBuilder<T> query);

	<T> T fetchOne(QueryBuilder<T> query);

	long aggregate(AggregateFunction function, String field, QueryBuilder<?> query);

	void importCsv(Class<?> entityClass, Reader reader, char separator, String... columns) throws IOException;
}
