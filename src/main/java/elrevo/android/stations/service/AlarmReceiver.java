/*
 * Hands every received broadcast to AlarmService by restarting a copy of the same intent, extras
 * included, against that service.
 */
package elrevo.android.stations.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		AlarmService.enqueue(context, intent);
	}
}
