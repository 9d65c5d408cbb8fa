/*
 * List variant of the locale widget: it inflates the list container with single-choice rows and
 * narrows getInput to ListView.
 */
package elrevo.android.widgets.lang;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class LangListWidget
extends AbstractWidget
{
	public LangListWidget( Context context )
	{
		this( context, null );
	}

	public LangListWidget( Context context, AttributeSet attrs )
	{
		super( context, attrs, ResourceIds.Layout.lang_list_cont, android.R.layout.select_dialog_singlechoice );
	}

	@Override
	ListView getInput()
	{
		// The cast assumes the list container's input view is a ListView.
		return (ListView)super.getInput();
	}
}
