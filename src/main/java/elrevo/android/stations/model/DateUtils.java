/*
 * Shared date helpers pinned to the Bucharest zone and the Romanian locale. They provide
 * formatters for date-time and hour:minute text, and compute a programme day that begins at
 * dayStartHour rather than at midnight.
 */
package elrevo.android.stations.model;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateUtils
{
    /**
     * The time zone.
     */
    public static final TimeZone BUCHAREST_ZONE = TimeZone.getTimeZone(
            "Europe/Bucharest"
      );

    /**
     * The Romanian locale.
     */
    public static final Locale ROMANIA_LOCALE = new Locale( "ro", "RO" );

    /**
     * Local programme stop time
     */
    public static int dayStartHour = 4;

    /**
     * These formatters are shared across threads, so ThreadSafeDateFormat gives each thread its
     * own SimpleDateFormat.
     */
    static final ThreadSafeDateFormat DATE_TIME_FORMAT = new ThreadSafeDateFormat(
            "yyyy.MM.dd HH:mm:ss",
            ROMANIA_LOCALE,
            BUCHAREST_ZONE );

    static final ThreadSafeDateFormat TIME_FORMAT = new ThreadSafeDateFormat(
            "HH:mm",
            ROMANIA_LOCALE,
            BUCHAREST_ZONE );


    public static String formatDateTime( Object date )
    {
        return DATE_TIME_FORMAT.format( date );
    }


    /**
     * This overload uses the JVM default zone, not BUCHAREST_ZONE.
     */
    public static Calendar dayCalendar( Date date )
    {
        return dayCalendar( date, TimeZone.getDefault() );
    }


    /**
     * Returns the start of the programme day that contains date, or that contains now when date is
     * null, in zone tz. With dayStartHour 4, 02:30 on the 10th steps back and yields the 9th at
     * 04:00, and 05:00 on the 10th yields the 10th at 04:00.
     */
    public static Calendar dayCalendar(
            Date date,
            TimeZone tz
    )
    {
        Calendar cal = Calendar.getInstance( tz );
        if( date != null ) {
            cal.setTime( date );
        }

        int h = cal.get( Calendar.HOUR_OF_DAY );
        if( h < dayStartHour ) {
            cal.add( Calendar.DATE, -1 );
        }

        // Clearing the smaller fields makes the result exactly dayStartHour:00:00.000.
        cal.set( Calendar.MILLISECOND, 0 );
        cal.set( Calendar.SECOND, 0 );
        cal.set( Calendar.MINUTE, 0 );
        cal.set( Calendar.HOUR_OF_DAY, dayStartHour );

        return cal;
    }

}
