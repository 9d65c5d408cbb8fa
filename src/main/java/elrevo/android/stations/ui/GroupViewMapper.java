/*
 * Shared stateless mapper that wraps each row view it is given in a new GroupViewHolder;
 * GroupAdapter uses it as its binder function.
 */
package elrevo.android.stations.ui;

import android.view.View;

import elrevo.functional.Transform;

final class GroupViewMapper implements Transform {

	private final static GroupViewMapper INSTANCE = new GroupViewMapper();

	public static Transform instance() {
		return INSTANCE;
	}

	private GroupViewMapper() {
	}

	@Override
	public Object transform(final Object src) {
		final View view = (View) src;

		return new GroupViewHolder(view);
	}
}
