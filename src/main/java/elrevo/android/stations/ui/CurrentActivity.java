/*
 * Shows three flip pages of programmes for a station group and search query taken from the launch
 * intent. onInitExecute searches for the first list and derives each following list from the one
 * before it through nextProgrammes. Each page is a ProgrammeListController made through the
 * ViewBinderProvider hook. Swipes, the three tab menu entries and onResume all end in refresh,
 * which reloads the visible page, sets the indicator title and updates the tab menu entries.
 */
package elrevo.android.stations.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.androidannotations.annotations.EActivity;

import elrevo.android.adapter.ValueBinder;
import elrevo.android.adapter.ViewBinderProvider;
import elrevo.android.stations.R;
import elrevo.android.stations.model.Programme;
import elrevo.android.stations.model.Station;

import java.util.Comparator;
import java.util.List;

@EActivity
public class CurrentActivity extends AbstractFlipActivity<ProgrammeListController, List<Programme>[]> //
		implements ViewBinderProvider<List<Programme>> {

	public static final Comparator<Programme>	programmeOrder	= CurrentActivity::byStationName;
	private static final int[]					tabTitles		= { R.string.menu_current,
															R.string.menu_coming,
															R.string.menu_later };
	private static final int[]					tabAttrs		= { R.attr.now_on_tv,
															R.attr.next_on_tv,
															R.attr.later_on_tv };

	private StationGroup						group;
	private String								query;


	// orders programmes by the name of their station
	static int byStationName(Programme o1, Programme o2) {
		Station s1 = o1.getStation();
		Station s2 = o2.getStation();

		return s1.getName().compareTo(s2.getName());
	}

	public static void launch(Context context, StationGroup group, String pattern) {
		// The extra keys "GROUP" and "query" must match the ones read in getLaunchMode.
		new CurrentActivity_.CurrentActivityBuilder(context) //
				.extra("GROUP", group)
				.extra("query", pattern)
				.start();
	}

	public CurrentActivity() {
		// No page resource is passed, so the pages are the children already present under
		// R.id.flipView in the listing layout.
		super(R.layout.listing, R.id.flipView);
	}

	public ProgrammeListController createPage(View v) {
		return new ProgrammeListController(v, R.layout.programme_item, ProgrammeHolder.FLAG_SHOW_STATION);
	}

	@Override
	public ValueBinder<List<Programme>> createBinder(View view) {
		return this.createPage(view);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.hideAd();

		// Three slots for the tab pages, so offset stays within 0..2 and never wraps onto a reused
		// page.
		this.setSlots(tabTitles.length);

		this.findViewById(R.id.station).setVisibility(View.GONE);

		for (int k = 0; k < tabTitles.length; k++) {
			this.addMenuEntry(tabTitles[k], tabAttrs[k], true);
			// k > 0 differs from the later refresh rule k != offset only in that it assumes offset
			// 0 at start.
			this.updateMenuEntry(tabTitles[k], k > 0, true);

			// Every page sorts its programmes by station name.
			this.getPage(k).sort(programmeOrder);
		}

		this.addMenuEntry(R.string.menu_search, R.drawable.ic_menu_search, false);
		this.addMenuEntry(R.string.menu_alarm_see, R.drawable.alarms, false);
		this.addMenuEntry(R.string.menu_settings, R.attr.settings, false);

		this.setText(tabTitles[0]);
	}

	@Override
	protected List<Programme>[] onInitExecute(Callback callback) {
		// Unchecked generic array: one list per tab, in tab order.
		List<Programme>[] result = new List[tabTitles.length];

		result[0] = this.getStationsService().searchProgrammes(this.group, this.query);
		// Each later list is derived from the previous one, so the three calls must run in this
		// order.
		result[1] = this.getStationsService().nextProgrammes(result[0]);
		result[2] = this.getStationsService().nextProgrammes(result[1]);

		return result;
	}

	@Override
	protected void onInitFinished(List<Programme>[] result) {
		// Result index k feeds page k, matching the tab order.
		for (int k = 0; k < result.length; k++)
			this.getPage(k).setValue(result[k]);
	}

	@Override
	protected boolean onMenuEntrySelected(int id) {
		boolean handled = true;

		switch (id) {
		default:
			handled = super.onMenuEntrySelected(id);
			break;
		case R.string.menu_current:
			// Tab entries jump straight to their slot without animation; setOffset then refreshes.
			this.setOffset(0);
			break;
		case R.string.menu_coming:
			this.setOffset(1);
			break;
		case R.string.menu_later:
			this.setOffset(2);
			break;
		}

		return handled;
	}

	@Override
	protected NavigationMode getLaunchMode(Intent intent) {
		// Group and query are stored here for the search in onInitExecute.
		this.group = (StationGroup) intent.getSerializableExtra("GROUP");
		this.query = intent.getStringExtra("query");

		return NavigationMode.BACKGROUND;
	}

	@Override
	protected void onResume() {
		super.onResume();

		this.refresh();
	}

	@Override
	void finishSlide(Direction rel) {
		// super.finishSlide has already updated the offset, so refresh sees the new slot.
		super.finishSlide(rel);

		this.refresh();
	}

	void refresh() {
		// Only the visible page is refreshed.
		this.getAdjacentPage(Direction.THIS).refresh();

		this.setText(tabTitles[this.getOffset()]);

		for (int k = 0; k < tabTitles.length; k++)
			this.updateMenuEntry(tabTitles[k], k != this.getOffset(), true);
	}

	@Override
	void setOffset(int offset) {
		super.setOffset(offset);

		this.refresh();
	}

	@Deprecated
	@Override
	public ValueBinder<List<Programme>> transform(View view) {
		// Builds the same controller as createBinder.
		return this.createPage(view);
	}

}
