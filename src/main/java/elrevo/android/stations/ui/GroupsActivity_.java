/*
 * Subclass of GroupsActivity that hooks view notification into the activity lifecycle and supplies
 * an intent builder that targets it. onCreate installs its own OnViewChangedNotifier for the span
 * of super.onCreate and puts the previous one back afterwards. Each setContentView overload
 * notifies that notifier once the content is set. onKeyDown routes the back key to onBackPressed
 * on SDK levels before Eclair.
 */
package elrevo.android.stations.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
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

public final class GroupsActivity_ extends GroupsActivity
		implements HasViews
{

	private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Swapping the notifier in before super.onCreate lets anything registered during creation
		// attach to this instance's notifier; restoring the previous one afterwards leaves the
		// global notifier as it was.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);

		restoreSavedState(savedInstanceState);

		super.onCreate(savedInstanceState);

		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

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
		if (SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Only the first press, not auto-repeats, triggers onBackPressed, and the event
				// still goes on to super.onKeyDown.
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

	public static class GroupsActivityIntentBuilder
			extends ActivityIntentBuilder<GroupsActivityIntentBuilder> {

		private Fragment fragment;

		public GroupsActivityIntentBuilder(Context context) {
			super(context, GroupsActivity_.class);
		}

		/**
		 * Starts through the fragment when one is set, or through ActivityCompat with lastOptions
		 * from an Activity context. Otherwise it uses a plain startActivity, where requestCode is
		 * not used and no result comes back.
		 */
		@Override
		public void startForResult(int requestCode) {
			if (fragment != null) {
				fragment.startActivityForResult(intent, requestCode);
			} else {
				if (context instanceof Activity) {
					Activity activity = (Activity) context;

					ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
				} else {
					context.startActivity(intent);
				}
			}
		}
	}
}
