/*
 * Base list adapter that reuses or inflates each row view and fills it with its item through a
 * binder. bindItemView lets a view that implements ValueBinder bind itself. Otherwise it reads a
 * binder cached in the view's tag, creating one on first use from the binder factory, or using the
 * shared text binder when no factory is set.
 */
package elrevo.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import elrevo.functional.BiAction;
import elrevo.functional.Transform;

public abstract class BindingAdapter<Type> extends BaseAdapter {

	private static final BiAction defaultBinder = TextBinder.getInstance();

	/**
	 * Used by the default binder; a null value clears the text rather than showing "null".
	 */
	static void bindText( final Object value, final Object view ) {
		if( value != null ) {
			((TextView) view).setText( value.toString() );
		} else {
			((TextView) view).setText( "" );
		}
	}

	private final Context                       context;
	private Transform<View, BiAction<Type, View>> binder;
	/**
	 * The root of simple_list_item_1 is a TextView, which matches the cast made by the default
	 * text binder.
	 */
	private int                                 resource = android.R.layout.simple_list_item_1;
	private int                                 dropDownResource = android.R.layout.simple_list_item_1;
	private LayoutInflater                      inflater;

	/**
	 * With no provider, a subclass that itself implements ViewBinderProvider becomes the factory;
	 * otherwise binder stays null and rows use the text binder.
	 */
	public BindingAdapter( final Context context, final ViewBinderProvider<Type> binder ) {
		this.context = context;

		if( binder == null ) {
			if( this instanceof ViewBinderProvider ) {
				this.binder = (ViewBinderProvider<Type>) this;
			} else {
				this.binder = null;
			}
		} else {
			this.binder = binder;
		}
	}

	public BindingAdapter( final Context context ) {
		this( context, (ViewBinderProvider<Type>) (context instanceof ViewBinderProvider ? context : null) );
	}

	public final Context getContext() {
		return this.context;
	}

	@Override
	public final View getDropDownView( final int position, final View convertView, final ViewGroup parent ) {
		return this.bindItemView( position, convertView, parent, this.dropDownResource );
	}

	@Override
	public final long getItemId( final int position ) {
		return position;
	}

	@Override
	public abstract Type getItem( int position );

	/** {@inheritDoc} */
	@Override
	public final View getView( final int position, final View convertView, final ViewGroup parent ) {
		return this.bindItemView( position, convertView, parent, this.resource );
	}

	public final void setDropDownResource( final int resource ) {
		this.dropDownResource = resource;
	}

	/**
	 * Binders already cached in row tags stay in place, so the new binder only reaches views that
	 * have no tag yet.
	 */
	public void setBinder( final BiAction<Type, View> binder ) {
		this.binder = BindFunction.wrap( binder );
	}

	public void setBinderFunction( final Transform<View, BiAction<Type, View>> binder ) {
		this.binder = binder;
	}

	public final void setResource( final int resource ) {
		this.resource = resource;
	}

	private View inflateItem( final ViewGroup parent, final int resource ) {
		if( this.inflater == null ) {
			this.inflater = LayoutInflater.from( this.context );
		}

		// Inflating against parent without attaching applies the parent's layout params and leaves
		// attaching to the list view.
		return this.inflater.inflate( resource, parent, false );
	}

	static BiAction passBinder( final BiAction b, final View view ) {
		return b;
	}

	private View bindItemView( final int position, final View convertView, final ViewGroup parent, final int resource ) {
		View view;
		BiAction<Type, View> holder;

		if( convertView != null ) {
			view = convertView;
		} else {
			view = this.inflateItem( parent, resource );
		}

		if( view instanceof ValueBinder ) {
			holder = (BiAction<Type, View>) view;
		} else {
			holder = (BiAction<Type, View>) view.getTag();

			if( holder == null ) {
				if( this.binder == null ) {
					holder = defaultBinder;
				} else {
					holder = this.binder.transform( view );
				}

				// With the binder cached in the tag, a recycled convertView skips the factory on
				// later calls.
				view.setTag( holder );
			}
		}

		holder.perform( this.getItem( position ), view );

		return view;
	}
}
