/*
 * Locale preference whose dialog is a single-choice list, where tapping a row both selects and
 * saves the locale.
 */
package elrevo.android.widgets.lang;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import java.util.Locale;

public class LangListPreference
extends AbstractPreference<LangListWidget>
{
	@Override
	LangListWidget createWidget( Context context, AttributeSet attrs )
	{
		return createListWidget( context, attrs );
	}

	public LangListPreference( Context context )
	{
		this( context, null );
	}

	public LangListPreference( Context context, AttributeSet attrs )
	{
		super( context, attrs );

		// The OK button is removed because a row tap already commits the choice.
		this.setPositiveButtonText( null );
	}

	LangListWidget createListWidget( Context context, AttributeSet attrs )
	{
		final LangListWidget widget = new LangListWidget( context, attrs );

		// The listener is attached here rather than in the widget because it needs this
		// preference's dialog.
		widget.getInput().setOnItemClickListener( new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id )
			{
				// An item tap selects its locale, counts as a positive press that persists it, and
				// closes the dialog.
				widget.onLocaleSelected( (Locale)parent.getItemAtPosition( position ), view );
				onClick( getDialog(), DialogInterface.BUTTON_POSITIVE );
				getDialog().dismiss();
			}
		} );

		return widget;
	}
}
