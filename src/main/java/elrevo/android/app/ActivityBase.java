/*
 * Activity base that logs lifecycle and finish calls at trace level before passing them on, and
 * routes every setContentView overload through applyContentView. That method keeps the root for
 * getContentView and supplies full-size params when none are given. If the UI_DUMP logger allows
 * trace, it also logs the view tree as indented tags.
 */
package elrevo.android.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import elrevo.logging.Logger;
import elrevo.logging.Logging.Level;

import java.util.Formatter;

public abstract class ActivityBase extends Activity {

	/**
	 * Named after the concrete subclass under a UI_DUMP prefix, apart from log, so dump output can
	 * be told from lifecycle output.
	 */
	private final Logger uiDumpLog = Logger.forName( "UI_DUMP." + getClass().getSimpleName() );
	private final Logger log       = Logger.forClass( getClass() );
	private View          contentView;

	protected void applyContentView( final View view, final ViewGroup.LayoutParams params ) {
		ViewGroup.LayoutParams p;

		if( params == null ) {
			// Without params the content fills the window both ways.
			p = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
		} else {
			p = params;
		}

		this.contentView = view;

		super.setContentView( this.contentView, p );

		// The tree is dumped after it is installed, so the log shows the one now displayed.
		this.dumpViewTree( this.contentView );
	}

	/**
	 * For a FrameLayout holding one TextView, the dump holds the activity tag, the FrameLayout tag
	 * at one space, the TextView at two, the FrameLayout closing tag at one, and then the activity
	 * closing tag.
	 */
	protected void dumpViewTree( final View content ) {
		// Returning early keeps any text from being built when the dump logger is below trace.
		if( !this.uiDumpLog.isEnabled( Level.TRACE ) ) {
			return;
		}

		final Formatter fmt = new Formatter();
		final StringBuilder indent = new StringBuilder( " " );

		fmt.format( "<%s>\n", this.getClass().getName() );

		dumpView( fmt, content, indent );

		fmt.format( "</%s>", this.getClass().getName() );

		// Formatter's toString gives everything formatted so far, so the whole tree goes out as
		// one message.
		this.uiDumpLog.trace( "%s", fmt );
	}

	protected final <T extends View> T getContentView() {
		// Unchecked cast: a wrong T fails with ClassCastException only where the caller uses the
		// result.
		return (T) this.contentView;
	}

	protected void logInfo( final String format, final Object... args ) {
		if( this.log.isEnabled( Level.INFO ) ) {
			this.log.info( format, args );
		}
	}

	protected boolean isLoggable( final Level level ) {
		return this.log.isEnabled( level );
	}

	// Activity

	@Override
	public View findViewById( final int id ) {
		return super.findViewById( id );
	}

	@Override
	public void finish() {
		this.logTrace( "finish" );
		super.finish();
	}

	@Override
	public void finishActivity( final int requestCode ) {
		this.logTrace( "finish-activity: %d", requestCode );
		super.finishActivity( requestCode );
	}

	@Override
	public void finishActivityFromChild( final Activity child, final int requestCode ) {
		this.logTrace( "finish-activity-from-child: %s, %d", child, requestCode );
		super.finishActivityFromChild( child, requestCode );
	}

	@Override
	public void finishFromChild( final Activity child ) {
		this.logTrace( "finish-from-child: %s", child );
		super.finishFromChild( child );
	}

	@Override
	public void setContentView( final int layoutResID ) {
		// Inflating with a null root drops the root's layout_ attributes; applyContentView then
		// sets MATCH_PARENT params.
		final View root = this.getLayoutInflater().inflate( layoutResID, null );

		this.applyContentView( root, null );
	}

	@Override
	public void setContentView( final View view ) {
		this.applyContentView( view, null );
	}

	@Override
	public void setContentView( final View view, final ViewGroup.LayoutParams params ) {
		this.applyContentView( view, params );
	}

	@Override
	protected void onActivityResult( final int requestCode, final int resultCode, final Intent data ) {
		this.logTrace( "on-activity-result" );
		super.onActivityResult( requestCode, resultCode, data );
	}


	@Override
	protected void onCreate( final Bundle savedInstanceState ) {
		this.logTrace( "on-create" );
		super.onCreate( savedInstanceState );
	}

	@Override
	protected void onDestroy() {
		this.logTrace( "on-destroy" );
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		this.logTrace( "on-pause" );
		super.onPause();
	}

	@Override
	protected void onPostCreate( final Bundle savedInstanceState ) {
		this.logTrace( "on-post-create" );
		super.onPostCreate( savedInstanceState );
	}

	@Override
	protected void onPostResume() {
		this.logTrace( "on-post-resume" );
		super.onPostResume();
	}

	@Override
	protected void onRestart() {
		this.logTrace( "on-restart" );
		super.onRestart();
	}

	@Override
	protected void onRestoreInstanceState( final Bundle state ) {
		this.logTrace( "on-restore-instance-state" );
		super.onRestoreInstanceState( state );
	}

	@Override
	protected void onResume() {
		this.logTrace( "on-resume" );
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState( final Bundle outState ) {
		this.logTrace( "on-save-instance-state" );
		super.onSaveInstanceState( outState );
	}

	@Override
	protected void onStart() {
		this.logTrace( "on-start" );
		super.onStart();
	}

	@Override
	protected void onStop() {
		this.logTrace( "on-stop" );
		super.onStop();
	}

	// helpers

	protected final void logTrace( final String format, final Object... args ) {
		// The logger is not called at all when trace is off.
		if( this.log.isEnabled( Level.TRACE ) ) {
			this.log.trace( format, args );
		}
	}

	// privates

	private final void dumpView( final Formatter fmt, final View view, final StringBuilder indent ) {
		if( view == null ) {
			return;
		}

		final String name = view.getClass().getName();

		// A group prints an opening tag, its children one space deeper and a closing tag; any
		// other view prints one self-closing tag.
		final boolean viewGroup = ViewGroup.class.isInstance( view );

		if( viewGroup ) {
			// Ids print as eight hex digits; a view without an id, View.NO_ID or -1, prints as
			// ffffffff.
			fmt.format( "%s<%s id=\"%08x\">\n", indent, name, view.getId() );

			final ViewGroup vg = (ViewGroup) view;
			final int n = vg.getChildCount();

			indent.append( " " );

			for( int i = 0; i < n; i++ ) {
				final View c = vg.getChildAt( i );

				this.dumpView( fmt, c, indent );
			}

			// One builder is shared through the recursion, so removing the space added above
			// restores the indent for the siblings.
			indent.deleteCharAt( indent.length() - 1 );

			fmt.format( "%s</%s>\n", indent, view.getClass().getName() );
		} else {
			fmt.format( "%s<%s id=\"%08x\"/>\n", indent, name, view.getId() );
		}
	}
}
