/*
 * Checks, through Robolectric's ShadowLog, that Logger.get() writes to the Android log under
 * AndroidLogger.TAG, dropping debug while passing info and above. Messages are formatted with
 * their arguments and prefixed with the caller's class, each package cut to its first letter and a
 * star, so elrevo.logging.LoggerTest shows as e*.l*.LoggerTest.
 */
package elrevo.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import elrevo.logging.Logging.Level;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest
{
	@Test
	public void messageReachesTheAndroidLogAtOrAboveItsLevel()
	{
		final Logger log = Logger.get();

		log.debug( "hidden %d", 1 );
		log.info( "shown %d", 2 );
		log.error( "failed", new IllegalStateException( "boom" ) );

		final List<ShadowLog.LogItem> items = new ArrayList<>( ShadowLog.getLogsForTag( AndroidLogger.TAG ) );

		// Entries whose text starts with "FMT-LOG" are not counted, leaving only what the three
		// calls above produced.
		items.removeIf( item -> item.msg.startsWith( "FMT-LOG" ) );

		assertFalse( log.isEnabled( Level.DEBUG ) );
		assertTrue( log.isEnabled( Level.WARN ) );
		// The debug call leaves no entry, so only the info and error entries remain, in that
		// order.
		assertEquals( 2, items.size() );
		assertEquals( Log.INFO, items.get( 0 ).type );
		assertEquals( "[e*.l*.LoggerTest] shown 2", items.get( 0 ).msg );
		assertEquals( Log.ERROR, items.get( 1 ).type );
		// The exception's message is expected inside the error entry's text.
		assertTrue( items.get( 1 ).msg.contains( "boom" ) );
	}
}
