/*
 * Shared stateless binder that writes a value's text into a TextView; BindingAdapter uses it when
 * no other binder is set.
 */
package elrevo.android.adapter;

import elrevo.functional.BiAction;

final class TextBinder implements BiAction {

	private static final TextBinder instance = new TextBinder();

	private TextBinder() {
	}

	public static BiAction getInstance() {
		return instance;
	}

	@Override
	public void perform( final Object value, final Object view ) {
		BindingAdapter.bindText( value, view );
	}
}
