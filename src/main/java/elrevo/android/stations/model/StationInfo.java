/*
 * Read-only entity mapped to STATIONS_INFO that gives summary data for each station: name, group,
 * last update, latest programme start and a programme count. Every column is marked neither
 * insertable nor updatable, so saving an instance writes none of these fields, and their values
 * come only from loading.
 */
package elrevo.android.stations.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table( name = "STATIONS_INFO" )
public class StationInfo extends BaseEntity
{

    @Column( name = "name", nullable = false, insertable = false, updatable = false )
    private String name;

    @Column( name = "group_id", nullable = false, insertable = false, updatable = false )
    private int groupId;

    @Column( name = "last_update", nullable = true, insertable = false, updatable = false )
    private Date lastUpdate;

    @Column( name = "latest_start", nullable = true, insertable = false, updatable = false )
    private Date latestStart;

    /**
     * This field is a count of programmes, so getProgrammes returns a number rather than a list.
     */
    @Column( name = "programmes", nullable = false, insertable = false, updatable = false )
    private int programmes;

    public String getName()
    {
        return name;
    }


    public int getGroupId()
    {
        return groupId;
    }


    public Date getLastUpdate()
    {
        return lastUpdate;
    }


    public Date getLatestStart()
    {
        return latestStart;
    }


    public int getProgrammes()
    {
        return programmes;
    }

}
