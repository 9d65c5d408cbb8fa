/*
 * Holds a list of choosable locales and a current locale, and keeps the current one matched to an
 * entry of that list. It starts with the device's default locale and LocaleUtil.availableLocales.
 * The constructor then overrides these from the lang styleable attributes. Each setter ends in
 * normalizeValue, so after a change the value is in the list, reduced to a bare language that is
 * in the list, or null.
 */
package elrevo.android.widgets.lang;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import elrevo.android.widgets.lang.ResourceIds.Styleable;
import elrevo.logging.Logger;
import elrevo.util.LocaleUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

class LocaleModel
{
	static final Logger LOG = Logger.get();

	/**
	 * A Boolean so that null means the compact attribute was not given; the list then stays as set
	 * by default or by lang_values.
	 */
	private Boolean compact;
	private Locale value = Locale.getDefault();
	private List<Locale> values = LocaleUtil.availableLocales;

	LocaleModel( Context context, AttributeSet attrs )
	{
		if( attrs != null ) {
			final TypedArray array = context.obtainStyledAttributes( attrs, Styleable.lang );

			try {
				final int count = array.getIndexCount();

				for( int index = 0; index < count; index++ ) {
					readAttribute( context, array, array.getIndex( index ) );
				}
			} finally {
				array.recycle();
			}

			// When compact was given, it replaces any lang_values list: true picks
			// LocaleUtil.availableLocales and false picks every locale the JVM reports.
			if( this.compact != null ) {
				this.setCompact( this.compact );
			} else {
				this.normalizeValue();
			}
		}
	}

	Locale getValue()
	{
		return this.value;
	}

	int getValueIndex()
	{
		// Gives -1 when the value is null or not in the list.
		return this.values.indexOf( this.value );
	}

	List<Locale> getValues()
	{
		return this.values;
	}

	void setCompact( boolean compact )
	{
		this.compact = compact;

		if( this.compact ) {
			this.setValues( LocaleUtil.availableLocales );
		} else {
			// Arrays.asList returns a fixed-size list backed by the returned array.
			this.setValues( Arrays.asList( Locale.getAvailableLocales() ) );
		}
	}

	void setValue( Locale value )
	{
		this.value = value;

		this.normalizeValue();
	}

	void setValues( List<Locale> values )
	{
		this.values = values;

		this.normalizeValue();
	}

	private void readAttribute( Context context, TypedArray array, int attr )
	{
		if( attr == Styleable.lang_value ) {
			// The attribute index is used directly because readAttribute was called with an index
			// equal to this constant.
			this.value = LocaleUtil.toLocale( array.getString( Styleable.lang_value ) );
			LOG.debug( "value    = %s", this.value );
		} else if( attr == Styleable.lang_compact ) {
			this.compact = array.getBoolean( Styleable.lang_compact, false );
			LOG.debug( "compact  = %s", this.compact );
		} else if( attr == Styleable.lang_values ) {
			final int resId = array.getResourceId( Styleable.lang_values, 0 );
			final String[] items = context.getResources().getStringArray( resId );

			final List<Locale> values = new ArrayList<Locale>( items.length );

			for( int index = 0; index < items.length; index++ ) {
				values.add( LocaleUtil.toLocale( items[index] ) );
			}

			// Wrapped as unmodifiable so callers of getValues cannot change the list read from
			// resources.
			this.values = Collections.unmodifiableList( values );
		}
	}

	// falls back to the bare language when the full locale is not in the list, else clears the value
	private void normalizeValue()
	{
		// A null value stays null, and a null list skips the check.
		if( this.values == null || this.value == null ) {
			return;
		}

		int pos = this.values.indexOf( this.value );

		// Example: with de_AT not in the list but de present, the value becomes de; with neither
		// present it becomes null. An underscore after the first character means a country or
		// variant part follows the language.
		if( pos < 0 && this.value.toString().indexOf( '_' ) > 0 ) {
			this.value = new Locale( this.value.getLanguage() );

			pos = this.values.indexOf( this.value );
		}

		if( pos < 0 ) {
			this.value = null;
		}
	}
}
