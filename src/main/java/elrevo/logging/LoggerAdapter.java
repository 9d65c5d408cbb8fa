package elrevo.logging;

import elrevo.logging.Logging.Level;

/**
 * Adapter over a concrete logging implementation.
 *
 */
abstract class LoggerAdapter<IMPL>
{
	/**
	 * The backend logger, or null when the subclass writes through static calls instead.
	 */
	final IMPL logger;

	/**
	 * @param logger the underlying logger implementation
	 */
	LoggerAdapter( IMPL logger )
	{
		this.logger = logger;
	}

	abstract boolean isLoggable( Level level );

	abstract void log( String caller, Level level, String message, Throwable throwable );

	abstract void setLevel( Level level );
}
