/*
 * Passes long clicks on list items to a FavouritesSet and returns its boolean, which Android reads
 * as whether the long click was consumed and should not be handled further.
 */
package elrevo.android.stations.ui;

import android.view.View;
import android.widget.AdapterView;

final class FavouritesItemLongClickListener implements AdapterView.OnItemLongClickListener {

	public static AdapterView.OnItemLongClickListener create(FavouritesSet favourites) {
		return new FavouritesItemLongClickListener(favourites);
	}

	private final FavouritesSet favourites;

	private FavouritesItemLongClickListener(FavouritesSet favourites) {
		this.favourites = favourites;
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		return this.favourites.onItemLongClick(parent, view, position, id);
	}
}
