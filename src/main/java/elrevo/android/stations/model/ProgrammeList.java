/*
 * Read-only list view over one station's programmes that loads them lazily from Storage and caches
 * them only weakly. Every get or size call goes through loadProgrammes. It reuses the cached list
 * while the garbage collector has not cleared it; otherwise it queries again by station id and
 * links each loaded entry back to the station.
 */
package elrevo.android.stations.model;

import elrevo.android.data.QueryBuilder;
import elrevo.android.data.Storage;

import java.lang.ref.WeakReference;
import java.util.AbstractList;
import java.util.List;

class ProgrammeList extends AbstractList
{

    private final Storage repository;
    private final Station station;
    /**
     * The weak reference lets memory pressure drop the loaded list, so it is reloaded on the next
     * access.
     */
    private WeakReference<List<Programme>> cachedList;


    ProgrammeList( Storage repository, Station station )
    {

        this.repository = repository;
        this.station = station;
    }


    @Override
    public Object get( int index )
    {
        return getProgramme( index );
    }


    public Programme getProgramme( int index )
    {
        return loadProgrammes().get( index );
    }


    @Override
    public int size()
    {
        return loadProgrammes().size();
    }


    private List<Programme> loadProgrammes()
    {
        List<Programme> col = cachedList != null ? cachedList.get() : null;

        if( col == null ) {
            QueryBuilder<Programme> clause = repository.select( Programme.class );

            // Restricts the query to rows whose stationId equals this station's id.
            clause.restart( "stationId", QueryBuilder.Comparison.EQ, this.station.getId() );

            col = repository.fetchAll( clause );

            // Setting the transient back-reference makes getStation() work on every loaded entry.
            for( Programme p : col ) {
                p.station = this.station;
            }

            cachedList = new WeakReference<List<Programme>>( col );
        }

        return col;
    }

}
