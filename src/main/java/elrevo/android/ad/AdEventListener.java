/*
 * Ad event listener that logs each callback and passes it on to an optional action. Closed and
 * failed-load events also keep a default action beside the current one. Setting the default closed
 * action clears the current one, so the default runs only after setClosedAction(null) restores it.
 * A non-null closed action is chained after whatever is current.
 */
package elrevo.android.ad;

import elrevo.functional.Action;
import elrevo.logging.Logger;

import com.google.android.gms.ads.AdListener;

class AdEventListener extends AdListener {

	private static final Logger logger = Logger.get();

	private Runnable closedAction, defaultClosedAction;
	private Action<Integer> failedAction, defaultFailedAction;
	private Runnable loadedAction;
	private Runnable openedAction;
	private Runnable leftAppAction;

	@Override
	public void onAdClosed() {
		logger.log( "onAdClosed" );

		if( this.closedAction != null ) {
			this.closedAction.run();
		}
	}

	/**
	 * Replaces the default and empties the current closed action, so no closed action runs until
	 * setClosedAction is called.
	 */
	public void setDefaultClosedAction( final Runnable onAdClosedDefault ) {
		this.defaultClosedAction = onAdClosedDefault;
		this.closedAction = null;
	}

	public void setClosedAction( final Runnable onAdClosed ) {
		if( onAdClosed == null ) {
			this.closedAction = this.defaultClosedAction;
		} else {
			final Runnable old = this.closedAction;

			// Captures the current action in old, so calls accumulate: setting A and then B makes
			// a close run A and then B.
			this.closedAction = () -> runBoth( old, onAdClosed );
		}
	}

	// runs the previously set action, if any, then the new one
	static void runBoth( final Runnable old, final Runnable onAdClosed ) {
		if( old != null ) {
			old.run();
		}
		onAdClosed.run();
	}

	@Override
	public void onAdFailedToLoad( int errorCode ) {
		logger.log( "onAdFailedToLoad, errorCode %1$d (%1$02x)", errorCode );

		if( this.failedAction != null ) {
			this.failedAction.perform( errorCode );
		}
	}

	/**
	 * Sets both the default and the current failed action to the same handler.
	 */
	public void setFailedAction( final Action<Integer> onAdFailedToLoadDefault ) {
		this.defaultFailedAction = onAdFailedToLoadDefault;
		this.failedAction = onAdFailedToLoadDefault;
	}

	@Override
	public void onAdLeftApplication() {
		logger.log( "onAdLeftApplication" );

		if( this.leftAppAction != null ) {
			this.leftAppAction.run();
		}
	}

	@Override
	public void onAdLoaded() {
		logger.log( "onAdLoaded" );

		if( this.loadedAction != null ) {
			this.loadedAction.run();
		}
	}

	@Override
	public void onAdOpened() {
		logger.log( "onAdOpened" );

		if( this.openedAction != null ) {
			this.openedAction.run();
		}
	}
}
