/*
 * Adapts a ConfirmDialog callback to GroupsActivity.onUpdateAnswer, passing the dialog and the
 * user's answer through and returning the activity's result.
 */
package elrevo.android.stations.ui;

final class GroupsCheckedListener implements ConfirmDialog.Callback {

	public static ConfirmDialog.Callback create(GroupsActivity activity) {
		return new GroupsCheckedListener(activity);
	}

	private final GroupsActivity activity;

	private GroupsCheckedListener(GroupsActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onResult(ConfirmDialog dialog, boolean result) {
		return this.activity.onUpdateAnswer(dialog, result);
	}
}
