/*
 * Reads an entity class by reflection into its persistent columns, its relations and its lifecycle
 * callback methods, then registers itself with the registry. Fields whose JavaFieldType is an
 * entity reference, a List or a Set become Relation objects, and the rest become PersistentField
 * columns. When the superclass is not Object, its columns are first taken from the registry's
 * metadata for it. Callbacks are looked up once per lifecycle annotation and later run by
 * invokeCallback, while newInstance creates empty entities.
 */
package elrevo.android.data;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.persistence.PersistenceException;
import javax.persistence.PostLoad;
import javax.persistence.PostPersist;
import javax.persistence.PostRemove;
import javax.persistence.PostUpdate;
import javax.persistence.PrePersist;
import javax.persistence.PreRemove;
import javax.persistence.PreUpdate;
import javax.persistence.Transient;

/**
 * Metadata from a @Entity annotated class.
 *
 * @param <T> the entity type
 */
final class EntityMeta<T>
        extends SchemaHolder
{

    final Class<T> entityClass;
    /**
     * Both arrays are in TreeSet order, so PersistentField and Relation must be comparable, and of
     * two elements that compare equal only the first is kept.
     */
    final PersistentField[] columns;
    final Relation[] references;

    private final Map<String, PersistentField> fieldMap = new HashMap<String, PersistentField>();
    /**
     * Holds at most one method per lifecycle annotation; the constructor rejects a second one.
     */
    private final Map<Class<? extends Annotation>, Method> callbackMethods = new HashMap<Class<? extends Annotation>, Method>();

    @SuppressWarnings( "unchecked" )
    EntityMeta(final MetaRegistry registry, final Class<T> entityClass)
    {
        super(registry);

        final Set<PersistentField> columnSet = new TreeSet<PersistentField>();
        final Set<Relation> relationSet = new TreeSet<Relation>();
        final Class<?> superclass = entityClass.getSuperclass();

        // Only the superclass's plain columns are added here, from the metadata the registry
        // returns for it.
        if( superclass != null && superclass != Object.class ){
            final EntityMeta superMeta = registry.entityOf(superclass);

            columnSet.addAll(Arrays.asList(superMeta.columns));
        }

        this.entityClass = entityClass;

        for( Field field : entityClass.getDeclaredFields() ){
            // Fields marked @Transient, or declared final, static or transient in Java, are not
            // persisted.
            if( field.isAnnotationPresent(Transient.class) ){
                continue;
            }
            final int modifiers = field.getModifiers();

            if( Modifier.isFinal(modifiers)
                    || Modifier.isStatic(modifiers)
                    || Modifier.isTransient(modifiers) ){
                continue;
            }

            // forJavaClass throws for a type it cannot map, so one unsupported field type makes
            // the whole entity fail.
            final JavaFieldType jft = JavaFieldType.forJavaClass(field.getType());

            switch( jft ){
                case LOBJECT:
                case LLIST:
                case LSET:
                    relationSet.add(Relation.create(this, field));
                    break;
                default:
                    final PersistentField meta = new PersistentField(this, field);

                    columnSet.add(meta);
            }
        }

        this.columns = columnSet.toArray(new PersistentField[0]);
        this.references = relationSet.toArray(new Relation[0]);

        for( PersistentField meta : columnSet ){
            this.fieldMap.put(meta.fieldName, meta);
        }

        // Only methods declared on this class itself are searched, so callbacks inherited from a
        // superclass are not found here.
        for( Class<? extends Annotation> anno : callbackAnnotations ){
            for( Method m : entityClass.getDeclaredMethods() ){
                if( !m.isAnnotationPresent(anno) ){
                    continue;
                }

                if( callbackMethods.containsKey(anno) ){
                    throw new PersistenceException(String.format("Multiple callbacks @%s in %s", anno.getName(), entityClass.getName()));
                }

                final int modifiers = m.getModifiers();

                if( Modifier.isAbstract(modifiers) ){
                    throw new PersistenceException(String.format("The method %s cannot be abstract", m));
                }
                if( Modifier.isStatic(modifiers) ){
                    throw new PersistenceException(String.format("The method %s cannot be static", m));
                }

                // Lets private and package-private callbacks be invoked later.
                m.setAccessible(true);
                callbackMethods.put(anno, m);
            }
        }

        // Registration comes last, once columns, references and callbacks are all set.
        registry.register(this);
    }

    @Override
    public String toString()
    {
        return "CD[" + entityClass + "]";
    }

    /**
     * Does nothing when the entity has no callback of that type; an exception thrown inside the
     * callback is unwrapped and rethrown as the cause of a PersistenceException.
     */
    void invokeCallback(final Object entity, final Class<? extends Annotation> type)
    {
        final Method m = callbackMethods.get(type);

        if( m != null ){
            try{
                m.invoke(entity);
            }
            catch( final IllegalAccessException ex ){
                throw new PersistenceException(ex);
            }
            catch( final InvocationTargetException ex ){
                final Throwable cause = ex.getTargetException();

                throw new PersistenceException(cause);
            }
        }
    }

    /**
     * Class.newInstance needs an accessible no-argument constructor, and its checked failures
     * become a PersistenceException.
     */
    Object newInstance()
    {
        try{
            return entityClass.newInstance();
        }
        catch( final InstantiationException ex ){
            throw new PersistenceException(ex);
        }
        catch( final IllegalAccessException ex ){
            throw new PersistenceException(ex);
        }
    }

    /**
     * The seven JPA lifecycle annotations that the constructor looks for.
     */
    private static final Collection<Class<? extends Annotation>> callbackAnnotations = Arrays.asList(PrePersist.class,
                                                                                                     PostPersist.class,
                                                                                                     PreUpdate.class,
                                                                                                     PostUpdate.class,
                                                                                                     PreRemove.class,
                                                                                                     PostRemove.class,
                                                                                                     PostLoad.class);
}
