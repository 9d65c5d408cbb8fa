/*
 * Adapts a two-argument BiAction callback into a call to a widget's onLocaleSelected, casting the
 * first argument to Locale and the second to View.
 */
package elrevo.android.widgets.lang;

import android.view.View;

import elrevo.functional.BiAction;

import java.util.Locale;

final class LocaleSelectionListener
implements BiAction
{
	/**
	 * Returns the interface type, so callers see only BiAction.
	 */
	public static BiAction create( AbstractWidget widget )
	{
		return new LocaleSelectionListener( widget );
	}

	private final AbstractWidget widget;

	private LocaleSelectionListener( AbstractWidget widget )
	{
		this.widget = widget;
	}

	@Override
	public void perform( Object locale, Object view )
	{
		this.widget.onLocaleSelected( (Locale)locale, (View)view );
	}
}
