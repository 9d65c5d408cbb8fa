// Stand-in for the Google Mobile Ads SDK (not on Maven Central): shows and loads no ads. Only the members
// the app calls, under the names the app calls them by.
package com.google.android.gms.ads;

/**
 * Ad event callbacks, all no-ops: bB closed, Z failed to load, bC left the app, bD loaded, bE opened.
 */
public abstract class AdListener {

	public void bB() {
	}

	public void Z(final int errorCode) {
	}

	public void bC() {
	}

	public void bD() {
	}

	public void bE() {
	}
}
