/*
 * Pairs a non-null element with a mutable set of its dependencies; equality, hashing and ordering
 * come from the element alone.
 */
package elrevo.graph;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

/**
 * A collection of child-elements associated with a known element
 */
@SuppressWarnings("unchecked")
public class Vertex<T> implements Comparable
{
	final T element;
	final Collection<T> dependencies;

	@Override
	public int compareTo( Object other )
	{
		return compareElements( (Vertex<T>) other );
	}

	public Vertex( T element )
	{
		if( element == null )
			throw new IllegalArgumentException( "Element cannot be null" );
		this.element = element;
		this.dependencies = new HashSet<T>();
	}

	public void add( T element )
	{
		this.dependencies.add( element );
	}

	public void addAll( Collection<T> depends )
	{
		this.dependencies.addAll( depends );
	}

	public int compareElements( Vertex<T> o )
	{
		// The element is cast to Comparable, so vertices whose elements are not Comparable throw
		// ClassCastException here.
		return ( (Comparable) this.element ).compareTo( o.element );
	}

	@Override
	public boolean equals( Object obj )
	{
		if( obj == this )
			return true;

		if( obj == null || getClass() != obj.getClass() )
			return false;

		final Vertex<T> v = (Vertex<T>) obj;

		// Dependencies are ignored, which lets a VertexCollection treat two vertices for one
		// element as one member.
		return this.element.equals( v.element );
	}

	public Collection<T> getDependencies()
	{
		// Read-only view backed by the live set, so later adds show through it.
		return Collections.unmodifiableCollection( this.dependencies );
	}

	public T getElement()
	{
		return this.element;
	}

	@Override
	public int hashCode()
	{
		return this.element.hashCode() + 31;
	}

	@Override
	public String toString()
	{
		return this.element != null ? this.element.toString() : "null";
	}
}
