/*
 * Adapts a ConfirmDialog callback to LocaleSet.onConfirmAnswer, passing the dialog and the user's
 * answer through and returning the set's result.
 */
package elrevo.android.stations.ui;

final class LocaleCheckedListener implements ConfirmDialog.Callback {

	public static ConfirmDialog.Callback create(LocaleSet localeSet) {
		return new LocaleCheckedListener(localeSet);
	}

	private final LocaleSet localeSet;

	private LocaleCheckedListener(LocaleSet localeSet) {
		this.localeSet = localeSet;
	}

	@Override
	public boolean onResult(ConfirmDialog dialog, boolean result) {
		return this.localeSet.onConfirmAnswer(dialog, result);
	}
}
