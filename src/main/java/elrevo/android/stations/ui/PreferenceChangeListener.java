package elrevo.android.stations.ui;

import android.content.Context;
import android.preference.Preference;

import elrevo.functional.Action;

/**
 * Asks for confirmation before a non-default value of an AppPreference is stored. Returning false
 * from the change callback keeps Android from storing the value itself.
 */
final class PreferenceChangeListener<T> implements Preference.OnPreferenceChangeListener, ConfirmDialog.Callback
{
	protected final Context context;
	protected final AppPreference preference;
	private final Action<T> updateControl;
	private final int resId;
	private T pendingValue;

	PreferenceChangeListener(final Context context, final AppPreference preference, int resId, Action<T> updateControl)
	{
		super();

		this.context = context;
		this.preference = preference;
		this.resId = resId;
		this.updateControl = updateControl;
	}

	@Override
	public boolean onResult(ConfirmDialog dialog, boolean result)
	{
		// Cancelling goes back to the default, not to the previous value.
		if (result) {
			this.preference.set(this.context, this.pendingValue);
			this.updateControl.perform(this.pendingValue);
		} else {
			this.preference.resetToDefault(this.context);
			this.updateControl.perform(this.preference.getDefault());
		}
		// False stops ConfirmDialog from re-showing a parent dialog.
		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean onPreferenceChange(Preference _unused, Object value)
	{
		// The default is stored and applied to the control without a dialog. Any other value
		// waits in pendingValue, and each newer change replaces it.
		if (this.preference.getDefault().equals(value)) {
			this.preference.set(this.context, value);
			this.updateControl.perform((T) value);
		} else {
			this.pendingValue = (T) value;
			ConfirmDialog.create(this.context, this.resId, this).show();
		}
		return false;
	}
}
