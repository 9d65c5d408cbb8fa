/*
 * Derives a visible list from an unmodifiable source list, first by an optional filter and then by
 * an optional sort. Every setter reruns refresh, which rebuilds the visible list and notifies
 * observers. Adapter reads use only the visible list.
 */
package elrevo.android.adapter;

import android.content.Context;

import elrevo.functional.Checker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ElementAdapter<Type> extends BindingAdapter<Type> implements Iterable<Type> {

	protected List<Type>       visibleElements;
	protected List<Type>       sourceElements = Collections.emptyList();
	private Checker<Type>      filter;
	private boolean            sorted;
	private Comparator<Type>   comparator;

	public ElementAdapter( final Context ctxt, final ViewBinderProvider<Type> binder ) {
		super( ctxt, binder );

		// refresh is not run here, so nothing is visible until a setter is called.
		this.visibleElements = new ArrayList<Type>();
	}

	public ElementAdapter( final Context ctxt ) {
		this( ctxt, (ViewBinderProvider<Type>) (ctxt instanceof ViewBinderProvider ? ctxt : null) );
	}

	@Override
	public int getCount() {
		return this.visibleElements.size();
	}

	public List<Type> getElements() {
		// A later refresh replaces visibleElements, so a view taken earlier keeps the old list.
		return Collections.unmodifiableList( this.visibleElements );
	}

	@Override
	public Type getItem( final int position ) {
		return this.visibleElements.get( position );
	}

	@Override
	public Iterator<Type> iterator() {
		return this.visibleElements.iterator();
	}

	public final void refresh() {
		if( this.filter != null ) {
			// a fresh list, since the visible list may be the source list itself
			this.visibleElements = new ArrayList<Type>();

			for( final Type element : this.sourceElements ) {
				if( this.filter.check( element ) ) {
					this.visibleElements.add( element );
				}
			}
		} else {
			this.visibleElements = this.sourceElements;
		}

		// With no filter the visible list is still the source list, so it is copied first to leave
		// the source order alone; a comparator wins over natural ordering.
		if( this.comparator != null ) {
			if( this.filter == null ) {
				this.visibleElements = new ArrayList<>( this.sourceElements );
			}

			Collections.sort( this.visibleElements, this.comparator );
		} else if( this.sorted ) {
			if( this.filter == null ) {
				this.visibleElements = new ArrayList<>( this.sourceElements );
			}

			// Natural ordering needs Comparable elements; for source [c, a, b] with a filter
			// rejecting b, the visible list becomes [a, c].
			Collections.sort( (List<Comparable>) (List<?>) this.visibleElements );
		}

		this.notifyDataSetChanged();
	}

	public void setComparator( final Comparator<Type> comparator ) {
		this.comparator = comparator;
		this.refresh();
	}

	public void setElements( final Collection<Type> collection ) {
		// A List argument is wrapped, not copied, so later changes to it appear after the next
		// refresh.
		this.sourceElements = Collections.unmodifiableList( collection instanceof List ? (List<Type>) collection : new ArrayList<>( collection ) );
		this.refresh();
	}

	public void setElements( final Type... elements ) {
		this.setElements( Arrays.asList( elements ) );
	}

	public void setFilter( final Checker<Type> filter ) {
		this.filter = filter;
		this.refresh();
	}

	public void setSorted( final boolean sorted ) {
		this.sorted = sorted;
		this.refresh();
	}
}
