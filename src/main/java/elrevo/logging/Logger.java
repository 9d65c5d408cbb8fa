/*
 * Logging front end that picks a back end once, when the class loads: Android's Log on Dalvik or
 * when android.util.Log can be loaded, otherwise log4j if its Logger class loads, otherwise
 * java.util.logging. Each Logger pairs a name with the adapter for that platform. Every level
 * method formats its message with String.format only after the adapter reports that the level is
 * loggable.
 */
package elrevo.logging;

/**
 * The logging front end: one logger per category, written through the adapter of the platform it
 * runs on.
 */
public final class Logger extends Logging
{
	public enum Platform
	{
		DROID, LOG4J, JUL,
	}

	private static final Platform platform = detectPlatform();

	private static Platform detectPlatform()
	{
		if( "Dalvik".equals( System.getProperty( "java.vm.name" ) ) || loads( "android.util.Log" ) )
			return Platform.DROID;

		return loads( "org.apache.log4j.Logger" ) ? Platform.LOG4J : Platform.JUL;
	}

	private static boolean loads( String name )
	{
		try {
			// Class.forName also initialises the class, and any Throwable, including a
			// LinkageError, counts as not present.
			Class.forName( name );

			return true;
		} catch( final Throwable e ) {
			return false;
		}
	}

	/**
	 * The logger named after the class that calls this method.
	 */
	public static Logger get()
	{
		// Element 0 of the stack trace is this method and element 1 its caller, so a call from
		// StationsController yields that class's name.
		return forName( new Throwable().getStackTrace()[ 1 ].getClassName() );
	}

	public static Logger forClass( Class<?> cls )
	{
		return forName( cls.getName() );
	}

	public static Logger forName( String name )
	{
		switch( platform ) {
			case DROID:
				return new Logger( name, new AndroidLogger( name ) );
			case LOG4J:
				return new Logger( name, new Log4jLogger( name ) );
			default:
				return new Logger( name, new JulLogger( name ) );
		}
	}

	private final String name;
	private final LoggerAdapter<?> adapter;

	private Logger( String name, LoggerAdapter<?> adapter )
	{
		this.name = name;
		this.adapter = adapter;
	}

	public boolean isEnabled( Level level )
	{
		return this.adapter.isLoggable( level );
	}

	private void write( Level level, String fmt, Throwable t, Object... args )
	{
		// Checking the level first skips the cost of String.format for messages that would be
		// dropped.
		if( this.adapter.isLoggable( level ) )
			this.adapter.log( this.name, level, String.format( fmt, args ), t );
	}

	public void log( String fmt, Object... args )
	{
		// log is an alias for info.
		write( Level.INFO, fmt, null, args );
	}

	public void trace( String fmt, Object... args )
	{
		write( Level.TRACE, fmt, null, args );
	}

	public void debug( String fmt, Object... args )
	{
		write( Level.DEBUG, fmt, null, args );
	}

	public void debug( String fmt, Throwable t, Object... args )
	{
		write( Level.DEBUG, fmt, t, args );
	}

	public void info( String fmt, Object... args )
	{
		write( Level.INFO, fmt, null, args );
	}

	public void warn( String fmt, Object... args )
	{
		write( Level.WARN, fmt, null, args );
	}

	public void error( String fmt, Object... args )
	{
		write( Level.ERROR, fmt, null, args );
	}

	public void error( String fmt, Throwable t, Object... args )
	{
		write( Level.ERROR, fmt, t, args );
	}
}
