/*
 * Holds entity metadata keyed by class and lazily builds one EntityTable per entity.
 * sortedEntities orders the registered entities through a dependency Graph, where each entity
 * links to the targets of the relations it owns, and caches that order until the next register
 * call; tables walks the same order and creates tables on demand. Both maps compare keys by
 * identity.
 */
package elrevo.android.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

import javax.persistence.PersistenceException;

import elrevo.graph.Graph;
import elrevo.logging.Logger;

final class MetaRegistry
{
	private static final Logger log = Logger.get();

	private final Map<Class<?>, EntityMeta> entityByClass = new IdentityHashMap<>();
	private final Map<EntityMeta, EntityTable> tableByEntity = new IdentityHashMap<>();

	private Collection<EntityMeta> sortedCache = null;

	void register(EntityMeta meta)
	{
		log.debug("REG %s", meta);

		this.entityByClass.put(meta.entityClass, meta);
		// Dropping the cache makes the next sortedEntities call rebuild the order including the
		// new entity.
		this.sortedCache = null;
	}

	Iterable<EntityMeta> sortedEntities()
	{
		if (this.sortedCache == null) {
			final Graph<EntityMeta> sortedEntities = new Graph<>();

			sortedEntities.addElements(this.entityByClass.values());

			// owning side of each relation depends on its target
			for (final EntityMeta meta : this.entityByClass.values()) {
				for (final Relation r : meta.references) {
					if (r.mappedBy == null) {
						// Example: an Order with a ManyToOne to Customer has mappedBy null, so
						// Order gets an edge to Customer; an inverse OneToMany with mappedBy set
						// adds no edge.
						final EntityMeta fke = entityOf(r.targetClass);

						sortedEntities.findVertex(meta).add(fke);
					}
				}
			}

			// The order is whatever Graph.elements yields; copying it into an unmodifiable list
			// freezes it for callers.
			this.sortedCache = Collections.unmodifiableCollection(new ArrayList<EntityMeta>(sortedEntities.elements()));
			log.trace("SORTED as %s", sortedEntities);
		}

		// A register call clears the field, so the iterable keeps the order computed here.
		final Collection<EntityMeta> sorted = this.sortedCache;

		return new Iterable<EntityMeta>() {
			@Override
			public Iterator<EntityMeta> iterator()
			{
				return sorted.iterator();
			}
		};
	}

	EntityMeta entityOf(Class<?> entityClass)
	{
		// Unlike tableOf, an unregistered class does not fail here: a new EntityMeta bound to this
		// registry is returned, and this method does not put it into the map.
		EntityMeta meta = this.entityByClass.get(entityClass);

		if (meta == null) {
			meta = new EntityMeta(this, entityClass);
		}

		return meta;
	}

	EntityTable tableOf(final Class<?> entityClass)
	{
		final EntityMeta meta = this.entityByClass.get(entityClass);

		if (meta == null) {
			throw new PersistenceException(String.format("No table associated to %s", entityClass));
		}

		EntityTable t = this.tableByEntity.get(meta);

		if (t == null) {
			t = new EntityTable(meta);

			this.tableByEntity.put(meta, t);
		}

		return t;
	}

	EntityTable tableOf(final EntityMeta meta)
	{
		EntityTable t = this.tableByEntity.get(meta);

		if (t == null) {
			t = new EntityTable(meta);

			this.tableByEntity.put(meta, t);
		}

		return t;
	}

	Iterable<EntityTable> tables()
	{
		return new Iterable<EntityTable>() {
			@Override
			public Iterator<EntityTable> iterator()
			{
				return new TableIterator();
			}
		};
	}

	class TableIterator implements Iterator<EntityTable>
	{
		final Iterator<EntityMeta> entityIterator = sortedEntities().iterator();

		@Override
		public EntityTable next()
		{
			return nextTable();
		}

		@Override
		public boolean hasNext()
		{
			return this.entityIterator.hasNext();
		}

		public EntityTable nextTable()
		{
			final EntityMeta meta = this.entityIterator.next();
			return tableOf(meta);
		}

		@Override
		public void remove()
		{
			// The collection behind this iterator is unmodifiable, so remove throws
			// UnsupportedOperationException.
			this.entityIterator.remove();
		}
	}
}
