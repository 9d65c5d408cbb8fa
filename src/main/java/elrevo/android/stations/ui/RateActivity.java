/*
 * Asks the user to rate the app. checkRateReminder counts launches in rate_skip and stores the
 * first-check day in rate_days, and once both thresholds pass it posts a notification that opens
 * this screen. The OK button opens the store page and opts out for good. Cancel either restarts
 * the day count or opts out, depending on the remind checkbox, and toggling that box only relabels
 * the cancel button.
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
public class RateActivity
    extends Activity
{
    /**
     * Returns false only after an opt-out, which is a negative rate_skip; otherwise it counts the
     * call and returns true. For example, with skip 4 and days 100, a call on day 106 raises skip
     * to 5, and since 106 is not below 105 it posts the notification. Every later call re-posts it
     * until skip is set to -1.
     */
    static boolean checkRateReminder( Context context )
    {
        int skip = (Integer) AppPreference.rate_skip.get( context );
        boolean ret;

        if (skip < 0) {
            ret = false;
        } else {
            skip += 1;
            AppPreference.rate_skip.set( context, skip );

            // This is whole days since the epoch in UTC, since 86400000 ms is one day. A stored
            // days value of 0 means no start day yet, so today is recorded.
            long now = System.currentTimeMillis() / 86400000L;
            long days = (Integer) AppPreference.rate_days.get( context );

            if (days == 0) {
                days = now;

                AppPreference.rate_days.set( context, (int) days );
            }

            if (skip < 5) {
                ret = true;
            } else if (now < (days + 5)) {
                ret = true;
            } else {
                // Posting again under the same notification id, R.string.rate_notify, replaces the
                // earlier notification rather than adding another one.
                NotificationManager nMgr = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
                Resources res = context.getResources();
                Intent intent = new RateActivity_.RateActivityBuilder( context ).get();

                intent.setFlags( //
                    Intent.FLAG_ACTIVITY_NEW_TASK //
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP //
                        | Intent.FLAG_FROM_BACKGROUND //
                    );

                PendingIntent pending = //
                PendingIntent.getActivity( context, 0, //
                    intent, Intent.FLAG_ACTIVITY_NEW_TASK //
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP //
                        | Intent.FLAG_FROM_BACKGROUND //
                        | PendingIntent.FLAG_UPDATE_CURRENT );
                Notification n = //
                new Notification( R.drawable.stations_icon, res.getString( R.string.rate_notify ), //
                    System.currentTimeMillis() );

                n.defaults |= Notification.DEFAULT_ALL;
                n.flags |= (Notification.FLAG_AUTO_CANCEL //
                | Notification.FLAG_NO_CLEAR //
                | Notification.FLAG_ONLY_ALERT_ONCE //
                | Notification.FLAG_SHOW_LIGHTS //
                );
                n.setLatestEventInfo( context, res.getString( R.string.app_name ), //
                    res.getString( R.string.rate_notify ), pending );

                nMgr.notify( R.string.rate_notify, n );

                ret = true;
            }
        }

        return ret;
    }

    @ViewById
    CheckBox remindCheckBox;
    @ViewById
    Button cancelButton;

    @Click
    void onOkClicked()
    {
        // Opens this package's page in the store app. Setting rate_skip to -1 makes every later
        // checkRateReminder return false without counting.
        Uri uri = Uri.parse( "market://details?id=" + getPackageName() );

        startActivity( new Intent( Intent.ACTION_VIEW, uri ) );

        AppPreference.rate_skip.set( this, -1 );

        finish();
    }

    @Click
    void onCancelClicked()
    {
        boolean remind = this.remindCheckBox.isChecked();

        if (remind) {
            // Keeping the reminder moves the start day to today, so at least five more days pass
            // before the next notification. Otherwise rate_skip is set to -1, which turns
            // reminders off.
            long now = System.currentTimeMillis() / 86400000L;

            AppPreference.rate_days.set( this, now );

        } else {
            AppPreference.rate_skip.set( this, -1 );
        }

        finish();
    }

    @Click
    void onRemindToggled()
    {
        // The label tells the user in advance whether cancelling will remind again later or stop
        // reminders.
        boolean remind = this.remindCheckBox.isChecked();

        if (remind) {
            this.cancelButton.setText( R.string.rate_again );
        } else {
            this.cancelButton.setText( R.string.rate_no );
        }
    }

    /**
     * Non-generic, so the generated subclass meets HasViews.findViewById (SDK 35's is generic).
     */
    @Override
    public View findViewById( int id )
    {
        return super.findViewById( id );
    }
}
