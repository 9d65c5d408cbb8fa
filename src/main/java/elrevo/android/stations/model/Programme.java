/*
 * Persistent programme entry of a station, mapped to the PROGRAMMES table, where a station may
 * hold only one entry per start time. Entries order naturally by start time and can test whether a
 * moment falls within their interval. Each carries a transient back-reference to its Station,
 * which ProgrammeList fills in after loading. Besides title and timing, an entry stores an
 * optional alarm time, an event type, a nullable previous-entry id and free-form text fields.
 */
package elrevo.android.stations.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

/**
 *
 * Entry in the programme of a station
 *
 */
@Entity
@Table(
        name = "PROGRAMMES",
        uniqueConstraints = @UniqueConstraint(columnNames = { "STATION_ID", "START_TIME" })
      )
public class Programme extends BaseEntity implements Comparable
{
    // The cast is unchecked, so comparing with a non-Programme throws ClassCastException, and a
    // null start time on either side throws NullPointerException.
    public int compareTo( Object o )
    {
        return compareStartTime( (Programme) o );
    }


    public int compareStartTime( Programme p )
    {
        return this.startTime.compareTo( p.startTime );
    }


    // This field is package-private and not updatable, so an entry stays tied to the station it
    // was created for; ProgrammeList queries on it as the stationId property.
    @Column( name = "STATION_ID", nullable = false, updatable = false )
    int stationId;

    @Column( length = 128, name = "TITLE", nullable = false )
    private String title;

    @Column( length = 1024, name = "DESCRIPTION" )
    private String description;

    @Column( name = "START_TIME", nullable = false )
    private Date startTime;

    @Column( name = "END_TIME" )
    private Date endTime;

    @Column( name = "ALARM_TIME" )
    private Date alarmTime;

    @Column( name = "EVENT_TYPE", nullable = false )
    private int eventType;

    @Column( name = "PREV_ID" )
    private Integer prevId;

    @Column( length = 16, name = "IMDB" )
    private String imdb;

    @Column( length = 128, name = "INFO" )
    private String info;

    @Column( name = "DETAILS" )
    @Lob
    private String details;

    // Not persisted, and null unless something sets it, as ProgrammeList does for each entry it
    // loads.
    @Transient
    Station station;

    public Programme()
    {
    }


    // Copies only the station id, so getStation() returns null until the field is set. The station
    // must already have an id, because unboxing a null id throws NullPointerException.
    public Programme( Station station )
    {
        this.stationId = station.getId();
    }


    public Date getAlarmTime()
    {
        return this.alarmTime;
    }


    public String getDescription()
    {
        return this.description;
    }


    public String getDetails()
    {
        return this.details;
    }


    public Date getEndTime()
    {
        return this.endTime;
    }


    public int getEventType()
    {
        return this.eventType;
    }


    public String getImdb()
    {
        return this.imdb;
    }


    public String getInfo()
    {
        return this.info;
    }


    public Date getStartTime()
    {
        return this.startTime;
    }


    public Station getStation()
    {
        return this.station;
    }


    public String getTitle()
    {
        return this.title;
    }


    // The interval is half-open: an entry is active from startTime inclusive to endTime exclusive,
    // and open-ended when endTime is null. With start 20:00 and end 21:00, 20:00 counts as active
    // but 21:00 does not. A null startTime throws NullPointerException.
    public boolean isActiveAt( Date date )
    {
        if( date.before( this.startTime ) ) {
            return false;
        }

        if( getEndTime() != null ) {
            return date.before( getEndTime() );
        }

        return true;
    }


    public void setAlarmTime( Date alarm )
    {
        this.alarmTime = alarm;
    }


    public void setTitle( String title )
    {
        this.title = title;
    }


    public void setDescription( String description )
    {
        this.description = description;
    }


    public void setDetails( String details )
    {
        this.details = details;
    }


    public void setStartTime( Date start )
    {
        this.startTime = start;
    }


    public void setEventType( int type )
    {
        this.eventType = type;
    }


    public void setImdb( String imdb )
    {
        this.imdb = imdb;
    }


    public void setInfo( String info )
    {
        this.info = info;
    }


    // Unlike the other setters, this one returns the value it has just assigned.
    public Date setEndTime( Date end )
    {
        return this.endTime = end;
    }


    // Reads the same field as getImdb, so both spellings read and write imdb.
    public String getIMDB()
    {
        return this.imdb;
    }


    public void setIMDB( String imdb )
    {
        this.imdb = imdb;
    }


    // Null dates appear as null because formatDateTime passes null through.
    public String toString()
    {
        return String.format(
                "Programme [id=%s, stationId=%s, title=%s, startTime=%s, "
                        + "endTime=%s, alarmTime=%s]",
                getId(),
                this.stationId,
                this.title,
                DateUtils.formatDateTime( this.startTime ),
                DateUtils.formatDateTime( getEndTime() ),
                DateUtils.formatDateTime( this.alarmTime )
          );
    }


    public Integer getPrevId()
    {
        return this.prevId;
    }


    public void setPrevId( Integer prevId )
    {
        this.prevId = prevId;
    }
}
