/*
 * Runs the station update and shows its progress as a header with a progress bar above a list of
 * stations that reported a status. The base activity's init hooks drive it: onInitPrepare clears
 * both flags, onInitExecute runs the service update through runInBackground, onInitProgress takes
 * each report and onInitFinished shows the outcome. Back is refused until the update has
 * completed.
 */
package elrevo.android.stations.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import org.androidannotations.annotations.EActivity;

import elrevo.android.adapter.ElementList;
import elrevo.android.stations.R;
import elrevo.android.stations.model.Station;

@EActivity
public class UpdateActivity extends AbstractActivity {
    /**
     * Header holder that adds a horizontal progress bar to the given layout.
     */
    static class ProgressHolder extends ViewHolder<Void> {
        private final ProgressBar progressBar;

        ProgressHolder(LinearLayout view) {
            super(view, 0);

            progressBar = new ProgressBar(view.getContext(), null, android.R.attr.progressBarStyleHorizontal);

            view.addView(progressBar);
        }

        /**
         * A negative value sets the maximum to its magnitude and a positive one sets the progress,
         * so -40 then 12 shows 12 of 40.
         */
        void setProgress(int value) {
            if (value < 0) {
                progressBar.setMax(-value);
            } else {
                progressBar.setProgress(value);
            }
        }
    }

    /**
     * Equality and hash use the station id only, so indexOf finds the item of the same station
     * whatever its text id; the hash is the id plus 31.
     */
    static class StatusItem {
        final Station station;

        final int textId;

        StatusItem(Station station, int textId) {
            this.station = station;
            this.textId = textId;
        }

        @Override
        public boolean equals(Object arg) {
            if (arg instanceof StatusItem) {
                return station.getId().equals(((StatusItem) arg).station.getId());
            }

            return false;
        }

        @Override
        public int hashCode() {
            return station.getId().intValue() + 31;
        }
    }

    static class StationHolder extends ViewHolder<StatusItem> {
        StationHolder(View view) {
            super(view, 0);
        }

        @Override
        public void setValue(StatusItem value) {
            super.setValue(value);

            setIcon(value.station.getIcon());
            setInfo(0, value.station.getName());

            // A text id of zero or below clears the second info line.
            if (value.textId > 0) {
                setInfo(1, value.textId);
            } else {
                setInfo(1, null);
            }
        }
    }

    private final ElementList<StatusItem> adapter;

    private ListView listView;

    private UpdateActivity.ProgressHolder progressHolder;

    /**
     * Set in onUpdateComplete and cleared in onInitPrepare; onBackPressed reads it.
     */
    private volatile boolean completed;

    /**
     * Set by runInBackground when the update throws and cleared by onInitPrepare; onUpdateComplete
     * then shows the failure.
     */
    private volatile boolean failed;

    @Override
    protected void onInitFinished(Object result) {
        onUpdateComplete((Void) result);
    }

    @Override
    protected Object onInitExecute(Callback callback) {
        return runInBackground(callback);
    }

    public UpdateActivity() {
        super(R.layout.list_view);

        adapter = new ElementList<>(this);
        adapter.setBinderFunction(UpdateHolderMapper.getInstance());
        adapter.setResource(R.layout.station_item);
        // Rows use the station_item layout and are kept in the order given by UpdateComparator.
        adapter.setComparator(UpdateComparator.getInstance());
    }

    /**
     * Orders by station name using String.compareTo, which is case-sensitive.
     */
    static int compareByName(StatusItem left, StatusItem right) {
        return left.station.getName().compareTo(right.station.getName());
    }

    @Override
    public void onBackPressed() {
        if (completed) {
            super.onBackPressed();
        } else {
            AppUtils.showToast(this, R.string.wait_message, false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout ll = (LinearLayout) findViewById(R.id.head);

        progressHolder = new UpdateActivity.ProgressHolder(ll);
        // The header starts with no value, the update icon and no text.
        progressHolder.setValue(null);
        progressHolder.setIcon(R.attr.pref_update);
        progressHolder.setInfo(0, null);

        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
    }

    /**
     * Any failure is printed and marks the update failed; the result is always null.
     */
    protected Void runInBackground(Callback callback) {
        try {
            getStationsService().update(callback);
        } catch (Throwable ex) {
            ex.printStackTrace();
            failed = true;
        }

        return null;
    }

    protected void onUpdateComplete(Void result) {
        // Shows the failure text with the update icon, or the end text with the done icon.
        completed = true;

        progressHolder.setInfo(0, failed ? R.string.update_failed : R.string.lx_station_end);
        progressHolder.setIcon(failed ? R.attr.pref_update : R.drawable.done);
    }

    @Override
    protected void onInitPrepare() {
        completed = false;
        failed = false;
    }

    @Override
    protected void onInitProgress(int textId, int progress, Object data) {
        Station station = (Station) data;

        // A negative progress only sets the maximum; it also reveals the content, plus a warning
        // when the text id is negative.
        progressHolder.setProgress(progress);

        if (progress < 0) {
            showContent();

            if (textId < 0) {
                showStatusWarning();
            }
        }

        if (data != null) {
            progressHolder.setInfo(0, station.getName());
            progressHolder.setIcon(station.getIcon());

            // Only a positive text id adds a status row for the station.
            if (textId > 0) {
                final StatusItem status = new StatusItem(station, textId);
                adapter.add(status);
                listView.clearFocus();
                // The scroll is posted so that it runs after the list has taken in the new item.
                listView.post(UpdateRunnable.create(this, status));
            }
        } else {
            progressHolder.setInfo(0, R.string.wait_message);
            progressHolder.setIcon(R.attr.pref_update);
        }
    }

    private void scrollToStatus(StatusItem status) {
        scrollToItem(status);
    }

    @Override
    protected NavigationMode getLaunchMode(Intent intent) {
        return NavigationMode.BACKGROUND;
    }

    void scrollToItem(StatusItem item) {
        // indexOf matches by station id through StatusItem.equals.
        listView.setSelection(adapter.indexOf(item));
    }
}
