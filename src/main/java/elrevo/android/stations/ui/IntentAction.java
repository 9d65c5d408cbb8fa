/*
 * Maps Intent action strings to constants: the platform's search and main actions, the app's own
 * view actions, and UNKNOWN for anything else.
 */
package elrevo.android.stations.ui;

import android.content.Intent;

public enum IntentAction
{
	VIEW_STATION,
	VIEW_PROGRAMME,
	VIEW_ALARM,
	SEARCH(Intent.ACTION_SEARCH),
	MAIN(Intent.ACTION_MAIN),
	UNKNOWN("unknown action");

	static final Intent SEARCHABLE_ITEMS_INTENT = new Intent("com.android.quicksearchbox.action.SEARCHABLE_ITEMS");

	public final String actionName;

	static IntentAction fromIntent(Intent intent)
	{
		final String action = intent.getAction();

		// The scan runs in declaration order and returns the first equal name. A null action
		// equals none of the names, so it gives UNKNOWN.
		for (final IntentAction test : IntentAction.values()) {
			if (test.actionName.equals(action)) {
				return test;
			}
		}

		return UNKNOWN;
	}

	IntentAction()
	{
		// App-specific actions; for example VIEW_STATION becomes
		// "elrevo.android.stations.VIEW_STATION".
		this.actionName = "elrevo.android.stations." + name();
	}

	IntentAction(final String actionName)
	{
		this.actionName = actionName;
	}
}
