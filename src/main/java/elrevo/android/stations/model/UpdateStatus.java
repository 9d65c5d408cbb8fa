package elrevo.android.stations.model;

/**
 * The result type of StationRepository.getStationState for one station.
 */
public enum UpdateStatus
{

    FLOATING,
    /**
     * The station does not have its programmes set.
     */
    PROGRAMMES,
    /**
     * There are expired programmes
     */
    EXPIRED,
    /**
     * Everything is up to date
     */
    UPTODATE
}
