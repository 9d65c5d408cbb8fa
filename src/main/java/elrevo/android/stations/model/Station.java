/*
 * Persistent TV station mapped to the STATIONS table, ordered by name without regard to case.
 * Name, code and favourite index are unique columns, and a station is a favourite exactly when
 * favouriteIndex is non-null. A JPA lifecycle callback fills lastUpdate before insert or update
 * when it is still null. The transient programmes list is exposed only through a read-only view.
 */
package elrevo.android.stations.model;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 *
 * TV Station
 *
 */
@Entity
@Table( name = "STATIONS" )
public class Station extends BaseEntity implements Comparable
{

    /**
     * The cast is unchecked, and a null name on either side throws NullPointerException.
     */
    public int compareTo( Object o )
    {
        return compareByName( (Station) o );
    }


    public final int compareByName( Station s )
    {
        return this.name.compareToIgnoreCase( s.name );
    }


    @Column( name = "GROUP_ID", nullable = false )
    private int groupId;

    @Column( length = 128, name = "NAME", nullable = false, unique = true )
    private String name;

    @Column( length = 8, name = "CODE", unique = true )
    private String code;

    @Column( name = "ICON", nullable = false )
    private byte icon[];

    @Column( name = "LAST_UPDATE", nullable = false )
    private Date lastUpdate;

    /**
     * Unique, so two favourites cannot share a position; null means the station is not a
     * favourite.
     */
    @Column( name = "FAVOURITE_INDEX", unique = true )
    private Integer favouriteIndex;

    @Column( name = "LATEST_START", nullable = true )
    private Date latestStart;

    /**
     * Package-private and not persisted, and no code in this class assigns it.
     */
    @Transient
    List<Programme> programmes;

    public Station()
    {
    }


    public Station( int id, int groupId, String name, byte icon[] )
    {
        super( id );

        this.groupId = groupId;
        this.name = name;
        this.icon = icon;
    }


    public String getCode()
    {
        return this.code;
    }


    public int getGroupId()
    {
        return this.groupId;
    }


    public byte[] getIcon()
    {
        return this.icon;
    }


    public Date getLastUpdate()
    {
        return this.lastUpdate;
    }


    public Date getLatestStart()
    {
        return this.latestStart;
    }


    public String getName()
    {
        return this.name;
    }


    public List<Programme> getProgrammes()
    {
        // Wraps the list rather than copying it, so later changes to the underlying list show
        // through. Returns an empty list instead of null when the field is unset.
        return this.programmes != null ? Collections.unmodifiableList( this.programmes ) : Collections.<Programme>emptyList();
    }


    public boolean isFavourite()
    {
        return this.favouriteIndex != null;
    }


    /**
     * Trims surrounding whitespace and stores blank input as null, so "  ab " becomes "ab" and "
     * " becomes null.
     */
    public void setCode( String code )
    {
        if( code != null ) {
            code = code.trim();
        }

        if( code == null || code.length() == 0 ) {
            code = null;
        }

        this.code = code;
    }


    public void setIcon( byte[] icon )
    {
        this.icon = icon;
    }


    public void setLatestStart( Date latestStart )
    {
        this.latestStart = latestStart;
    }


    /**
     * Stamps the current time, while the overload below stores a value the caller supplies.
     */
    public void setLastUpdate()
    {
        this.lastUpdate = new Date();
    }


    public String toString()
    {
        return String.format(
                "Station [id=%s, name=%s, lastUpdate=%s]",
                getId(),
                this.name,
                DateUtils.formatDateTime( this.lastUpdate )
          );
    }


    @PrePersist
    @PreUpdate
    void callback()
    {
        if( this.lastUpdate == null ) {
            this.lastUpdate = new Date();
        }
    }


    /**
     * The index in the favourites list.
     *
     * @return null for non-favourites
     */
    public Integer getFavouriteIndex()
    {
        return this.favouriteIndex;
    }


    public void setFavouriteIndex( Integer favouriteIndex )
    {
        this.favouriteIndex = favouriteIndex;
    }


    public void setGroupId( int groupId )
    {
        this.groupId = groupId;
    }


    public void setLastUpdate( Date lastUpdate )
    {
        this.lastUpdate = lastUpdate;
    }


    public void setName( String name )
    {
        this.name = name;
    }
}
