/*
 * Exercises the language preference widgets inside real Android views run by Robolectric. A
 * LangListPreference opens a dialog listing LocaleUtil.availableLocales and stores the tapped one,
 * a LangPreference writes its declared default to shared preferences, and a LangSpinWidget takes
 * its value from its spinner. Each test builds an activity first, because the preferences need a
 * screen from its PreferenceManager and the widget needs a window. The main looper is idled after
 * clicks and selections so that their posted handling runs before the asserts.
 */
package elrevo.android.widgets.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.ListView;
import android.widget.TextView;

import elrevo.util.LocaleUtil;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LangPreferenceTest {

	/**
	 * A bare PreferenceActivity so that Robolectric can build an activity that owns a
	 * PreferenceManager.
	 */
	public static class Settings extends PreferenceActivity {
	}

	/**
	 * German's position in the available locales; the tests assume it is listed and use it as both
	 * the row position and the item id.
	 */
	private static final int GERMAN = LocaleUtil.availableLocales.indexOf( Locale.GERMAN );

	@Test
	public void tappedLocaleIsStoredAndTheNextDialogOpensOnIt() {
		final Settings activity = Robolectric.buildActivity( Settings.class ).setup().get();
		final PreferenceScreen screen = activity.getPreferenceManager().createPreferenceScreen( activity );
		final LangListPreference pref = new LangListPreference( activity );

		pref.setKey( "lang" );
		screen.addPreference( pref );

		// Clicking position 0 of the screen opens the dialog of its only preference, pref, so
		// getDialog is non-null below.
		screen.onItemClick( null, null, 0, 0 );
		final ListView list = (ListView)pref.getDialog().findViewById( ResourceIds.Id.input );

		// The German row is expected to be labelled in German itself, not in the device language.
		assertEquals( "Deutsch", ((TextView)list.getAdapter().getView( GERMAN, null, list )).getText().toString() );

		// Tapping German should store its code "de" and close the dialog, which only shows once
		// the looper has run.
		list.performItemClick( null, GERMAN, GERMAN );
		shadowOf( Looper.getMainLooper() ).idle();

		assertNull( pref.getDialog() );
		assertEquals( "de", PreferenceManager.getDefaultSharedPreferences( activity ).getString( "lang", null ) );

		// Reopening checks that the stored value, not a default, is what the new list starts on.
		screen.onItemClick( null, null, 0, 0 );
		final ListView next = (ListView)pref.getDialog().findViewById( ResourceIds.Id.input );

		// The list's parent widget holds the locale currently chosen.
		assertEquals( Locale.GERMAN, ((AbstractWidget)next.getParent()).getValue() );
	}

	@Test
	public void declaredDefaultLocaleIsStoredWhenNoneIs() {
		final Settings activity = Robolectric.buildActivity( Settings.class ).setup().get();
		final PreferenceScreen screen = activity.getPreferenceManager().createPreferenceScreen( activity );

		// Nothing is stored under "lang" yet, so adding the preference to the screen is expected
		// to persist its declared default, "de".
		screen.addPreference( new LangPreference( activity, Robolectric.buildAttributeSet()
				.addAttribute( android.R.attr.key, "lang" ).addAttribute( android.R.attr.defaultValue, "de" ).build() ) );

		assertEquals( "de", PreferenceManager.getDefaultSharedPreferences( activity ).getString( "lang", null ) );
	}

	@Test
	public void localePickedInTheSpinnerBecomesTheValue() {
		final Activity activity = Robolectric.buildActivity( Activity.class ).setup().get();
		final LangSpinWidget widget = new LangSpinWidget( activity );

		activity.setContentView( widget );
		// Starting from English makes picking German a real change of value.
		widget.setValue( Locale.ENGLISH );
		widget.getInput().setSelection( GERMAN );
		// The spinner's selection reaches the widget through the main looper, so it must run
		// before the value is read.
		shadowOf( Looper.getMainLooper() ).idle();

		assertEquals( Locale.GERMAN, widget.getValue() );
	}
}
