/*
 * Static front for the single storage Provider, chosen once when the class initializes.
 * loadProvider collects provider class names from every META-INF/services file named after the
 * nested Provider class, rejects more than one distinct name, and falls back to the ae class when
 * no listed provider can be created; open and register only forward to the chosen provider.
 */
package elrevo.android.data;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashSet;

import elrevo.logging.Logger;
import org.apache.commons.io.IOUtils;

public final class StorageFactory
{
	abstract static class Provider
	{
		abstract Storage open(String name, Object context, StorageCallback callback, int version);

		abstract void register(Class<?> entityClass);
	}

	private static final Logger log = Logger.get();

	private static final Provider provider = loadProvider();

	public static Storage open(String name, Object context, StorageCallback callback, int version)
	{
		return provider.open(name, context, callback, version);
	}

	public static void register(Class<?> entityClass)
	{
		provider.register(entityClass);
	}

	private static Provider loadProvider()
	{
		// With no context loader, the factory's own loader is used.
		ClassLoader loader = Thread.currentThread().getContextClassLoader();

		if (loader == null) {
			loader = StorageFactory.class.getClassLoader();
		}

		final String className = Provider.class.getSimpleName();
		final String classProvider = StorageFactory.class.getName() + "$" + className;
		final String resourceProvider = "META-INF/services/" + classProvider;

		try {
			// A LinkedHashSet keeps first-seen order and drops repeats, so two jars listing the
			// same class count as one provider.
			final Collection<String> providers = new LinkedHashSet<>();
			final Enumeration<URL> resources = loader.getResources(resourceProvider);

			while (resources.hasMoreElements()) {
				final URL resource = resources.nextElement();
				final InputStream is = resource.openStream();

				try {
					// As in a ServiceLoader file, '#' starts a comment, and blank lines and spaces
					// around a name are skipped.
					for (final String line : IOUtils.readLines(is)) {
						final String name = line.replaceFirst("#.*", "").trim();

						if (name.length() > 0) {
							providers.add(name);
						}
					}
				} catch (final IOException e) {
					// An unreadable file is only logged, and none of its names are used.
					log.warn("Could not read %s", resource);
				} finally {
					IOUtils.closeQuietly(is);
				}
			}

			if (providers.size() > 1) {
				// ExceptionInInitializerError is an Error, so the catch of Exception below does
				// not wrap it and it propagates unchanged.
				throw new ExceptionInInitializerError(String.format("Found multiple %s in %s", resourceProvider, providers));
			}

			for (final String providerName : providers) {
				try {
					return (Provider) loader.loadClass(providerName).newInstance();
				} catch (final Exception e) {
					// A listed provider that fails to instantiate is logged, and the fallback
					// below is used instead.
					log.warn("Could not load %s", providerName);
				}
			}

			return (Provider) loader.loadClass("elrevo.android.data.ae").newInstance();

		} catch (final Exception e) {
			log.error("cannot create instance", e);

			throw new ExceptionInInitializerError("Cannot create SF instance");
		}
	}

}
