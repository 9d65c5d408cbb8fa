/*
 * Creates one StationsController per binder, clears its callback, and hands it to bound clients as
 * their StationsApi.
 */
package elrevo.android.stations.service;

import android.content.Context;
import android.os.Binder;

public class StationsBinder extends Binder
{
	final StationsController controller;

	StationsBinder(final Context context)
	{
		this.controller = new StationsController(context);
		this.controller.setCallback(null);
	}

	public StationsApi getService()
	{
		return this.controller;
	}
}
