/*
 * Base for dialog preferences that edit a Locale through a widget the subclass builds. The current
 * locale lives in the value field. onSetInitialValue fills it from shared preferences or the
 * default. onCreateDialogView builds a fresh widget each time the dialog opens and seeds it with
 * that value. A positive button click reads the widget's value back and persists it as a string.
 * The widget reference exists only while the dialog is open, and for non-persistent preferences
 * the value survives instance-state saving through LangSavedState.
 */
package elrevo.android.widgets.lang;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;

import elrevo.util.LocaleUtil;

import java.util.Locale;

/**
 * The {@link AbstractPreference} class is base abstract class for the preference that wraks with {@link Locale} values.
 *
 * @param <Widget>
 *            The actual type of the associated widget
 */
abstract public class AbstractPreference<Widget extends AbstractWidget>
extends DialogPreference
{
	/**
	 * Kept so every widget built for a dialog gets the same XML attributes, and thus the same lang
	 * settings, as the preference itself.
	 */
	private final AttributeSet attributes;
	private Widget widget;
	private Locale value;

	AbstractPreference( Context context, AttributeSet attrs )
	{
		super( context, attrs );

		this.attributes = attrs;
	}

	/**
	 * Make the preference commit its changes to the shared prefs.
	 */
	@Override
	public void onClick( DialogInterface dialog, int which )
	{
		switch( which ) {
			case DialogInterface.BUTTON_POSITIVE:
				// Only the positive button stores the widget's value; any other button leaves both
				// the field and storage unchanged.
				persistValue( widget.getValue() );

				break;
		}
	}

	@Override
	public void onDismiss( DialogInterface dialog )
	{
		super.onDismiss( dialog );
	}

	private Locale readPersistedValue( Locale defaultValue )
	{
		// The default is turned into its string form, so a missing key parses back through the
		// same toLocale path as a stored value.
		String value = getSharedPreferences().getString( getKey(), LocaleUtil.localeToString( defaultValue ) );

		return LocaleUtil.toLocale( value );
	}

	@Override
	protected View onCreateDialogView()
	{
		// A new widget is made for each dialog showing, because onDialogClosed drops the previous
		// one.
		this.widget = this.createWidget( getContext(), this.attributes );
		this.widget.setValue( this.value );

		return this.widget;
	}

	@Override
	protected void onDialogClosed( boolean positiveResult )
	{
		this.widget = null;

		super.onDialogClosed( positiveResult );
	}

	@Override
	protected Object onGetDefaultValue( TypedArray a, int index )
	{
		return LocaleUtil.toLocale( a.getString( index ) );
	}

	@Override
	protected void onRestoreInstanceState( Parcelable superState )
	{
		// Only an exact LangSavedState, as built by onSaveInstanceState, is unwrapped; any other
		// state goes straight to the superclass.
		if( superState != null && superState.getClass().equals( LangSavedState.class ) ) {
			final LangSavedState state = (LangSavedState)superState;

			super.onRestoreInstanceState( state.getSuperState() );

			this.value = state.locale;
		} else {
			super.onRestoreInstanceState( superState );
		}
	}

	@Override
	protected Parcelable onSaveInstanceState()
	{
		final Parcelable superState = super.onSaveInstanceState();

		// A persistent preference reloads its value from shared preferences, so no locale is added
		// to the saved state.
		if( isPersistent() ) {
			// persistent preference
			return superState;
		}

		final LangSavedState state = new LangSavedState( superState );
		state.locale = this.value;

		return state;
	}

	@Override
	protected void onSetInitialValue( boolean restoreValue, Object defaultValue )
	{
		// When no default was declared, the device's current locale is used instead.
		if( defaultValue == null ) {
			defaultValue = Locale.getDefault();
		}

		this.value = restoreValue ? readPersistedValue( (Locale) defaultValue ) : (Locale) defaultValue;
	}

	void persistValue( Locale value )
	{
		// The field is updated before storing, so the next dialog shows this value even when
		// getEditor returns null because the preference does not persist.
		this.value = value;

		final SharedPreferences.Editor ed = getEditor();

		if( ed != null ) {
			ed.putString( getKey(), LocaleUtil.localeToString( value ) );
			ed.commit();
		}

		// Lets the preference screen redraw with the new value.
		notifyChanged();
	}

	/**
	 * Each subclass chooses the concrete widget, such as a list or a spinner.
	 */
	abstract Widget createWidget( Context context, AttributeSet attrs );
}
