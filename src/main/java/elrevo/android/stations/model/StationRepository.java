/*
 * Station-specific persistence contract built on EntityStore. It covers station and programme
 * lookups by code, name, group, time range or pattern, along with favourite and alarm management.
 * It also provides cleanup by age in days, schema upgrade through a StorageCallback, and summary
 * statistics.
 */
package elrevo.android.stations.model;

import elrevo.android.data.StorageCallback;

import java.util.Collection;
import java.util.Date;
import java.util.List;

public interface StationRepository extends EntityStore
{
    StationStats getInfo();


    UpdateStatus getStationState( Station st );


    Station findStationByCode( String stationCode );


    /**
     * Takes a station and a whole collection of programmes, unlike saveProgramme, which handles a
     * single entry.
     */
    void setProgrammes( Station st, Collection<Programme> progs );


    Station saveStation( Station st );


    void addFavourite( Station station );


    void cleanup( int days );


    Programme saveProgramme( Programme prog );


    List<Station> findStations( String name, int limit );


    void upgrade( StorageCallback callback );


    List<Programme> findProgrammes( Programme pattern );


    List<Programme> findProgrammes( Station station, Date start, Date end );


    List<Station> findStationsByGroup( int groupId );


    List<Programme> findProgrammesAt(
            Date time,
            int groupId,
            String stationNamePrefix
    );


    List<Programme> nextProgrammes( Collection<Programme> progs );


    void clearAlarms();


    void removeFavourite( Station st );


    void clearFavourites();


    List<Programme> getAlarms();
}
