package elrevo.android.stations.service;

import elrevo.android.stations.model.BaseEntity;
import elrevo.android.stations.model.Programme;
import elrevo.android.stations.model.Station;
import elrevo.android.stations.model.StationStats;
import elrevo.android.stations.ui.Callback;
import elrevo.android.stations.ui.StationGroup;

import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * Operations the bound StationsService controller offers to activities and the alarm service.
 */
public interface StationsApi
{
	/**
	 * Returned by getStatus; showStatusWarning maps each value to a toast, OK included.
	 */
	public enum Status
	{
		OK, WIFI_ONLY, CHARGE_ONLY, NO_NETWORK, LOW_BATTERY,
	}

	void removeAlarm(final int pid);

	void save(final BaseEntity entity);

	void setCallback(final Callback listener);

	Programme getProgramme(int pid);

	List<Programme> searchProgrammes(final StationGroup group, String criteria);

	List<Programme> findProgrammes(Programme pattern);

	List<Programme> nextProgrammes(List<Programme> programmes);

	List<Station> getStations(StationGroup group);

	Station findStation(String code);

	Station getStation(int sid);

	List<Station> findStations(String name, int limit);

	List<Programme> getProgrammes(Station station);

	List<Programme> getAlarms();

	void refreshStation(Station station);

	void addStation(Station station);

	void removeStation(Station station);

	void clearFavourites();

	/**
	 * Queues the favourites (all stations when there are none) for a background programme update.
	 */
	void refresh();

	void update(Callback callback) throws IOException;

	/**
	 * Installs or upgrades the database with the bundled stations, reporting progress to callback.
	 */
	void upgrade(Callback callback);

	/**
	 * Deletes the programmes that started more than days days ago.
	 */
	void cleanup(int days);

	/**
	 * Runs when an alarm intent carries no positive PID.
	 */
	void processAlarms();

	/**
	 * Drops the stations still queued for a background update.
	 */
	void clear();

	void clearAlarms();

	StationStats getDatabaseInfo();

	List<Programme> checkAlarms(List<Programme> alarms);

	void setAlarm(Programme programme, Date time);

	long getLatestVersion();

	Status getStatus();
}
