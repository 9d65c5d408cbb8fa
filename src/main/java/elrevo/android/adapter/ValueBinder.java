/*
 * A binder that a row view implements itself, so BindingAdapter binds through the view.
 */
package elrevo.android.adapter;

import android.view.View;

import elrevo.functional.BiAction;

@Deprecated
public interface ValueBinder<Type> extends BiAction<Type, View> {

	void setValue( Type value );
}
