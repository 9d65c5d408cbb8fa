/*
 * Subclass of LikeActivity that finds its views and wires its clicks. onCreate installs a fresh
 * OnViewChangedNotifier, registers this activity on it, runs super.onCreate, restores the previous
 * notifier and only then sets the like layout. That setContentView fires the notifier, which calls
 * onViewChanged to assign cancelButton and remindCheckBox and attach click listeners to the
 * cancel, ok and remind views.
 */
package elrevo.android.stations.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import elrevo.android.stations.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LikeActivity_ extends LikeActivity
		implements HasViews, OnViewChangedListener
{

	/**
	 * Instance notifier that every setContentView overload fires; onCreate registers this activity
	 * as its listener.
	 */
	private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);

		// Must follow replaceNotifier, so the registration lands on this instance's notifier
		// rather than on the previous one.
		restoreSavedState(savedInstanceState);

		super.onCreate(savedInstanceState);

		OnViewChangedNotifier.replaceNotifier(previousNotifier);

		// Called after the previous notifier is back, yet setContentView fires the notifier field,
		// so onViewChanged still runs.
		setContentView(R.layout.like);
	}

	private void restoreSavedState(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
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
	public void onViewChanged(HasViews hasViews) {
		// Fields are set even when a lookup returns null; each listener below is attached only
		// when its view exists in the layout.
		cancelButton = (Button) hasViews.findViewById(R.id.cancel);
		remindCheckBox = (CheckBox) hasViews.findViewById(R.id.remind);

		if (cancelButton != null) {
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					LikeActivity_.this.onCancelClicked();
				}
			});
		}

		View ok = hasViews.findViewById(R.id.ok);

		if (ok != null) {
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					LikeActivity_.this.onOkClicked();
				}
			});
		}

		if (remindCheckBox != null) {
			remindCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					LikeActivity_.this.onRemindChanged();
				}
			});
		}
	}

	public static class LikeActivityIntentBuilder
			extends ActivityIntentBuilder<LikeActivityIntentBuilder> {

		private Fragment fragment;

		public LikeActivityIntentBuilder(Context context) {
			super(context, LikeActivity_.class);
		}

		/**
		 * Same dispatch as GroupsActivity_'s builder: fragment first, then an Activity context
		 * with lastOptions, else a plain startActivity that returns no result.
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
