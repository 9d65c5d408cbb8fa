/*
 * Checks that LocaleUtil.toLocale splits trimmed text on underscores into language, country and
 * variant, gives null for blank text or a missing language, and throws IllegalArgumentException
 * for four parts.
 */
package elrevo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Locale;

import org.junit.Test;

public class LocaleUtilTest
{
	@Test
	public void parsesAndRejectsLocaleStrings()
	{
		assertEquals( new Locale( "ro" ), LocaleUtil.toLocale( "ro" ) );
		assertEquals( new Locale( "de", "AT" ), LocaleUtil.toLocale( " de_AT " ) );
		assertEquals( new Locale( "ja", "JP", "JP" ), LocaleUtil.toLocale( "ja_JP_JP" ) );
		assertNull( LocaleUtil.toLocale( "  " ) );
		assertNull( LocaleUtil.toLocale( "_" ) );
	}

	@Test(expected = IllegalArgumentException.class)
	public void fourPartsAreRejected()
	{
		LocaleUtil.toLocale( "a_b_c_d" );
	}
}
