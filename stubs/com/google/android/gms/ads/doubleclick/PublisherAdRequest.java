// Stand-in for the Google Mobile Ads SDK (not on Maven Central): shows and loads no ads. Only the members
// the app calls, under the names the app calls them by.
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

/**
 * An ad request; the stand-in keeps nothing of what it is built from.
 */
public final class PublisherAdRequest {
	/** Test device id of an emulator (a placeholder). */
	public static final String yH = "stand-in-emulator";

	public static final class Builder {

		/** Adds a test device. */
		public Builder F(final String deviceId) {
			return this;
		}

		/** Adds extras for a mediation adapter. */
		public Builder b(final Class<?> adapterClass, final Bundle extras) {
			return this;
		}

		/** Builds the request. */
		public PublisherAdRequest dC() {
			return new PublisherAdRequest();
		}
	}
}
