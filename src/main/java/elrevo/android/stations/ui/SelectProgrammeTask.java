/*
 * Runnable that calls selectProgramme on a list controller with a captured programme; the
 * controller posts it to its list view, so the selection runs later on the UI thread.
 */
package elrevo.android.stations.ui;

import elrevo.android.stations.model.Programme;

final class SelectProgrammeTask implements Runnable {

	public static Runnable create(ProgrammeListController list, Programme programme) {
		return new SelectProgrammeTask(list, programme);
	}

	private final ProgrammeListController list;
	private final Programme programme;

	private SelectProgrammeTask(ProgrammeListController list, Programme programme) {
		this.list = list;
		this.programme = programme;
	}

	@Override
	public void run() {
		this.list.selectProgramme(this.programme);
	}
}
