/*
 * Shows a grid of stations for one station group or for a search query. AbstractActivity drives
 * loading: getLaunchMode first reads the intent into group, query or stationId, onInitExecute
 * queries the stations service, and onInitFinished fills the grid or closes the activity. A tap on
 * a station opens its listing, and onRestart reloads the data.
 */
package elrevo.android.stations.ui;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import elrevo.android.adapter.ElementAdapter;
import elrevo.android.stations.R;
import elrevo.android.stations.model.Station;
import elrevo.functional.BiAction;

import org.androidannotations.annotations.EActivity;

import java.util.Collection;
import java.util.List;

@EActivity
public class StationsActivity extends AbstractActivity {

	/**
	 * Created with this during field initialization; the constructor then sets its row holder and
	 * layout.
	 */
	final ElementAdapter<Station> stationAdapter = new ElementAdapter<Station>(this);

	private GridView gridView;
	private GroupViewHolder headerPresenter;
	private StationGroup group;
	private String query;
	private int stationId;

	@Override
	protected void onInitFinished(Object object) {
		showStations((Collection<Station>) object);
	}

	@Override
	protected Object onInitExecute(final Callback cb) {
		return queryStations(cb);
	}

	static void launch(Activity parent, StationGroup group) {
		final Intent intent = new Intent();
		intent.putExtra("GROUP", group);
		intent.setClass(parent, StationsActivity_.class);
		parent.startActivity(intent);
	}

	public StationsActivity() {
		super(R.layout.grid_view);
		this.stationAdapter.setBinderFunction(StationsActivity::createStationHolder);
		this.stationAdapter.setResource(R.layout.station_icon);
	}

	static BiAction createStationHolder(View view) {
		return new StationHolder(view);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.gridView = (GridView) findViewById(R.id.grid);
		this.gridView.setAdapter(this.stationAdapter);
		this.gridView.setOnItemClickListener(this::onStationClicked);

		this.headerPresenter = new GroupViewHolder(findViewById(R.id.head));
		addMenuEntry(R.string.menu_current, R.attr.now_on_tv, true);
		addMenuEntry(R.string.menu_search, R.drawable.ic_menu_search, true);
		addMenuEntry(R.string.menu_alarm_see, R.drawable.alarms, false);
		addMenuEntry(R.string.menu_settings, R.attr.settings, false);
	}

	/**
	 * A non-null query takes precedence over the group; with no query and stationId 12, for
	 * example, group becomes the group of station 12 if that station exists. The callback is not
	 * used.
	 */
	protected Collection<Station> queryStations(Callback callback) {
		List<Station> list;

		if (this.query != null) {
			// Integer.MAX_VALUE as the limit returns every match.
			list = getStationsService().findStations(this.query, Integer.MAX_VALUE);
		} else {
			if (stationId > 0) {
				final Station station = getStationsService().getStation(stationId);

				if (station != null) {
					group = StationGroup.fromId(station.getGroupId());
				}
			}
			list = getStationsService().getStations(this.group);
		}
		return list;
	}

	protected void showStations(Collection<Station> result) {
		// An empty result closes the activity instead of showing an empty grid.
		if (result.isEmpty()) {
			finish();
		} else {
			this.headerPresenter.setValue(this.group);
			this.stationAdapter.setElements(result);
		}
	}

	@Override
	protected boolean onMenuEntrySelected(int itemId) {
		boolean done = true;
		switch (itemId) {
			case R.string.menu_current:
				// Passes the current group and query on; other ids fall through to the base
				// handling.
				CurrentActivity.launch(this, group, query);
				break;
			default:
				done = super.onMenuEntrySelected(itemId);
				break;
		}
		return done;
	}

	@Override
	protected NavigationMode getLaunchMode(final Intent intent) {
		// Read from the "GROUP" extra that launch sets; null when the intent has no such extra.
		group = (StationGroup) intent.getSerializableExtra("GROUP");
		final IntentAction action = IntentAction.fromIntent(intent);

		switch (action) {
			case SEARCH:
				query = intent.getStringExtra(SearchManager.QUERY);
				// A non-null query makes queryStations search, and the group becomes
				// StationGroup.fromId(-2) for the header.
				group = StationGroup.fromId(-2);
				break;
			case VIEW_STATION:
			case VIEW_PROGRAMME:
			case VIEW_ALARM:
				// Kept so queryStations can find that station's group before the listing opens.
				stationId = ListingActivity.getStationIdFromIntent(intent);
				forward(ListingActivity_.class);
				break;
		}

		// Every action, including the ones that forward, yields BACKGROUND.
		return NavigationMode.BACKGROUND;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads on every return to this activity, so the grid shows current data.
		startInit();
	}

	void onStationClicked(AdapterView<?> parent, View view, int position, long id) {
		final Station s = this.stationAdapter.getItem(position);
		ListingActivity.startListing(this, s.getId());
	}

}
