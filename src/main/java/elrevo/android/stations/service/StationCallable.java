/*
 * Runs one station's update through StationsController.updateStation when called and returns its
 * result, so the update can be handed around as a Callable and run on another thread.
 */
package elrevo.android.stations.service;

import elrevo.android.stations.model.Station;

import java.util.concurrent.Callable;

final class StationCallable implements Callable
{
	public static Callable forStation(final StationsController controller, final Station station)
	{
		return new StationCallable(controller, station);
	}

	private final StationsController controller;
	private final Station station;

	private StationCallable(final StationsController controller, final Station station)
	{
		this.controller = controller;
		this.station = station;
	}

	@Override
	public Object call() throws Exception
	{
		return this.controller.updateStation(this.station);
	}
}
