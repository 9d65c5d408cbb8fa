// Stand-in for the AdColony SDK (not on Maven Central): shows and loads no ads; every call does nothing.
package com.jirbo.adcolony;

import android.app.Activity;

public final class AdColony {

	public static void configure(final Activity activity, final String clientOptions, final String appId, final String... zoneIds) {
	}

	public static void pause() {
	}

	public static void resume(final Activity activity) {
	}
}
