/*
 * Shared base for storage providers: open wraps a subclass handler, made by createHandler, in a
 * StorageImpl, and every StorageImpl and register call uses a single MetaRegistry built lazily
 * under a lock on Storage.class.
 */
package elrevo.android.data;

abstract class AbstractProvider extends StorageFactory.Provider
{
	private static MetaRegistry registry;
	private static final Class<?> lock = Storage.class;

	@SuppressWarnings("rawtypes")
	static MetaRegistry getRegistry(ClassLoader loader)
	{
		synchronized (lock) {
			// The registry is built once, from the first loader passed in; later calls with any
			// other loader get that same registry.
			if (registry == null) {
				registry = new MetaLoader().buildMeta(loader);
			}

			return registry;
		}
	}

	static final RegistryInitializer createLoader(ClassLoader loader)
	{
		return new PersistenceXmlLoader(loader);
	}

	@Override
	public final Storage open(String name, Object context, StorageCallback callback, int version)
	{
		final ClassLoader loader = Thread.currentThread().getContextClassLoader();
		final MetaRegistry registry = getRegistry(loader);
		return new StorageImpl(this, registry, name, context, callback, version);
	}

	@Override
	public void register(Class<?> entityClass)
	{
		getRegistry(entityClass.getClassLoader()).entityOf(entityClass);
	}

	abstract AbstractStorage<?> createHandler(StorageImpl storage, Object context);
}
