/*
 * Builds a MetaRegistry by letting the provider created for a class loader fill it.
 */
package elrevo.android.data;

import javax.persistence.PersistenceException;

final class MetaLoader
{
    public MetaRegistry buildMeta(ClassLoader loader)
    {
        // A null loader falls back to the current thread's context class loader.
        if( loader == null ){
            loader = Thread.currentThread().getContextClassLoader();
        }

        try{
            final MetaRegistry registry = new MetaRegistry();

            AbstractProvider.createLoader(loader).initialize(registry);

            return registry;
        }
        catch( final RuntimeException ex ){
            throw ex;
        }
        catch( Exception ex ){
            throw new PersistenceException(ex);
        }
    }
}
