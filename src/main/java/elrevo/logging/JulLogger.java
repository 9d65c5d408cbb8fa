/*
 * Adapts java.util.logging, mapping Level ordinals to JUL levels and passing an explicit source
 * class and method.
 */
package elrevo.logging;

import elrevo.logging.Logging.Level;

import java.util.logging.Logger;

final class JulLogger extends LoggerAdapter<Logger>
{
	/**
	 * The sixth and seventh entries both map to SEVERE, the highest JUL level below OFF.
	 */
	static final java.util.logging.Level[] levels = new java.util.logging.Level[] {
			java.util.logging.Level.ALL,
			java.util.logging.Level.FINEST,
			java.util.logging.Level.FINE,
			java.util.logging.Level.INFO,
			java.util.logging.Level.WARNING,
			java.util.logging.Level.SEVERE,
			java.util.logging.Level.SEVERE,
			java.util.logging.Level.OFF,
	};

	JulLogger( String category )
	{
		super( Logger.getLogger( category ) );
	}

	@Override
	boolean isLoggable( Level level )
	{
		return this.logger.isLoggable( levels[ level.ordinal() ] );
	}

	@Override
	void log( String target, Level level, String message, Throwable throwable )
	{
		final StackTraceElement[] st = new Throwable().getStackTrace();

		String cn = "unknown";
		String mn = "unknown";

		// The first stack frame whose class equals target names the source; without a match both
		// stay unknown.
		for( final StackTraceElement e : st ) {
			if( e.getClassName().equals( target ) ) {
				cn = e.getClassName();
				mn = e.getMethodName();

				break;
			}
		}

		if( throwable == null )
			this.logger.logp( levels[ level.ordinal() ], cn, mn, message );
		else
			this.logger.logp( levels[ level.ordinal() ], cn, mn, message, throwable );
	}

	@Override
	void setLevel( Level level )
	{
		// Sets the logger shared by name through Logger.getLogger, so it affects every user of
		// that category.
		this.logger.setLevel( levels[ level.ordinal() ] );
	}
}
