/*
 * Binds a StationGroup to a row by showing its icon attribute and its title string in the first
 * info slot.
 */
package elrevo.android.stations.ui;

import android.view.View;

class GroupViewHolder extends ViewHolder<StationGroup> {

	GroupViewHolder(View view) {
		super(view, 0);
	}

	@Override
	public void setValue(StationGroup value) {
		super.setValue(value);

		this.setIcon(value.iconId);
		this.setInfo(0, value.textId);
	}
}
