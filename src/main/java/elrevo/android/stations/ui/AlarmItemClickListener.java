/*
 * Forwards each list item click unchanged to an AlarmsView, so its handler can be set as a
 * standalone OnItemClickListener built through the create factory.
 */
package elrevo.android.stations.ui;

import android.view.View;
import android.widget.AdapterView;

final class AlarmItemClickListener implements AdapterView.OnItemClickListener {

	public static AdapterView.OnItemClickListener create(AlarmsView alarms) {
		return new AlarmItemClickListener(alarms);
	}

	private final AlarmsView alarms;

	private AlarmItemClickListener(AlarmsView alarms) {
		this.alarms = alarms;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		this.alarms.onItemClick(parent, view, position, id);
	}
}
