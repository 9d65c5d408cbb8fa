/*
 * Prompts the user to like the app on a social page, driven by two preferences. like_skip counts
 * launches, and setting it to -1 turns the prompt off for good; like_days holds the epoch day on
 * which the wait started. checkAndNotifyLike posts a notification that opens this activity once
 * both the launch count and the day gap reach five. The buttons then open the page, postpone the
 * prompt or turn it off.
 */
package elrevo.android.stations.ui;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import elrevo.android.stations.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class LikeActivity extends Activity {

	@ViewById(R.id.remind)
	CheckBox remindCheckBox;

	@ViewById(R.id.cancel)
	Button cancelButton;

	/**
	 * Returns false only once the prompt is turned off; every other call counts a launch and
	 * returns true whether or not a notification is posted. For example, a stored skip of 3
	 * becomes 4 and returns early; with skip 7, like_days 19000 and today 19004 it still waits,
	 * and from day 19005 on it notifies on each call.
	 */
	static boolean checkAndNotifyLike(Context context) {
		int skip = (Integer) AppPreference.like_skip.get(context);

		if (skip < 0) {
			return false;
		}

		skip += 1;
		AppPreference.like_skip.set(context, skip);

		// days since the epoch
		long now = System.currentTimeMillis() / 86400000L;
		int days = (Integer) AppPreference.like_days.get(context);

		if (days == 0) {
			// A zero start day means the wait has not begun, so today becomes the start.
			AppPreference.like_days.set(context, days = (int) now);
		}

		// ask only after five launches and five days
		if (skip < 5) {
			return true;
		}

		if (now < days + 5) {
			return true;
		}

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Resources res = context.getResources();
		Intent intent = new LikeActivity_.LikeActivityIntentBuilder(context).get();

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_FROM_BACKGROUND);

		final PendingIntent pi = PendingIntent.getActivity(
				context, 0, intent,
				Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_FROM_BACKGROUND | PendingIntent.FLAG_UPDATE_CURRENT);

		Notification n = new Notification(R.drawable.stations_icon,
				res.getString(R.string.like_notify), System.currentTimeMillis());

		n.defaults |= Notification.DEFAULT_ALL;
		n.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_SHOW_LIGHTS;

		n.setLatestEventInfo(context,
				res.getString(R.string.app_name), res.getString(R.string.like_notify),
				pi);

		// One fixed id, so a later prompt replaces the earlier notification.
		nm.notify(R.string.like_notify, n);

		return true;
	}

	/**
	 * Setting like_skip to -1 makes checkAndNotifyLike return false from then on.
	 */
	@Click
	void onOkClicked() {
		Uri data = Uri.parse("http://m.social.example/app_page");

		startActivity(new Intent(Intent.ACTION_VIEW, data));

		AppPreference.like_skip.set(this, -1);

		finish();
	}

	@Click
	void onCancelClicked() {
		boolean again = remindCheckBox.isChecked();

		// Keeping the reminder restarts the five-day wait from today; once the launch count is
		// past five, the next prompt depends only on this new day.
		if (again) {
			long days = System.currentTimeMillis() / 86400000L;

			AppPreference.like_days.set(this, days);
		} else {
			AppPreference.like_skip.set(this, -1);
		}

		finish();
	}

	@Click
	void onRemindChanged() {
		boolean again = remindCheckBox.isChecked();

		if (again) {
			cancelButton.setText(R.string.like_again);
		} else {
			cancelButton.setText(R.string.like_no);
		}
	}

	/**
	 * Non-generic, so the generated subclass meets HasViews.findViewById (SDK 35's is generic).
	 */
	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}
}
