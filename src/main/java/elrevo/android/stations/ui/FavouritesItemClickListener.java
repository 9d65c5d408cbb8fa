/*
 * Passes each list item click, with its parent, view, position and id, straight to a
 * FavouritesSet, so that set's handler can serve as an OnItemClickListener.
 */
package elrevo.android.stations.ui;

import android.view.View;
import android.widget.AdapterView;

final class FavouritesItemClickListener implements AdapterView.OnItemClickListener {

	public static AdapterView.OnItemClickListener create(FavouritesSet favourites) {
		return new FavouritesItemClickListener(favourites);
	}

	private final FavouritesSet favourites;

	private FavouritesItemClickListener(FavouritesSet favourites) {
		this.favourites = favourites;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		favourites.onItemClick(parent, view, position, id);
	}
}
