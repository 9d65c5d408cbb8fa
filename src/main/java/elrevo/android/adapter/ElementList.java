/*
 * A List whose writes go to a private ArrayList of source elements and whose reads go to the
 * filtered, sorted visible list kept by ElementAdapter. Each write that changes the source calls
 * refresh, so the visible list and any attached list view update at once. Indexes given to add,
 * set and remove count in the source list, while get, indexOf and the iterators count in the
 * visible list; the two agree only when no filter or sort is set.
 */
package elrevo.android.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class ElementList<Type> extends ElementAdapter<Type> implements List<Type> {

	public ElementList( final Context ctxt, final ViewBinderProvider<Type> provider ) {
		super( ctxt, provider );

		// Replaces the unmodifiable empty list from ElementAdapter so the write methods can change
		// it.
		this.sourceElements = new ArrayList<Type>();
	}

	public ElementList( final Context ctxt ) {
		super( ctxt );

		this.sourceElements = new ArrayList<Type>();
	}

	@Override
	public void add( final int index, final Type element ) {
		this.sourceElements.add( index, element );
		this.refresh();
	}

	@Override
	public boolean add( final Type element ) {
		// refresh, and with it notifyDataSetChanged, runs only when the source list reports a
		// change.
		final boolean ok = this.sourceElements.add( element );

		if( ok ) {
			this.refresh();
		}

		return ok;
	}

	@Override
	public boolean addAll( final Collection<? extends Type> elements ) {
		final boolean changed = this.sourceElements.addAll( elements );

		if( changed ) {
			this.refresh();
		}

		return changed;
	}

	@Override
	public boolean addAll( final int index, final Collection<? extends Type> elements ) {
		final boolean changed = this.sourceElements.addAll( index, elements );

		if( changed ) {
			this.refresh();
		}

		return changed;
	}

	@Override
	public void clear() {
		this.sourceElements.clear();
		this.refresh();
	}

	@Override
	public boolean contains( final Object element ) {
		// Tested against the visible list, so an element hidden by the filter counts as absent.
		return this.visibleElements.contains( element );
	}

	@Override
	public boolean containsAll( final Collection<?> elements ) {
		return this.visibleElements.containsAll( elements );
	}

	@Override
	public Type get( final int index ) {
		return this.visibleElements.get( index );
	}

	@Override
	public int indexOf( final Object element ) {
		return this.visibleElements.indexOf( element );
	}

	@Override
	public boolean isEmpty() {
		return this.visibleElements.isEmpty();
	}

	@Override
	public Iterator<Type> iterator() {
		return this.visibleElements.iterator();
	}

	@Override
	public int lastIndexOf( final Object element ) {
		return this.visibleElements.lastIndexOf( element );
	}

	@Override
	public ListIterator<Type> listIterator() {
		// With no filter or sort the visible list is the source list itself, so these iterators
		// work on it directly.
		return this.visibleElements.listIterator();
	}

	@Override
	public ListIterator<Type> listIterator( final int idx ) {
		return this.visibleElements.listIterator( idx );
	}

	@Override
	public Type remove( final int index ) {
		final Type element = this.sourceElements.remove( index );
		this.refresh();
		return element;
	}

	@Override
	public boolean remove( final Object element ) {
		final boolean ok = this.sourceElements.remove( element );

		if( ok ) {
			this.refresh();
		}

		return ok;
	}

	@Override
	public boolean removeAll( final Collection<?> elements ) {
		final boolean ok = this.sourceElements.removeAll( elements );

		if( ok ) {
			this.refresh();
		}

		return ok;
	}

	@Override
	public boolean retainAll( final Collection<?> elements ) {
		final boolean ok = this.sourceElements.retainAll( elements );

		if( ok ) {
			this.refresh();
		}

		return ok;
	}

	@Override
	public Type set( final int index, final Type element ) {
		final Type result = this.sourceElements.set( index, element );

		this.refresh();

		return result;
	}

	@Override
	public void setElements( final Collection<Type> collection ) {
		// A List argument is kept as is, not copied, so writes through this adapter also change
		// the caller's list.
		this.sourceElements = collection instanceof List ? (List<Type>) collection : new ArrayList<Type>( collection );
		this.refresh();
	}

	public void setElements( final List<Type> elements ) {
		// Copied, so writes never reach the caller's list; an argument typed as List picks this
		// overload over the Collection one.
		this.sourceElements = new ArrayList<Type>( elements );
		this.refresh();
	}

	@Override
	public void setElements( final Type... elements ) {
		// Arrays.asList has static type List, so this calls the copying overload and the
		// fixed-size array view is never stored.
		this.setElements( Arrays.asList( elements ) );
	}

	@Override
	public int size() {
		return this.visibleElements.size();
	}

	@Override
	public List<Type> subList( final int fromIndex, final int toIndex ) {
		return this.visibleElements.subList( fromIndex, toIndex );
	}

	@Override
	public Object[] toArray() {
		return this.visibleElements.toArray();
	}

	@Override
	public <T> T[] toArray( final T[] prototype ) {
		return this.visibleElements.toArray( prototype );
	}
}
