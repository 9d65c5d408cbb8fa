/*
 * Saved-state holder that carries a locale next to the superclass state when a non-persistent
 * locale preference saves and restores its instance state. The locale travels as its string form.
 * writeToParcel appends it after the parent's data, and the Parcel constructor reads it back in
 * the same order.
 */
package elrevo.android.widgets.lang;

import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

import elrevo.util.LocaleUtil;

import java.util.Locale;

class LangSavedState
extends Preference.BaseSavedState
{

	/**
	 * Parcelable needs this static creator to rebuild instances and arrays from a parcel.
	 */
	public static final Parcelable.Creator<LangSavedState> CREATOR = new Parcelable.Creator<LangSavedState>() {

		@Override
		public LangSavedState createFromParcel( Parcel parcel )
		{
			return readFromParcel( parcel );
		}

		@Override
		public LangSavedState[] newArray( int size )
		{
			return createArray( size );
		}

		public LangSavedState readFromParcel( Parcel in )
		{
			return new LangSavedState( in );
		}

		public LangSavedState[] createArray( int size )
		{
			return new LangSavedState[size];
		}
	};

	Locale locale;

	public LangSavedState( Parcel source )
	{
		super( source );

		// Must be read after the superclass fields so the order matches writeToParcel.
		this.locale = LocaleUtil.toLocale( source.readString() );
	}

	public LangSavedState( Parcelable superState )
	{
		// The locale is left unset here; the saving preference assigns it right after
		// construction.
		super( superState );
	}

	@Override
	public void writeToParcel( Parcel dest, int flags )
	{
		super.writeToParcel( dest, flags );

		dest.writeString( LocaleUtil.localeToString( this.locale ) );
	}
}
