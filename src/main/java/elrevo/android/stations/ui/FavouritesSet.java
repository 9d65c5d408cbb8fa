/*
 * Shows a grid of stations that the stations service returns for group id 0, with a header bound
 * to the group for id -1. A tap toggles a station: it is removed if it is a favourite and added
 * otherwise. A newly added station with no code opens a StationCodeDialog. A long press opens that
 * dialog for any station. The clean menu entry clears favourites and calls startInit to reload.
 */
package elrevo.android.stations.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import org.androidannotations.annotations.EActivity;

import elrevo.android.adapter.ElementAdapter;
import elrevo.android.stations.R;
import elrevo.android.stations.model.Station;
import elrevo.functional.BiAction;

import java.util.List;

@EActivity
public class FavouritesSet extends AbstractActivity<List<Station>> {

	GridView							grid;

	private GroupViewHolder				header;

	/**
	 * Created at field initialisation with this activity as argument, and configured in the
	 * constructor, before onCreate attaches it to the grid.
	 */
	final ElementAdapter<Station>		adapter	= new ElementAdapter<Station>(this);


	public FavouritesSet() {
		super(R.layout.grid_view);

		this.adapter.setBinderFunction(FavouritesSet::createItemHolder);
		this.adapter.setResource(R.layout.station_icon);
	}

	static BiAction createItemHolder(View view) {
		return new StationHolder(view);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.addMenuEntry(R.string.menu_clean, R.attr.clean, false);

		this.grid = (GridView) this.findViewById(R.id.grid);
		this.grid.setAdapter(this.adapter);
		this.grid.setOnItemClickListener(this::onItemClick);
		this.grid.setOnItemLongClickListener(this::onItemLongClick);

		this.header = new GroupViewHolder(this.findViewById(R.id.head));
		// The header is given the group for id -1, while the grid lists the stations of group id
		// 0.
		this.header.setValue(StationGroup.fromId(-1));
	}

	@Override
	protected List<Station> onInitExecute(Callback callback) {
		return this.getStationsService().getStations(StationGroup.fromId(0));
	}

	@Override
	protected void onInitFinished(List<Station> result) {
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
			this.getStationsService().clearFavourites();

			this.startInit();
			break;
		}

		return handled;
	}

	@Override
	protected NavigationMode getLaunchMode(Intent intent) {
		return NavigationMode.BACKGROUND;
	}

	void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Station s = this.adapter.getItem(position);

		// The station's current favourite state decides the action, so each tap flips membership.
		if ( s.isFavourite() )
			this.getStationsService().removeStation(s);
		else {
			this.getStationsService().addStation(s);

			// A station without a code prompts for one right after it is added.
			if ( s.getCode() == null ) {
				StationCodeDialog dialog = new StationCodeDialog(this, s);

				dialog.show();
			}
		}

		// Redraws the grid so the tapped tile reflects the change made through the service.
		this.adapter.notifyDataSetChanged();
	}

	final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Station s = this.adapter.getItem(position);
		StationCodeDialog dialog = new StationCodeDialog(this, s);

		dialog.show();

		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

}
