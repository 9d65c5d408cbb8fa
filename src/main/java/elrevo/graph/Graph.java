/*
 * Keeps vertices, each an element with the elements it depends on, and iterates them with every
 * dependency ahead of its dependents. Adds mark the shared VertexCollection modified. Creating an
 * iterator runs sort, which checks every path for cycles and then rebuilds the collection in
 * dependency order, and does neither while nothing has changed.
 */
package elrevo.graph;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.Stack;

/**
 * Graph is a Set of elements of class T and their dependencies of the same
 * class. Elements in a graph can be enumerated according to their dependencies.
 * An element (and its dependencies) is considered greater than the
 * dependency.
 *
 * If a cyclic dependency is detected when sorting, a
 * CyclicDependencyException will be thrown.
 *
 * @param <T> the element type
 */
@SuppressWarnings("unchecked")
public class Graph<T> extends AbstractSet
{
	private VertexCollection<T> vertexSet = new VertexCollection<T>();

	@Override
	public boolean add( Object vertex )
	{
		return addVertex( (Vertex<T>) vertex );
	}

	public boolean addVertex( Vertex<T> vertex )
	{
		// Vertices are matched by element, so a second vertex for a known element merges its
		// dependencies into the stored one; only a new element makes the result true.
		Vertex<T> found = findVertex( vertex.element );
		boolean modified = false;

		if( found == null ) {
			modified = this.vertexSet.addVertex( vertex );
		} else {
			// New dependencies change the order, so the next sort must run.
			this.vertexSet.modified |= !found.dependencies.containsAll( vertex.dependencies );
			found.addAll( vertex.dependencies );
		}

		// Each dependency gets its own vertex, so visit and collectSorted can expect findVertex to
		// find it.
		for( final T t : vertex.dependencies ) {
			if( findVertex( t ) == null ) {
				this.vertexSet.addVertex( new Vertex<T>( t ) );
			}
		}

		return modified;
	}

	public boolean addElement( T element )
	{
		final Vertex<T> found = findVertex( element );

		if( found != null )
			return false;

		return addVertex( new Vertex<T>( element ) );
	}

	public boolean addElements( Collection<T> elements )
	{
		boolean modified = false;

		for( final T element : elements ) {
			// addElement runs on every pass, so all elements are tried; the result is true if any
			// call added one.
			if( addElement( element ) || modified )
				modified = true;
			else
				modified = false;
		}

		return modified;
	}

	public Set<T> elements()
	{
		return new ElementSet();
	}

	public Vertex<T> findVertex( T element )
	{
		return this.vertexSet.findVertex( element );
	}

	@Override
	public Iterator<Vertex<T>> iterator()
	{
		return new VertexIterator();
	}

	@Override
	public int size()
	{
		return this.vertexSet.size();
	}

	/**
	 * Depth-first walk where stack holds the current path; meeting an element already on it is a
	 * cycle, and returning at once leaves that path for the exception. Example: a→b→a pushes a, b,
	 * then finds a.
	 */
	private boolean visit( T t, Stack<T> stack ) throws CyclicDependencyException
	{
		if( stack.contains( t ) ) {
			return true;
		}

		stack.push( t );

		final Vertex<T> v = findVertex( t );

		assert v != null;

		for( final T dependency : v.dependencies ) {
			if( visit( dependency, stack ) ) {
				return true;
			}

		}

		stack.pop();

		return false;
	}

	private void sort() throws CyclicDependencyException
	{
		if( size() == 0 )
			return;

		if( !this.vertexSet.modified )
			return;

		// Every vertex is a start point, so cycles not reachable from the first vertex are still
		// found.
		for( final Iterator<Vertex<T>> iterator = this.vertexSet.iterator(); iterator.hasNext(); ) {
			final Vertex<T> v = iterator.next();

			final Stack<T> stack = new Stack<T>();
			if( visit( v.element, stack ) ) {
				throw new CyclicDependencyException( stack );
			}
		}

		// Post-order puts dependencies before dependents, and the LinkedHashSet keeps each vertex
		// at its first position. Example: a→b, b→c added as a, b, c becomes c, b, a.
		final VertexCollection<T> col = new VertexCollection<T>();

		for( final Iterator<Vertex<T>> iterator = this.vertexSet.iterator(); iterator.hasNext(); ) {
			final Vertex<T> v = iterator.next();

			collectSorted( col, v );
		}

		// collectSorted looks vertices up in the old collection, so the swap must wait; the new
		// collection's own adds set its flag, which must be cleared.
		this.vertexSet = col;
		this.vertexSet.modified = false;
	}

	private void collectSorted( Collection<Vertex<T>> col, Vertex<T> v )
	{
		for( final T t : v.dependencies ) {
			final Vertex<T> x = findVertex( t );

			assert x != null;

			collectSorted( col, x );
		}
		col.add( v );
	}

	class ElementIterator implements Iterator<T>
	{
		final Iterator<Vertex<T>> iterator;

		ElementIterator()
		{
			this.iterator = new VertexIterator();
		}

		@Override
		public boolean hasNext()
		{
			return this.iterator.hasNext();
		}

		@Override
		public T next()
		{
			return this.iterator.next().element;
		}

		@Override
		public void remove()
		{
			this.iterator.remove();
		}
	}

	class ElementSet extends AbstractSet<T>
	{
		@Override
		public int size()
		{
			return Graph.this.vertexSet.size();
		}

		@Override
		public Iterator<T> iterator()
		{
			return new ElementIterator();
		}
	}

	class VertexIterator implements Iterator
	{
		final Iterator<Vertex<T>> iterator;

		/**
		 * Sorting here means every traversal, including elements(), may throw
		 * CyclicDependencyException.
		 */
		VertexIterator()
		{
			sort();

			this.iterator = Graph.this.vertexSet.iterator();
		}

		@Override
		public boolean hasNext()
		{
			return this.iterator.hasNext();
		}

		@Override
		public Object next()
		{
			return nextVertex();
		}

		public Vertex<T> nextVertex()
		{
			return this.iterator.next();
		}

		@Override
		public void remove()
		{
			throw new UnsupportedOperationException();
		}
	}

}
