/*
 * Immutable snapshot of the group, station and favourite counts plus the smallest id, built only
 * within this package.
 */
package elrevo.android.stations.model;

public final class StationStats
{
    public final int groupCount;
    public final int minId;
    public final int stationCount;
    public final int favouriteCount;

    StationStats( int groups, int minId, int stations, int favs )
    {
        this.groupCount = groups;
        this.minId = minId;
        this.stationCount = stations;
        this.favouriteCount = favs;
    }
}
