/*
 * Drives one programme list screen. It owns an ElementList adapter, puts an AdInsertingAdapter in
 * front of it when the activity enables ads, and binds each row with a ProgrammeHolder that uses
 * the given flags. setValue loads a new list, moves the ad index, and, when on-air highlighting is
 * requested, posts a selection of the current programme. It then shows child 1 of the switcher. A
 * click remembers the programme and opens ProgrammeActivity, and refresh later saves that
 * programme and redraws. Selections run as SelectProgrammeTask posts on the list view, so they
 * come after the adapter change.
 */
package elrevo.android.stations.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import elrevo.android.adapter.ElementList;
import elrevo.android.adapter.ValueBinder;
import elrevo.android.adapter.ViewBinderProvider;
import elrevo.android.stations.R;
import elrevo.android.stations.model.Programme;
import elrevo.android.stations.service.StationsApi;
import elrevo.logging.Logger;

import java.util.Comparator;
import java.util.Date;
import java.util.List;

class ProgrammeListController implements AdapterView.OnItemClickListener, ValueBinder, ViewBinderProvider {

	final static Logger LOG = Logger.get();

	private final AbstractActivity<?> activity;
	private final ElementList<Programme> adapter;
	private final ViewSwitcher switcher;
	private final ListView listView;
	private final int flags;
	/**
	 * Set by onItemClick and read by refresh; it stays null until the first click.
	 */
	Programme selectedProgramme;
	private AdInsertingAdapter adWrapper;

	/**
	 * Older Transform entry point that builds a row holder the same way createBinder does.
	 */
	@Override
	@Deprecated
	public Object transform(Object src) {
		return this.createHolder((View) src);
	}

	/**
	 * Ignores the given view and loads the item as the whole programme list.
	 */
	@Override
	@Deprecated
	public void perform(Object item, Object view) {
		this.bindValue((List<Programme>) item, (View) view);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void setValue(final Object item) {
		this.setValue((List<Programme>) item);
	}

	ProgrammeListController(final View parentView, final int resId, final int flags) {
		this.activity = (AbstractActivity<?>) parentView.getContext();
		this.adapter = new ElementList<Programme>(parentView.getContext(), this);
		this.adapter.setResource(resId);

		this.listView = (ListView) parentView.findViewById(R.id.list);
		this.listView.setOnItemClickListener(this);

		if (this.activity.isAdEnabled()) {
			this.adWrapper = new AdInsertingAdapter(this.activity, this.adapter, 12, 0);

			this.listView.setAdapter(this.adWrapper);
		} else {
			this.adWrapper = null;

			this.listView.setAdapter(this.adapter);
		}

		this.flags = flags;

		this.switcher = (ViewSwitcher) parentView.findViewById(R.id.switchView);
	}

	@Deprecated
	public ValueBinder<Programme> createHolder(View view) {
		return this.createBinder(view);
	}

	@Override
	public ValueBinder<Programme> createBinder(View view) {
		return new ProgrammeHolder(view, this.flags);
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int pos, final long id) {
		// Reads the item through the list view's own adapter, so pos counts ad rows when the
		// wrapper is in place.
		this.selectedProgramme = (Programme) this.listView.getAdapter().getItem(pos);

		ProgrammeActivity.launch(this.activity, this.selectedProgramme.getId(), false);
	}

	public void refresh() {
		// A programme is saved only after a click has set selectedProgramme, but the adapter is
		// told to redraw in every case.
		if (this.selectedProgramme != null) {
			StationsApi service = this.activity.getStationsService();

			service.save(this.selectedProgramme);
		}

		this.adapter.notifyDataSetChanged();
	}

	@Deprecated
	public void bindValue(List<Programme> item, View view) {
		this.setValue(item);
	}

	public void setValue(List<Programme> items) {
		if (this.adWrapper != null) {
			// An empty list moves the ad to index 0, and a non-empty one moves it to index 7.
			if (items.size() > 0) {
				this.adWrapper.setAdIndex(7);
			} else {
				this.adWrapper.setAdIndex(0);
			}
		}

		this.adapter.setElements(items);
		// Queues a selection with no programme first; any on-air post follows it, and the list
		// view runs its posts in order.
		this.scheduleSelect(null);

		if ((this.flags & ProgrammeHolder.FLAG_HIGHLIGHT_ON_AIR) != 0) {
			// Every programme active now queues its own selection, so the last match in the list
			// is the one left selected.
			for (Programme p: items) {
				if (p.isActiveAt(new Date())) {
					LOG.debug("NOW: %s", p);

					this.scheduleSelect(p);
				}
			}
		}

		this.switcher.setDisplayedChild(1);
	}

	void scheduleSelect(final Programme programme) {
		this.listView.post(SelectProgrammeTask.create(this, programme));
	}

	/**
	 * Called from SelectProgrammeTask after the adapter has changed. It maps the programme's
	 * adapter index to a list position and selects that position.
	 */
	final void selectProgramme(final Programme programme) {
		this.listView.clearFocus();
		int position = this.adapter.indexOf(programme);

		// With ads on, list positions count the ad rows too, so the programme's row may lie further on.
		while (this.adWrapper != null && position >= 0 && !programme.equals(this.adWrapper.getItem(position))) {
			position++;
		}
		this.listView.setSelection(position);
	}

	/**
	 * Hands the ordering to the adapter, which applies it to the programmes it holds.
	 */
	void sort(Comparator<Programme> comparator) {
		this.adapter.setComparator(comparator);
	}
}
