/*
 * Shows one programme: a station header with the start date, a programme row, a details text
 * rendered from HTML with script blocks stripped, and a list of related programmes. getLaunchMode
 * reads the programme id and action from the intent. onInitExecute loads the programme by that id,
 * and onInitFinished binds it. Binding starts a background task that fills the list and adds a
 * slide slot when it finds anything. Alarm intents open the alarm dialog once binding is done,
 * unless the alarm has already expired.
 */
package elrevo.android.stations.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import elrevo.android.adapter.ElementAdapter;
import elrevo.android.stations.R;
import elrevo.android.stations.model.Programme;
import elrevo.functional.BiAction;

import org.androidannotations.annotations.EActivity;

import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

@EActivity
public class ProgrammeActivity
    extends AbstractFlipActivity
    implements AdapterView.OnItemClickListener
{
    private final static Pattern scriptPattern = Pattern.compile( "<script>.*?</script>", Pattern.DOTALL );
    /**
     * Used only for holders built by createProgrammeView. The programme row in onCreate uses
     * FLAG_SHOW_INFO alone.
     */
    private final static int viewFlags = //
    ProgrammeHolder.FLAG_SHOW_STATION //
        | ProgrammeHolder.FLAG_COMPACT //
        | ProgrammeHolder.FLAG_HIGHLIGHT_ON_AIR //
        | ProgrammeHolder.FLAG_FULL_DATE //
    ;

    private int programmeId;
    private Programme programme;

    private StationHolder stationView;
    private ProgrammeHolder programmeView;
    private TextView aboutText;
    private ListView listView;
    private ElementAdapter<Programme> adapter;

    /**
     * Both are set by getLaunchMode for alarm intents and read at the end of bindProgramme, where
     * alarmPending opens the dialog and snooze is passed to it.
     */
    private boolean alarmPending;
    private boolean snooze;

    static BiAction createProgrammeView( View view )
    {
        return new ProgrammeHolder( view, viewFlags );
    }

    @Override
    protected void onInitFinished( Object data )
    {
        bindProgramme( (Programme) data );
    }

    @Override
    protected Object onInitExecute( Callback callback )
    {
        return loadProgramme( callback );
    }

    /**
     * The alarm flag picks the VIEW_ALARM action, which getLaunchMode turns into a pending alarm
     * dialog. Either way, the id travels in the PID extra.
     */
    public static void launch( Activity parent, int pid, boolean alarm )
    {
        Intent intent = new Intent();

        if (alarm) {
            intent.setAction( IntentAction.VIEW_ALARM.actionName );
        } else {
            intent.setAction( IntentAction.VIEW_PROGRAMME.actionName );
        }
        intent.putExtra( "PID", pid );
        intent.setClass( parent, ProgrammeActivity_.class );

        parent.startActivity( intent );
    }

    public ProgrammeActivity()
    {
        super( R.layout.programme, R.id.flipView, 0, 3 );
    }

    @Override
    public void onItemClick( AdapterView<?> parent, View view, int position, long id )
    {
        // Copying the current intent carries its extras along. Switching the action to
        // VIEW_PROGRAMME stops the new screen from treating the copy as an alarm, even if a snooze
        // extra came with it.
        Intent intent = new Intent( getIntent() );

        intent.setAction( IntentAction.VIEW_PROGRAMME.actionName );
        intent.putExtra( "PID", adapter.getItem( position ).getId() );

        startActivity( intent );
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        this.stationView = new StationHolder( findViewById( R.id.station ) );
        this.programmeView = new ProgrammeHolder( findViewById( R.id.programme ), //
            ProgrammeHolder.FLAG_SHOW_INFO );
        this.aboutText = (TextView) findViewById( R.id.about );
        this.listView = (ListView) findViewById( R.id.list );

        this.adapter = new ElementAdapter<Programme>( this );
        this.adapter.setBinderFunction( ProgrammeViewMapper.getInstance() );
        this.adapter.setResource( R.layout.programme_item );

        this.listView.setAdapter( this.adapter );
        this.listView.setOnItemClickListener( this );

        addMenuEntry( R.string.menu_alarm_set, R.drawable.alarm, true );
        addMenuEntry( R.string.menu_imdb, R.drawable.movie, true );
        addMenuEntry( R.string.menu_search, R.drawable.ic_menu_search, false );
        addMenuEntry( R.string.menu_alarm_see, R.drawable.alarms, false );
        addMenuEntry( R.string.menu_settings, R.attr.settings, false );
    }

    /**
     * Depends on programmeId, which getLaunchMode reads from the PID extra, so that must run
     * first. A missing extra gives id 0.
     */
    protected Programme loadProgramme( Callback callback )
    {
        return getStationsService().getProgramme( this.programmeId );
    }

    protected void bindProgramme( Programme prog )
    {
        // Assign this first, because the load task started below reads it on another thread.
        // openImdb and the alarm dialog also use this field later.
        this.programme = prog;

        this.stationView.setValue( prog.getStation() );
        this.stationView.setDate( prog.getStartTime() );
        this.programmeView.setValue( prog );
        updateMenuEntry( R.string.menu_imdb, true, prog.getImdb() != null );

        String details = prog.getDetails();

        // An empty or null details string shows the no_about text instead.
        if (details != null && details.length() > 0) {
            StringBuilder text = new StringBuilder( details );

            // strip script blocks, including an unterminated trailing one
            while (true) {
                // Each pass removes the first remaining block and then searches again. For
                // example, "a<script>x</script>b<script>y" becomes "ab<script>y" and then "ab",
                // because the unterminated block is cut to the end. The search for "<script" also
                // matches tags that carry attributes.
                int start = text.indexOf( "<script" );

                if (start < 0) {
                    break;
                }

                int end = text.indexOf( "</script>", start );

                if (end > 0) {
                    end += "</script>".length();
                    text.replace( start, end, "" );
                } else {
                    text.delete( start, text.length() );
                }
            }

            this.aboutText.setText( Html.fromHtml( text.toString() ) );
        } else {
            this.aboutText.setText( R.string.no_about );
        }

        // The task's constructor calls execute itself, so creating it is enough to start the
        // background lookup of related programmes.
        new ProgrammeLoadTask();

        {
            // An alarm counts as expired once the end time has passed, or the start time when
            // there is no end time. An expired alarm is cleared through the service, the user is
            // told, and alarmPending is dropped so no dialog opens for it.
            Date atime = prog.getAlarmTime();
            Date now = new Date();

            if (atime != null) {
                Date etime = prog.getEndTime();

                if (etime == null) {
                    etime = prog.getStartTime();
                }

                if (now.after( etime )) {
                    getStationsService().setAlarm( prog, null );
                    AppUtils.showToast( this, R.string.warn_alarm_removed, false );
                    this.alarmPending = false;
                }
            } else //
            {
                // Without an alarm, a programme that has already started cannot take one. The
                // alarm-set entry therefore gets false, just as the IMDb entry does when there is
                // no IMDb id.
                if (now.after( prog.getStartTime() )) {
                    updateMenuEntry( R.string.menu_alarm_set, true, false );
                }
            }
        }

        if (this.alarmPending) {
            showAlarmDialog( this.snooze );
        }
    }

    @Override
    protected boolean onMenuEntrySelected( int id )
    {
        boolean ret = true;

        switch (id) {
            case R.string.menu_alarm_set:
                showAlarmDialog( false );
                break;

            case R.string.menu_imdb:
                openImdb();
                break;

            default:
                ret = super.onMenuEntrySelected( id );
                break;
        }

        return ret;
    }

    @Override
    protected NavigationMode getLaunchMode( Intent intent )
    {
        // A missing PID extra leaves 0, and loadProgramme then asks the service for id 0.
        this.programmeId = intent.getIntExtra( "PID", 0 );

        NavigationMode ret;

        switch (IntentAction.fromIntent( intent )) {
            case VIEW_STATION:
                // VIEW_STATION does not show a programme at all. It starts the listing with 0 and
                // finishes this screen.
                ListingActivity.startListing( this, 0 );
                ret = NavigationMode.FINISH;
                break;

            case VIEW_ALARM:
                // There is no break here, so the alarm case also takes the default BACKGROUND mode
                // after recording the pending dialog and the snooze extra.
                this.alarmPending = true;
                this.snooze = intent.getBooleanExtra( "snooze", false );
            default:
                ret = NavigationMode.BACKGROUND;
        }

        return ret;
    }

    @Override
    void finishSlide( Direction rel )
    {
        int textId;

        // PREV shows the details label and NEXT the similar label. Any other direction leaves the
        // current text before the parent finishes the slide.
        switch (rel) {
            case PREV:
                textId = R.string.lx_details;
                break;

            case NEXT:
                textId = R.string.lx_similar;
                break;

            default:
                textId = 0;
        }

        if (textId != 0) {
            setText( textId );
        }

        super.finishSlide( rel );
    }

    /**
     * findProgrammes runs off the UI thread, and onPostExecute fills the adapter on it. The
     * programme field must already be set when the task is constructed.
     */
    class ProgrammeLoadTask
        extends //
        AsyncTask<Void, Void, List<Programme>>
    {
        ProgrammeLoadTask()
        {
            execute();
        }

        @Override
        protected List<Programme> doInBackground( Void... params )
        {
            return loadProgrammes( params );
        }

        @Override
        protected void onPostExecute( List<Programme> result )
        {
            showProgrammes( result );
        }

        protected List<Programme> loadProgrammes( Void... params )
        {
            return getStationsService().findProgrammes( ProgrammeActivity.this.programme );
        }

        protected void showProgrammes( List<Programme> result )
        {
            ProgrammeActivity.this.adapter.setElements( result );

            // size() is called without a null check, so findProgrammes is expected to return a
            // list. A second slot is added only when there is at least one related programme to
            // slide to.
            if (result.size() > 0) {
                setSlots( 2 );
            }
        }
    }

    private void openImdb()
    {
        // The stored IMDb value is appended after "tt" to form the mobile title address. The menu
        // entry for this is only enabled when getImdb is not null.
        Uri uri = Uri.parse( "http://m.imdb.com/title/tt" + this.programme.getImdb() );

        startActivity( new Intent( Intent.ACTION_VIEW, uri ) );
    }

    private void showAlarmDialog( boolean snooze )
    {
        AlarmDialog dialog = new AlarmDialog( this, this.programme, snooze );

        // After the dialog closes, the programme row is rebound so that it reflects the programme
        // object's current state.
        dialog.setOnDismissListener( this::onAlarmDismissed );

        dialog.show();
    }

    void onAlarmDismissed( DialogInterface dialog )
    {
        this.programmeView.setValue( this.programme );
    }
}
