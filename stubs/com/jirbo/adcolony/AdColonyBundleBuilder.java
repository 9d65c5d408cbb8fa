// Stand-in for the AdColony SDK (not on Maven Central): shows and loads no ads. The extras the app adds
// to an ad request for the AdColony adapter.
package com.jirbo.adcolony;

import android.os.Bundle;

public final class AdColonyBundleBuilder {

	/** Builds the extras: an empty bundle. */
	public static Bundle build() {
		return new Bundle();
	}
}
