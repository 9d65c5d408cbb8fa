/*
 * Dismiss listener that hands the dismissed dialog to onAlarmDismissed on the ProgrammeActivity
 * given to create, so the activity reacts however that dialog gets closed.
 */
package elrevo.android.stations.ui;

import android.content.DialogInterface;

final class ProgrammeDismissListener implements DialogInterface.OnDismissListener {
    private final ProgrammeActivity activity;

    private ProgrammeDismissListener(ProgrammeActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnDismissListener create(ProgrammeActivity activity) {
        return new ProgrammeDismissListener(activity);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.onAlarmDismissed(dialog);
    }
}
