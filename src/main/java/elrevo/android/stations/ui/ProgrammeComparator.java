package elrevo.android.stations.ui;

import elrevo.android.stations.model.Programme;

import java.util.Comparator;

/**
 * Shared raw comparator for Programme objects that delegates to CurrentActivity.byStationName;
 * other types throw ClassCastException.
 */
final class ProgrammeComparator implements Comparator {

	private final static ProgrammeComparator INSTANCE = new ProgrammeComparator();

	public static Comparator instance() {
		return ProgrammeComparator.INSTANCE;
	}

	private ProgrammeComparator() {
	}

	@Override
	public int compare(Object o1, Object o2) {
		final Programme p1 = (Programme) o1;
		final Programme p2 = (Programme) o2;

		return CurrentActivity.byStationName(p1, p2);
	}
}
