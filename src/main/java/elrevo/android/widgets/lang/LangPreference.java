/*
 * Standalone locale preference that builds its dialog from an AlertDialog single-choice list
 * instead of a custom widget. A LocaleModel holds the choosable locales and the current value.
 * onPrepareDialogBuilder shows each locale named in its own language and pre-checks the model's
 * index. A row click records selectedIndex and closes the dialog. onDialogClosed then looks up
 * that locale, asks the change listener, and if it is accepted stores the locale through setValue.
 */
package elrevo.android.widgets.lang;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import elrevo.util.LocaleUtil;

import java.util.List;
import java.util.Locale;

public class LangPreference
extends DialogPreference
{
	private final LocaleModel model;
	/**
	 * Position of the last tapped row, set only by the single-choice listener and read back in
	 * onDialogClosed.
	 */
	protected int selectedIndex;

	public LangPreference( Context context )
	{
		this( context, null );
	}

	public LangPreference( Context context, AttributeSet attrs )
	{
		super( context, attrs );

		this.model = new LocaleModel( context, attrs );
	}

	public void setCompact( boolean compact )
	{
		model.setCompact( compact );
	}

	public void setValue( Locale value )
	{
		this.model.setValue( value );

		// The caller's locale is persisted as given, even when the model reduced it to a bare
		// language or null. persistString writes nothing if the preference should not persist.
		persistString( LocaleUtil.localeToString( value ) );
	}

	public void setValues( List<Locale> values )
	{
		this.model.setValues( values );
	}

	@Override
	protected void onDialogClosed( boolean positiveResult )
	{
		super.onDialogClosed( positiveResult );

		if( positiveResult && this.selectedIndex >= 0 ) {
			// clicked on a radiobutton - positive ...
			final Locale value = model.getValues().get( selectedIndex );

			// A registered change listener can veto the new value, in which case nothing is
			// stored.
			if( callChangeListener( value ) ) {
				setValue( value );
			}
		}
	}

	@Override
	protected Object onGetDefaultValue( TypedArray a, int index )
	{
		return LocaleUtil.toLocale( a.getString( index ) );
	}

	@Override
	protected void onPrepareDialogBuilder( AlertDialog.Builder builder )
	{
		super.onPrepareDialogBuilder( builder );

		final List<Locale> aValues = this.model.getValues();

		final String[] sValues = new String[aValues.size()];
		for( int index = 0; index < aValues.size(); index++ ) {
			final Locale aValue = aValues.get( index );

			sValues[index] = aValue.getDisplayName( aValue );
		}

		// If the model's value is not in the list, the index is -1 and no row starts checked.
		builder.setSingleChoiceItems( sValues, this.model.getValueIndex(), new DialogInterface.OnClickListener() {

			@Override
			public void onClick( DialogInterface dialog, int which )
			{
				LangPreference.this.selectedIndex = which;

				// Recording a positive click makes DialogPreference report a positive result to
				// onDialogClosed once the dialog is dismissed.
				LangPreference.this.onClick( dialog, DialogInterface.BUTTON_POSITIVE );

				dialog.dismiss();
			}
		} );

		// No OK button is shown because a row tap already commits.
		builder.setPositiveButton( null, null );
	}

	@Override
	protected void onRestoreInstanceState( Parcelable superState )
	{
		if( superState != null && superState.getClass().equals( LangSavedState.class ) ) {
			final LangSavedState state = (LangSavedState)superState;

			super.onRestoreInstanceState( state.getSuperState() );

			// Restoring goes through setValue, so the restored locale is normalized by the model
			// and also persisted.
			this.setValue( state.locale );
		} else {
			super.onRestoreInstanceState( superState );
		}
	}

	@Override
	protected Parcelable onSaveInstanceState()
	{
		final Parcelable superState = super.onSaveInstanceState();

		if( isPersistent() ) {
			// persistent preference
			return superState;
		}

		final LangSavedState state = new LangSavedState( superState );
		// The model's value is saved, which may already be reduced to a bare language or null.
		state.locale = this.model.getValue();

		return state;
	}

	@Override
	protected void onSetInitialValue( boolean restoreValue, Object defaultValue )
	{
		// The stored string is read with a null fallback and parsed by LocaleUtil.toLocale.
		setValue( restoreValue ? LocaleUtil.toLocale( getPersistedString( null ) ) : (Locale)defaultValue );
	}
}
