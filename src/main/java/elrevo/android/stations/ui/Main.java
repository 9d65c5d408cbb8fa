/*
 * Startup screen that decides where the app goes first. Without a stored locale it hands off to
 * the locale screen and finishes. When an update is available it resets a group of stored
 * preferences and stays in the background mode. Otherwise it forwards straight to the groups list.
 * onInitExecute runs the service upgrade and reports through onInitProgress, which drives a
 * progress bar and two text views. When the upgrade returns, onTaskFinished forwards to the groups
 * list and closes this screen.
 */
package elrevo.android.stations.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import elrevo.android.stations.R;

import org.androidannotations.annotations.EActivity;

@EActivity
public class Main
    extends AbstractActivity
{

    private TextView waitText;
    private ProgressBar waitProgress;
    private TextView waitInfo;

    @Override
    protected void onInitFinished( Object result )
    {
        // runUpgrade always returns null, so the cast never fails and onTaskFinished receives
        // null.
        onTaskFinished( (Void) result );
    }

    @Override
    protected Object onInitExecute( Callback callback )
    {
        return runUpgrade( callback );
    }

    public Main()
    {
        super( 0, true );
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // These lookups run after super.onCreate, which must already have set a layout holding
        // these ids. onInitProgress dereferences all three fields.
        this.waitText = (TextView) findViewById( R.id.waitText );
        this.waitProgress = (ProgressBar) findViewById( R.id.waitProg );
        this.waitInfo = (TextView) findViewById( R.id.waitInfo );
    }

    /**
     * The current version code is stored only after upgrade returns. An upgrade that throws
     * therefore leaves the previously recorded version in place.
     */
    protected Void runUpgrade( Callback cb )
    {
        getStationsService().upgrade( cb );

        AppPreference.version.set( this, AppUtils.getVersionCode( this ) );

        return null;
    }

    /**
     * A negative step announces the total, and a non-negative one is the position. For example,
     * -12 shows the bar with max 12 and 5 then sets progress 5. Integer.MIN_VALUE and
     * Integer.MAX_VALUE switch the bar to indeterminate instead. A text of 0 or less keeps the
     * current label, and null data leaves the info line as it was.
     */
    @Override
    protected void onInitProgress( int text, int step, Object data )
    {
        if (step < 0) {
            this.waitProgress.setVisibility( View.VISIBLE );

            if (step != Integer.MIN_VALUE) {
                this.waitProgress.setIndeterminate( false );
                this.waitProgress.setMax( -step );
            } else {
                this.waitProgress.setIndeterminate( true );
            }
        } else {
            if (step != Integer.MAX_VALUE) {
                this.waitProgress.setIndeterminate( false );
                this.waitProgress.setProgress( step );
            } else {
                this.waitProgress.setIndeterminate( true );
            }
        }

        if (text > 0) {
            this.waitText.setText( text );
        }

        if (data != null) {
            this.waitInfo.setVisibility( View.VISIBLE );
            this.waitInfo.setText( data.toString() );
        }
    }

    protected void onTaskFinished( Void result )
    {
        forward( GroupsActivity_.class );
        finish();
    }

    @Override
    protected NavigationMode getLaunchMode( Intent intent )
    {
        NavigationMode ret;

        // The checks run in order, so a missing locale takes precedence over a pending upgrade.
        if (!AppPreference.isSet(this, AppPreference.locale)) {
            forward( LocaleSet_.class, Intent.ACTION_MAIN );
            ret = NavigationMode.FINISH;
        } else if (AppUtils.isUpdateAvailable( this )) {
            logInfo( "NEW version, going to upgrade mode" );

            // These resets include rate_days and rate_skip. checkRateReminder in RateActivity
            // reads both, so after an update the rating reminder counts again from their defaults.
            AppPreference.rate_days.resetToDefault( this );
            AppPreference.rate_skip.resetToDefault( this );

            AppPreference.like_days.resetToDefault( this );
            AppPreference.like_skip.resetToDefault( this );

            AppPreference.last_eol.resetToDefault( this );

            AppPreference.slide.resetToDefault( this );
            AppPreference.expiration.resetToDefault( this );
            AppPreference.keep.resetToDefault( this );

            ret = NavigationMode.BACKGROUND;
        } else {
            forward( GroupsActivity_.class );
            ret = NavigationMode.FINISH;
        }

        return ret;
    }
}
