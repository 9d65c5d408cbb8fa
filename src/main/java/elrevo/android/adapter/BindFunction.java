/*
 * Adapts a single binder to the per-view binder factory that BindingAdapter expects, handing back
 * that same binder for every view it is given.
 */
package elrevo.android.adapter;

import android.view.View;

import elrevo.functional.BiAction;
import elrevo.functional.Transform;

final class BindFunction implements Transform {

	public static Transform wrap( final BiAction binder ) {
		return new BindFunction( binder );
	}

	private final BiAction binder;

	private BindFunction( final BiAction binder ) {
		this.binder = binder;
	}

	@Override
	public Object transform( final Object view ) {
		return BindingAdapter.passBinder( this.binder, (View) view );
	}
}
