/*
 * Shared stateless mapper that wraps each row view it is given in a new
 * LocaleSet.LocaleItemBinder, for use as a list binder function.
 */
package elrevo.android.stations.ui;

import android.view.View;

import elrevo.functional.Transform;

final class LocaleViewMapper implements Transform {

	private final static LocaleViewMapper INSTANCE = new LocaleViewMapper();

	public static Transform instance() {
		return LocaleViewMapper.INSTANCE;
	}

	private LocaleViewMapper() {
	}

	@Override
	public Object transform(final Object src) {
		final View view = (View) src;

		return new LocaleSet.LocaleItemBinder(view);
	}
}
