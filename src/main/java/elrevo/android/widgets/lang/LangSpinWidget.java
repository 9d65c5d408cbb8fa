package elrevo.android.widgets.lang;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * A widget that offers the locales in a drop-down spinner.
 */
public class LangSpinWidget
extends AbstractWidget
{
	public LangSpinWidget( Context context )
	{
		this( context, null );
	}

	public LangSpinWidget( Context context, AttributeSet attrs )
	{
		// A spinner container with simple spinner rows.
		super( context, attrs, ResourceIds.Layout.lang_spin_cont, android.R.layout.simple_spinner_item );
	}

	/**
	 * Narrows the return type; the layout must hold a Spinner.
	 */
	@Override
	Spinner getInput()
	{
		return (Spinner)super.getInput();
	}
}
