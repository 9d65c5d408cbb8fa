/*
 * Shows nothing itself: on launch it forwards to Main_ and returns FINISH.
 */
package elrevo.android.stations.ui;

import android.content.Intent;

import org.androidannotations.annotations.EActivity;

@EActivity
public class Find extends AbstractActivity<Void> {

	public Find() {
		super(0, false);
	}

	@Override
	protected NavigationMode getLaunchMode(Intent intent) {
		this.forward(Main_.class);

		return NavigationMode.FINISH;
	}

}
