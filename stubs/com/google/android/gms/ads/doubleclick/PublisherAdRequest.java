// Stand-in for the Google Mobile Ads SDK (not on Maven Central): shows and loads no ads. Only the members
// the app calls.
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

/**
 * An ad request; the stand-in keeps nothing of what it is built from.
 */
public final class PublisherAdRequest {
	/** Test device id of an emulator (a placeholder). */
	public static final String DEVICE_ID_EMULATOR = "stand-in-emulator";

	public static final class Builder {

		/** Adds a test device. */
		public Builder addTestDevice(final String deviceId) {
			// Ignores the id, which the SDK builder keeps for the request.
			return this;
		}

		/** Adds extras for a mediation adapter. */
		public Builder addNetworkExtrasBundle(final Class<?> adapterClass, final Bundle extras) {
			return this;
		}

		/** Builds the request. */
		public PublisherAdRequest build() {
			return new PublisherAdRequest();
		}
	}
}
