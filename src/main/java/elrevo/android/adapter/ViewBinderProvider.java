/*
 * Maps each row view to its binder; BindingAdapter can take an adapter or context that implements
 * it.
 */
package elrevo.android.adapter;

import android.view.View;

import elrevo.functional.BiAction;
import elrevo.functional.Transform;

@Deprecated
public interface ViewBinderProvider<Type> extends Transform<View, BiAction<Type, View>> {

	ValueBinder<Type> createBinder( View view );
}
