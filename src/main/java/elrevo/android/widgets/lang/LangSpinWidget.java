/*
 * Spinner variant of the locale widget: it inflates the spinner container with simple spinner rows
 * and feeds each spinner selection into the model through onLocaleSelected.
 */
package elrevo.android.widgets.lang;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import java.util.Locale;

public class LangSpinWidget
extends AbstractWidget
{
	public LangSpinWidget( Context context )
	{
		this( context, null );
	}

	public LangSpinWidget( Context context, AttributeSet attrs )
	{
		super( context, attrs, ResourceIds.Layout.lang_spin_cont, android.R.layout.simple_spinner_item );

		// The locale picked in the spinner becomes the value.
		getInput().setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected( AdapterView<?> parent, View view, int position, long id )
			{
				// The adapter holds Locale elements, so the item at the selected position is cast
				// straight to Locale.
				onLocaleSelected( (Locale)parent.getItemAtPosition( position ), view );
			}

			@Override
			public void onNothingSelected( AdapterView<?> parent )
			{}
		} );
	}

	@Override
	Spinner getInput()
	{
		// The cast assumes the spinner container's input view is a Spinner.
		return (Spinner)super.getInput();
	}
}
