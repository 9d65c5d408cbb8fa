package elrevo.android.stations.service;

import elrevo.android.stations.model.Station;

import java.util.concurrent.Callable;

/**
 * Defers updateStation for one station until call(); its result and exceptions pass through
 * unchanged.
 */
final class StationCallable implements Callable
{
	public static Callable forStation(final StationsController controller, final Station station)
	{
		return new StationCallable(controller, station);
	}

	private final StationsController service;
	private final Station station;

	private StationCallable(final StationsController service, final Station station)
	{
		this.service = service;
		this.station = station;
	}

	@Override
	public Object call() throws Exception
	{
		return this.service.updateStation(this.station);
	}
}
