/*
 * Subclass of ListingActivity with the same lifecycle hooks as GroupsActivity_. onCreate installs
 * its own OnViewChangedNotifier only for the span of super.onCreate. Every setContentView overload
 * notifies it after the content is set, and onKeyDown sends a first back press to onBackPressed on
 * SDK levels before Eclair.
 */
package elrevo.android.stations.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ListingActivity_ extends ListingActivity
		implements HasViews
{

	private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);

		restoreSavedState(savedInstanceState);

		super.onCreate(savedInstanceState);

		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	/**
	 * Nothing is restored or registered here, so this class attaches no view listener of its own.
	 */
	private void restoreSavedState(Bundle savedInstanceState) {}

	@Override
	public void setContentView(int layoutResID) {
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
		// Below Eclair the key is still passed on to super.onKeyDown after onBackPressed.
		if (SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (event.getRepeatCount() == 0) {
					onBackPressed();
				}
				break;
			default:
				break;
			}
		}

		return super.onKeyDown(keyCode, event);
	}
}
