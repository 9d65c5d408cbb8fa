/*
 * Logs through android.util.Log under one tag, each instance with a threshold fixed when built.
 * The threshold comes from a .elrevo properties file searched in three directories, matched
 * against the category and its dotted parents, with INFO as fallback. Categories are shortened
 * before prefixing each message.
 */
package elrevo.logging;

import android.os.Environment;
import android.util.Log;

import elrevo.logging.Logging.Level;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;

/**
 * Writes through android.util.Log under one tag, with a fixed per-instance threshold read from a
 * .elrevo properties file.
 */
public final class AndroidLogger extends LoggerAdapter<Void>
{
	public static String TAG = "ASC";

	static class ConfigFile
	{
		final File file;
		final InputStream stream;

		ConfigFile( File base, String file ) throws FileNotFoundException
		{
			this.file = new File( base, file );
			this.stream = new FileInputStream( this.file );
		}
	}

	/**
	 * Tries the external storage root, then the public notifications directory, then the data
	 * directory; the first file that opens wins, and null means none did.
	 */
	private static ConfigFile openConfigFile()
	{
		ConfigFile config;

		try {
			config = new ConfigFile( Environment
					.getExternalStorageDirectory(), ".elrevo" );
		} catch( final FileNotFoundException e ) {
			try {
				config = new ConfigFile( Environment
						.getExternalStoragePublicDirectory( Environment.DIRECTORY_NOTIFICATIONS ), ".elrevo" );
			} catch( final FileNotFoundException e1 ) {
				try {
					config = new ConfigFile( Environment.getDataDirectory(), ".elrevo" );
				} catch( final FileNotFoundException e2 ) {
					config = null;
				}
			}
		}

		return config;
	}

	/**
	 * Indexed by Level.ordinal(), so this order must match the Level constants; the integer
	 * extremes sit at both ends.
	 */
	static final int[] priorities = new int[] {
			Integer.MIN_VALUE,
			Log.VERBOSE,
			Log.DEBUG,
			Log.INFO,
			Log.WARN,
			Log.ERROR,
			Log.ASSERT,
			Integer.MAX_VALUE,
	};

	private static Level loadLevel( String category, ConfigFile config )
	{
		Level level;

		try {
			final Properties p = new Properties();

			try {
				p.load( config.stream );
			} finally {
				config.stream.close();
			}

			// Tries the category, then each shorter dotted prefix: a.b.C tries a.b.C, a.b, a, then
			// the ALL key, defaulting to INFO. Only IOException is caught, so an unknown level
			// name leaves valueOf with its exception.
			while( category.length() > 0 ) {
				final String v = p.getProperty( category );

				if( v != null )
					return Level.valueOf( v.toUpperCase() );

				final int dot = category.lastIndexOf( '.' );

				if( dot < 0 )
					break;

				category = category.substring( 0, dot );
			}

			level = Level.valueOf( p.getProperty( "ALL", "INFO" ).toUpperCase() );
		} catch( final IOException e ) {
			Log.v( TAG, String.format( "Cannot read %s", config.file ), e );
			level = Level.INFO;
		}

		return level;
	}

	private static boolean reportConfig = true;

	private static Level resolveLevel( String category )
	{
		final ConfigFile config = openConfigFile();

		// Static flag, so only the first resolution reports where its configuration came from.
		if( reportConfig ) {
			if( config == null )
				Log.i( TAG, String.format( "FMT-LOG: no configuration found" ) );
			else
				Log.i( TAG, String.format( "FMT-LOG: configured from %s", config.file.getAbsolutePath() ) );

			reportConfig = false;
		}

		return config != null
				? loadLevel( category, config )
				: Level.INFO;
	}

	private final String category;
	private final Level level;

	AndroidLogger( String category )
	{
		this( category, resolveLevel( category ) );
	}

	AndroidLogger( String category, Level level )
	{
		super( null );

		this.level = level;
		// Each dotted segment of two or more characters before a dot becomes its first character
		// and an asterisk: elrevo.logging.Foo becomes e*.l*.Foo, while one-character segments
		// stay.
		this.category = category.replaceAll( "([^\\.])[^\\.]+\\.", "$1*." );
	}

	@Override
	boolean isLoggable( Level level )
	{
		// Logs when the requested level is at or after the threshold in enum order.
		return this.level.compareTo( level ) <= 0;
	}

	@Override
	void log( String caller, Level level, String message, Throwable throwable )
	{
		// The stack trace follows the message in the same text, so both go out in one println.
		if( throwable != null ) {
			final StringWriter w = new StringWriter();

			w.write( message );
			w.write( "\n" );
			throwable.printStackTrace( new PrintWriter( w ) );

			Log.println( priorities[ level.ordinal() ], TAG,
					String.format( "[%s] %s", this.category, w ) );
		} else {
			Log.println( priorities[ level.ordinal() ], TAG,
					String.format( "[%s] %s", this.category, message ) );
		}
	}

	/**
	 * The threshold is final, so level changes are ignored.
	 */
	@Override
	void setLevel( Level level )
	{
	}
}
