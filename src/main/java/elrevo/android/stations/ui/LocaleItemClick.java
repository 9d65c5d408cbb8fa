/*
 * Item click listener that passes each list item click, with its parent, view, position and row id
 * unchanged, to onItemClick on the LocaleSet that was given to the of factory.
 */
package elrevo.android.stations.ui;

import android.view.View;
import android.widget.AdapterView;

final class LocaleItemClick implements AdapterView.OnItemClickListener {
    private final LocaleSet localeSet;

    private LocaleItemClick(LocaleSet localeSet) {
        this.localeSet = localeSet;
    }

    public static AdapterView.OnItemClickListener of(LocaleSet localeSet) {
        return new LocaleItemClick(localeSet);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        localeSet.onItemClick(parent, view, position, id);
    }
}
