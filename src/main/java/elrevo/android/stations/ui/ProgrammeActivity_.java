/*
 * Wraps the programme screen so that every content change is announced to view-change listeners
 * registered during its creation. onCreate installs this instance's notifier around the parent's
 * creation and then restores the previous one. Each setContentView overload notifies after the
 * view is set. On old API levels, onKeyDown also routes the first Back press to onBackPressed.
 */
package elrevo.android.stations.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProgrammeActivity_
    extends ProgrammeActivity
    implements HasViews
{
    private final OnViewChangedNotifier __viewNotifier = new OnViewChangedNotifier();


    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        // Anything registered during injectExtras or ProgrammeActivity.onCreate attaches to this
        // notifier. The earlier notifier is restored afterwards, so it stays unchanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier( this.__viewNotifier );

        injectExtras( savedInstanceState );
        super.onCreate( savedInstanceState );

        OnViewChangedNotifier.replaceNotifier( previousNotifier );
    }


    private void injectExtras( Bundle savedInstanceState )
    {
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


    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        // Before API 5 the platform had no onBackPressed, so it is called here for the first press
        // of Back only. The event is still passed to super.
        if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown( keyCode, event );
    }

}
