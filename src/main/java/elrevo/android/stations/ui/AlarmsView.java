/*
 * Lists the programmes that the stations service returns from getAlarms, fetched in onInitExecute
 * and handed to the list adapter in onInitFinished. Tapping a row opens ProgrammeActivity for that
 * programme. The clean menu entry clears all alarms through the service and then calls startInit
 * so the list can be loaded again.
 */
package elrevo.android.stations.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import org.androidannotations.annotations.EActivity;

import elrevo.android.adapter.ElementList;
import elrevo.android.stations.R;
import elrevo.android.stations.model.Programme;
import elrevo.functional.BiAction;

import java.util.Collection;

@EActivity
public class AlarmsView extends AbstractActivity<Collection<Programme>> {

	private ListView							list;
	private ElementList<Programme>				adapter;

	/**
	 * Kept as a field so one listener instance, bound to this activity, is handed to the list.
	 */
	private final AdapterView.OnItemClickListener itemClickListener	= this::onItemClick;


	public AlarmsView() {
		super(R.layout.alarms_view);
	}

	void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The clicked position indexes straight into the adapter, which backs the list set up in
		// onCreate.
		Programme clicked = this.adapter.getItem(position);

		ProgrammeActivity.launch(this, clicked.getId(), true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.adapter = new ElementList<Programme>(this);

		// Each row inflated from programme_item is bound by the ProgrammeHolder that
		// createItemHolder returns.
		this.adapter.setBinderFunction(AlarmsView::createItemHolder);
		this.adapter.setResource(R.layout.programme_item);

		this.list = (ListView) this.findViewById(R.id.list);
		this.list.setAdapter(this.adapter);
		this.list.setOnItemClickListener(this.itemClickListener);

		// The header holder gets a null value and shows only the alarm icon and the menu_alarm_see
		// text.
		ViewHolder<Void> head = new ViewHolder<Void>(this.findViewById(R.id.head), 0);

		head.setValue(null);
		head.setIcon(R.drawable.alarms);
		head.setInfo(0, R.string.menu_alarm_see);

		addMenuEntry(R.string.menu_clean, R.attr.clean, false);
	}

	static BiAction createItemHolder(View view) {
		// Both display flags are combined with bitwise OR into one flags argument.
		return new ProgrammeHolder(view, ProgrammeHolder.FLAG_HIGHLIGHT_ON_AIR | ProgrammeHolder.FLAG_SHOW_STATION);
	}

	@Override
	protected Collection<Programme> onInitExecute(Callback callback) {
		// The callback argument is not used; the whole alarm collection is fetched in one call.
		return this.getStationsService().getAlarms();
	}

	@Override
	protected void onInitFinished(Collection<Programme> result) {
		this.adapter.setElements(result);
	}

	@Override
	protected boolean onMenuEntrySelected(int itemId) {
		boolean handled = true;

		switch (itemId) {
		default:
			handled = super.onMenuEntrySelected(itemId);
			break;
		case R.string.menu_clean:
			this.getStationsService().clearAlarms();

			// Runs after clearing so the init cycle can fetch the emptied alarm list again.
			this.startInit();
			break;
		}

		return handled;
	}

	@Override
	protected NavigationMode getLaunchMode(Intent intent) {
		// Returns BACKGROUND for every intent, whatever it carries.
		return NavigationMode.BACKGROUND;
	}
}
