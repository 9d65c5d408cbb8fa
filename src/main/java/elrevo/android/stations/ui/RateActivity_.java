/*
 * Wires the rating screen to its layout. onCreate loads the rate layout, and because this instance
 * registered as a view-change listener during creation, that load calls onViewChanged.
 * onViewChanged looks up the views and connects their clicks to onRemindToggled, onCancelClicked
 * and onOkClicked. RateActivityBuilder builds the intent for this screen, which checkRateReminder
 * wraps in its notification.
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

public final class RateActivity_
    extends RateActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier __viewNotifier = new OnViewChangedNotifier();


    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        // injectExtras runs while this instance's notifier is current, so its listener
        // registration lands on __viewNotifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier( this.__viewNotifier );

        injectExtras( savedInstanceState );
        super.onCreate( savedInstanceState );

        OnViewChangedNotifier.replaceNotifier( previousNotifier );

        // The layout is set after the old notifier is restored. setContentView still notifies
        // __viewNotifier directly, so onViewChanged runs and the fields and listeners are in place
        // before the user can interact.
        setContentView( R.layout.rate );
    }


    private void injectExtras( Bundle savedInstanceState )
    {
        OnViewChangedNotifier.registerOnViewChangedListener( this );
    }


    @Override
    public void setContentView( int layoutResID )
    {
        super.setContentView( layoutResID );
        this.__viewNotifier.notifyViewChanged( this );
    }


    @Override
    public void setContentView( View view, ViewGroup.LayoutParams params )
    {
        super.setContentView( view, params );
        this.__viewNotifier.notifyViewChanged( this );
    }


    @Override
    public void setContentView( View view )
    {
        super.setContentView( view );
        this.__viewNotifier.notifyViewChanged( this );
    }


    /**
     * A view missing from the layout leaves its field null and gets no click listener, while the
     * remaining views are still wired.
     */
    @Override
    public void onViewChanged( HasViews hasViews )
    {
        this.remindCheckBox = ((CheckBox) hasViews.findViewById( R.id.remind ));
        this.cancelButton = ((Button) hasViews.findViewById( R.id.cancel ));
        if (this.remindCheckBox != null) {
            this.remindCheckBox.setOnClickListener( new View.OnClickListener() {


                @Override
                public void onClick( View view )
                {
                    RateActivity_.this.onRemindToggled();
                }
            } );
        }
        if (this.cancelButton != null) {
            this.cancelButton.setOnClickListener( new View.OnClickListener() {


                @Override
                public void onClick( View view )
                {
                    RateActivity_.this.onCancelClicked();
                }
            } );
        }
        // The OK button is not kept in a field; it only needs its click routed to onOkClicked.
        View view = hasViews.findViewById( R.id.ok );
        if (view != null) {
            view.setOnClickListener( new View.OnClickListener() {


                @Override
                public void onClick( View view )
                {
                    RateActivity_.this.onOkClicked();
                }
            } );
        }
    }

    /**
     * The intent always targets this screen. checkRateReminder calls get() and adds the new-task
     * flags itself, because it may run outside any activity.
     */
    public static class RateActivityBuilder
        extends ActivityIntentBuilder<RateActivityBuilder>
    {

        private Fragment fragment;


        public RateActivityBuilder(Context context) {
            super(context, RateActivity_.class);
        }


        /**
         * A fragment takes priority when set. Otherwise an activity context starts for a result
         * through ActivityCompat with lastOptions, and any other context can only start the screen
         * without returning a result.
         */
        @Override
        public void startForResult(int requestCode) {
            if (fragment!= null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
        }
        
    }

}
