/*
 * Base for loaders that fill a MetaRegistry using the class loader given at construction.
 */
package elrevo.android.data;

abstract class RegistryInitializer
{
	final ClassLoader classLoader;

	RegistryInitializer(ClassLoader loader)
	{
		this.classLoader = loader;
	}

	abstract void initialize(MetaRegistry reg) throws Exception;
}
