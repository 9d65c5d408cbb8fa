package elrevo.android.stations.ui;

import android.view.View;

import elrevo.functional.Transform;

/**
 * Stateless shared mapper turning a row view into the holder made by AlarmsView.createItemHolder.
 */
final class AlarmViewMapper implements Transform {

	private final static AlarmViewMapper INSTANCE = new AlarmViewMapper();

	public static Transform instance() {
		return AlarmViewMapper.INSTANCE;
	}

	private AlarmViewMapper() {
	}

	@Override
	public Object transform(final Object src) {
		final View view = (View) src;

		return AlarmsView.createItemHolder(view);
	}
}
