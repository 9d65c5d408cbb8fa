/*
 * Adapts log4j loggers, mapping Level ordinals to log4j levels; loading the class reconfigures
 * log4j from an XML file when one exists.
 */
package elrevo.logging;

import elrevo.logging.Logging.Level;

import java.io.File;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.xml.DOMConfigurator;

final class Log4jLogger extends LoggerAdapter<Logger>
{
	static final org.apache.log4j.Level[] levels = new org.apache.log4j.Level[] {
			org.apache.log4j.Level.ALL,
			org.apache.log4j.Level.TRACE,
			org.apache.log4j.Level.DEBUG,
			org.apache.log4j.Level.INFO,
			org.apache.log4j.Level.WARN,
			org.apache.log4j.Level.ERROR,
			org.apache.log4j.Level.FATAL,
			org.apache.log4j.Level.OFF,
	};

	static {
		// The path comes from the log4j.configuration system property, default log4j.xml; without
		// a regular file there the current configuration is kept.
		final File conf = new File( System.getProperty( "log4j.configuration", "log4j.xml" ) );

		if( conf.exists() && conf.isFile() ) {
			LogManager.resetConfiguration();
			LogLog.debug( "Reconfiguring LOG4J" );
			DOMConfigurator.configure( conf.getAbsolutePath() );
		}
	}

	Log4jLogger( String category )
	{
		super( Logger.getLogger( category ) );
	}

	@Override
	boolean isLoggable( Level level )
	{
		return this.logger.isEnabledFor( levels[ level.ordinal() ] );
	}

	@Override
	void log( String source, Level level, String message, Throwable throwable )
	{
		final StackTraceElement[] stack = new Throwable().getStackTrace();

		String actualSource = null;

		// actualSource ends as the class of the frame just before the first frame of source, null
		// if that is frame zero, or the last frame's class if none matches; log4j takes it as the
		// caller class name.
		for( final StackTraceElement e : stack ) {
			if( source.equals( e.getClassName() ) ) {
				break;
			} else {
				actualSource = e.getClassName();
			}
		}

		this.logger.log( actualSource, levels[ level.ordinal() ], message, throwable );
	}

	@Override
	void setLevel( Level level )
	{
		this.logger.setLevel( levels[ level.ordinal() ] );
	}
}
