/*
 * Click listener that passes every click, with the clicked view, to onOkClicked on the LocaleSet
 * that was given to the of factory.
 */
package elrevo.android.stations.ui;

import android.view.View;

final class LocaleOptionClick implements View.OnClickListener {
    private final LocaleSet localeSet;

    private LocaleOptionClick(LocaleSet localeSet) {
        this.localeSet = localeSet;
    }

    public static View.OnClickListener of(LocaleSet localeSet) {
        return new LocaleOptionClick(localeSet);
    }

    @Override
    public void onClick(View view) {
        localeSet.onOkClicked(view);
    }
}
