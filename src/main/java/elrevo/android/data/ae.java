/*
 * Fallback provider whose handlers are SqliteStorage instances.
 */
package elrevo.android.data;

class ae extends AbstractProvider
{
	@Override
	SqliteStorage createHandler(StorageImpl stor, Object context)
	{
		return new SqliteStorage(stor, context);
	}
}
