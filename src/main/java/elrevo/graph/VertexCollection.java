/*
 * Holds vertices in insertion order beside an element-to-vertex index, with a modified flag that
 * Graph reads and clears around sorting.
 */
package elrevo.graph;

import java.util.AbstractCollection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

class VertexCollection<T> extends AbstractCollection
{
	private final Set<Vertex<T>> vertices = new LinkedHashSet<Vertex<T>>();
	private final Map<T, Vertex<T>> values = new HashMap<T, Vertex<T>>();

	boolean modified;

	@Override
	public boolean add( Object vertex )
	{
		return addVertex( (Vertex<T>) vertex );
	}

	public boolean addVertex( Vertex<T> vertex )
	{
		// The flag is sticky: once any add changed the set it stays true, and that running value
		// is what is returned.
		this.modified = this.vertices.add( vertex ) || this.modified;

		this.values.put( vertex.element, vertex );

		return this.modified;
	}

	@Override
	public Iterator<Vertex<T>> iterator()
	{
		return this.vertices.iterator();
	}

	@Override
	public int size()
	{
		return this.vertices.size();
	}

	Vertex<T> findVertex( T element )
	{
		return this.values.get( element );
	}

}
