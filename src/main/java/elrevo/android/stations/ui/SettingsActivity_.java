/*
 * Subclass of SettingsActivity that sets the application field from Application_.getInstance
 * before the base onCreate runs. It installs its own view notifier for the whole of creation and
 * restores the previous one afterwards. It also calls notifyViewChanged after every setContentView
 * overload.
 */
package elrevo.android.stations.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import elrevo.android.stations.Application_;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingsActivity_ extends SettingsActivity implements HasViews {

	private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
		injectApplication(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	private void injectApplication(Bundle savedInstanceState) {
		application = Application_.getInstance();
	}

	@Override
	public void setContentView(int layoutResID) {
		// SettingsActivity.setContentView(int) itself calls setContentView(View), which resolves
		// to the override below, so one call with a layout id notifies twice.
		super.setContentView(layoutResID);
		notifier.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		notifier.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		notifier.notifyViewChanged(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back key handling for platforms without onBackPressed dispatch
		if (SdkVersionHelper.getSdkInt() < 5 && keyCode == 4 && event.getRepeatCount() == 0) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}
}
