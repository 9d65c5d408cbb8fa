package elrevo.android.stations.ui;

import android.view.View;

import elrevo.functional.Transform;

/**
 * Stateless shared mapper turning a row view into the holder made by FavouritesSet.createItemHolder.
 */
final class FavouritesViewMapper implements Transform {

	private final static FavouritesViewMapper INSTANCE = new FavouritesViewMapper();

	public static Transform instance() {
		return FavouritesViewMapper.INSTANCE;
	}

	private FavouritesViewMapper() {
	}

	@Override
	public Object transform(final Object src) {
		final View view = (View) src;

		return FavouritesSet.createItemHolder(view);
	}
}
