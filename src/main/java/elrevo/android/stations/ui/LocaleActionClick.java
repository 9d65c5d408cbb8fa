/*
 * Click listener that passes every click, with the clicked view, to onCancelClicked on the
 * LocaleSet that was given to the of factory.
 */
package elrevo.android.stations.ui;

import android.view.View;

final class LocaleActionClick implements View.OnClickListener {
    private final LocaleSet localeSet;

    private LocaleActionClick(LocaleSet localeSet) {
        this.localeSet = localeSet;
    }

    public static View.OnClickListener of(LocaleSet localeSet) {
        return new LocaleActionClick(localeSet);
    }

    @Override
    public void onClick(View view) {
        localeSet.onCancelClicked(view);
    }
}
