/*
 * Subclass of CurrentActivity that swaps in its own OnViewChangedNotifier around onCreate,
 * notifies it after each setContentView overload, and sends the first back press to onBackPressed
 * below SDK level 5. Its nested builder makes intents aimed at this subclass, which is how
 * CurrentActivity.launch starts the screen. injectExtras reads nothing; the extras are read later
 * by getLaunchMode.
 */
package elrevo.android.stations.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CurrentActivity_ extends CurrentActivity implements HasViews {

	private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The previous notifier is restored after super.onCreate, so the swap covers only
		// creation.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
		injectExtras(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	private void injectExtras(Bundle savedInstanceState) {
	}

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
		// On SDK levels below 5, the first back key press calls onBackPressed before the
		// superclass handles the key.
		if (SdkVersionHelper.getSdkInt() < 5) {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				onBackPressed();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Targets CurrentActivity_.class so that the started activity includes the notifier and key
	 * handling above.
	 */
	public static class CurrentActivityBuilder extends ActivityIntentBuilder<CurrentActivityBuilder> {
		private Fragment fragment;

		public CurrentActivityBuilder(Context context) {
			super(context, CurrentActivity_.class);
		}

		@Override
		public void startForResult(int requestCode) {
			// Chooses how to start: a set fragment takes the result, an Activity context uses
			// ActivityCompat with the last options, and any other context starts plainly with no
			// result delivered.
			if (fragment != null) {
				fragment.startActivityForResult(intent, requestCode);
			} else if (context instanceof Activity) {
				Activity activity = (Activity) context;
				ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
			} else {
				context.startActivity(intent);
			}
		}
	}
}
