package elrevo.android.stations.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import elrevo.android.ad.AdPanel;
import elrevo.android.stations.R;

/**
 * Wraps a ListAdapter and inserts disabled ad rows. With repeat > 0 an ad goes at each position
 * whose remainder by repeat equals adIndex; otherwise there is a single ad at adIndex.
 */
class AdInsertingAdapter extends BaseAdapter implements ListAdapter
{
	private final ListAdapter delegate;
	private final Context context;
	private final int repeat;
	private int adIndex;

	AdInsertingAdapter(Context context, ListAdapter delegate, int repeat, int adIndex)
	{
		this.context = context;
		this.delegate = delegate;
		this.repeat = repeat;
		this.adIndex = adIndex;
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		// Ad rows are disabled, so not every row is enabled.
		return false;
	}

	public int getAdIndex()
	{
		return this.adIndex;
	}

	@Override
	public int getCount()
	{
		final int count = this.delegate.getCount();

		// An empty wrapped list shows no ad either.
		if (count < 1) {
			return 0;
		}

		// With repeat > 0 each ad that an item follows counts. Example: 10 items with repeat 5 give
		// 12 rows with adIndex 2 (ads at 2 and 7) and 13 with adIndex 0 (ads at 0, 5 and 10). With
		// repeat 0 they give 11, for an adIndex up to 10.
		if (this.repeat > 0) {
			return count + (this.adIndex < count ? (count - 1 - this.adIndex) / (this.repeat - 1) + 1 : 0);
		}

		return count + (this.adIndex <= count ? 1 : 0);
	}

	@Override
	public Object getItem(int position)
	{
		// Ad rows have no item, so null is returned for them.
		return isAdPosition(position) ? null : this.delegate.getItem(toDelegatePosition(position));
	}

	@Override
	public long getItemId(int position)
	{
		// IDs are list positions, not the wrapped adapter's IDs.
		return position;
	}

	@Override
	public int getItemViewType(int position)
	{
		// Ads use the extra, last view type, whose number equals the wrapped adapter's type count.
		return isAdPosition(position) ? getViewTypeCount() - 1 : this.delegate.getItemViewType(toDelegatePosition(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (isAdPosition(position)) {
			// A recycled AdPanel is reused as it is; ads load only on a fresh inflate.
			if (!(convertView instanceof AdPanel)) {
				final AdPanel view = (AdPanel) LayoutInflater.from(this.context).inflate(R.layout.ad, parent, false);

				view.setVisibility(AdPanel.VISIBLE);
				view.loadAds();

				convertView = view;
			}
		} else {
			convertView = this.delegate.getView(toDelegatePosition(position), convertView, parent);
		}

		return convertView;
	}

	@Override
	public int getViewTypeCount()
	{
		return this.delegate.getViewTypeCount() + 1;
	}

	@Override
	public boolean isEnabled(int position)
	{
		return isAdPosition(position) ? false : this.delegate.isEnabled(toDelegatePosition(position));
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer)
	{
		// Observers go to the wrapped adapter too, so its data changes reach the list directly.
		super.registerDataSetObserver(observer);
		this.delegate.registerDataSetObserver(observer);
	}

	public void setAdIndex(int adIndex)
	{
		this.adIndex = adIndex;

		notifyDataSetChanged();
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer)
	{
		super.unregisterDataSetObserver(observer);
		this.delegate.unregisterDataSetObserver(observer);
	}

	// maps a list position to the wrapped adapter's position by skipping the ad rows before it
	int toDelegatePosition(int position)
	{
		if (this.repeat > 0) {
			// Example with repeat 5 and adIndex 2: ads sit at positions 2 and 7. Position 3 maps
			// to 3 - (5+3-2-1)/5 = 2, and position 8 maps to 8 - 10/5 = 6.
			position = position - (this.repeat + position - this.adIndex - 1) / this.repeat;
		} else if (position >= this.adIndex) {
			// There is only one ad, so every later row moves back by one.
			position--;
		}

		return position;
	}

	boolean isAdPosition(int position)
	{
		// With repeat > 0, adIndex must be below repeat or no position matches.
		return (this.repeat > 0) ? (position % this.repeat == this.adIndex) : (position == this.adIndex);
	}
}
