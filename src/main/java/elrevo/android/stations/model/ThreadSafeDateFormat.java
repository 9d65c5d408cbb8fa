/*
 * Wraps SimpleDateFormat, which is not thread-safe, by keeping one instance per thread in a
 * ThreadLocal. Each instance is built lazily with the given pattern, locale and zone. format
 * accepts a Date or a Calendar and returns null for null.
 */
package elrevo.android.stations.model;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class ThreadSafeDateFormat
{

    private final ThreadLocal<DateFormat> formatHolder;

    /**
     * The default locale and zone are read once here, so later changes to the JVM defaults do not
     * affect this instance.
     */
    public ThreadSafeDateFormat( String format )
    {
        this( format, Locale.getDefault(), TimeZone.getDefault() );
    }


    public ThreadSafeDateFormat(
            final String format,
            final Locale locale,
            final TimeZone tz
    )
    {
        formatHolder = new ThreadLocal<DateFormat>() {

            @Override
            protected DateFormat initialValue()
            {
                return createFormat();
            }


            protected DateFormat createFormat()
            {
                DateFormat df = new SimpleDateFormat( format, locale );

                df.setTimeZone( tz );

                return df;
            }
        };
    }


    public String format( Object date )
    {
        if( date == null ) {
            return null;
        }

        // A Calendar is converted to its Date. Other objects go straight to DateFormat.format,
        // which also accepts a Number as milliseconds.
        if( date instanceof Calendar ) {
            date = ((Calendar) date).getTime();
        }

        return formatHolder.get().format( date );
    }
}
