/*
 * Lists the station groups in the order of StationGroup.GROUPS, dropping the search group, and
 * also the favourites group when the station stats count no favourites.
 */
package elrevo.android.stations.ui;

import android.content.Context;

import elrevo.android.adapter.ElementList;
import elrevo.android.stations.model.StationStats;

class GroupAdapter extends ElementList<StationGroup> {

	GroupAdapter(Context context, int resId, StationStats info) {
		super(context);

		this.setBinderFunction(GroupViewMapper.instance());
		this.setResource(resId);
		this.setElements(StationGroup.GROUPS.values());

		this.remove(0); // search

		// no favourites, drop the favourites group
		if (info.favouriteCount == 0) {
			// After the first removal, index 0 holds favourites, because GROUPS keeps insertion
			// order.
			this.remove(0);
		}
	}
}
