/*
 * Locale preference whose dialog holds a spinner; spinner picks update the widget's model, and the
 * inherited positive-button handling persists them.
 */
package elrevo.android.widgets.lang;

import android.content.Context;
import android.util.AttributeSet;

public class LangSpinPreference
extends AbstractPreference<LangSpinWidget>
{
	@Override
	LangSpinWidget createWidget( Context context, AttributeSet attrs )
	{
		return createSpinWidget( context, attrs );
	}

	public LangSpinPreference( Context context )
	{
		this( context, null );
	}

	public LangSpinPreference( Context context, AttributeSet attrs )
	{
		// The positive button is kept because picking in the spinner does not close the dialog.
		super( context, attrs );
	}

	LangSpinWidget createSpinWidget( Context context, AttributeSet attrs )
	{
		return new LangSpinWidget( context, attrs );
	}
}
