/*
 * Runnable that calls finish on the wrapped activity when it runs, so closing the screen can be
 * passed to any code that takes a Runnable.
 */
package elrevo.android.stations.ui;

final class ActivityFinisher implements Runnable {
    private final AbstractActivity activity;

    private ActivityFinisher(AbstractActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(AbstractActivity activity) {
        return new ActivityFinisher(activity);
    }

    @Override
    public void run() {
        activity.finish();
    }
}
