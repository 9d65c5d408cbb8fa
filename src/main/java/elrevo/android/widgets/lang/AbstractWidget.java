/*
 * Base view that shows locales in an adapter-backed input view and keeps the chosen locale in a
 * LocaleModel. The constructor inflates the given layout into this view, finds the view with the
 * shared input id, and attaches an ElementAdapter that builds rows from the given resource. Every
 * public setter changes the model first and then calls refreshViews, which reloads the adapter
 * from the model's list and selects the model's value. Subclasses pass user picks back through
 * onLocaleSelected.
 */
package elrevo.android.widgets.lang;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import elrevo.android.adapter.ElementAdapter;
import elrevo.logging.Logger;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public abstract class AbstractWidget
extends LinearLayout
{
	static final Logger LOG = Logger.forName( "LangWidget" );

	private final LocaleModel model;
	private final ElementAdapter<Locale> adapter;
	private final AdapterView<ElementAdapter<Locale>> inputView;
	final AttributeSet attributes;

	@SuppressWarnings( "unchecked" )
	public AbstractWidget( Context context, AttributeSet attrs,
							int layout, int resource )
	{
		super( context, attrs );

		((LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE )).inflate( layout, this, // root
																								true );

		// The inflated layout must contain an AdapterView with this id, or the cast fails here.
		this.inputView = (AdapterView<ElementAdapter<Locale>>)findViewById( ResourceIds.Id.input );

		this.adapter = new ElementAdapter<Locale>( context );
		// Each row shows its locale named in its own language.
		this.adapter.setBinder( ( locale, row ) -> ((TextView)row).setText( locale.getDisplayName( locale ) ) );
		this.adapter.setResource( resource );
		// Dropdown rows are used when the input view is a spinner.
		this.adapter.setDropDownResource( android.R.layout.simple_spinner_dropdown_item );

		this.inputView.setAdapter( this.adapter );

		// The model reads the lang attributes from the same attrs, so XML value, values and
		// compact settings shape the list.
		this.model = new LocaleModel( context, attrs );
		this.attributes = attrs;
	}

	/**
	 * The input view already shows the picked locale, so only the model takes it.
	 */
	final void onLocaleSelected( Locale locale, View view )
	{
		this.model.setValue( locale );
	}

	public Locale getValue()
	{
		return this.model.getValue();
	}

	public void setCompact( boolean compact )
	{
		this.model.setCompact( compact );

		this.refreshViews();
	}

	public void setValue( Locale value )
	{
		this.model.setValue( value );

		this.refreshViews();
	}

	public void setValues( List<Locale> values )
	{
		this.model.setValues( values );

		this.refreshViews();
	}

	public void setValues( Locale[] values )
	{
		// Arrays.asList wraps the array without copying it, so later writes to the array show
		// through the model's list.
		this.model.setValues( Arrays.asList( values ) );

		this.refreshViews();
	}

	AdapterView getInput()
	{
		return this.inputView;
	}

	private void refreshViews()
	{
		this.adapter.setElements( this.model.getValues() );
		// When the model's value is null or not in the list, indexOf gives -1, and that is passed
		// on as the selection.
		this.inputView.setSelection( this.model.getValueIndex() );
	}
}
