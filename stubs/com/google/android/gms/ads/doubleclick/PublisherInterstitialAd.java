// Stand-in for the Google Mobile Ads SDK (not on Maven Central): shows and loads no ads. Only the members
// the app calls.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;

/**
 * An interstitial that shows nothing: a load reports "loaded", show reports "opened" and
 * then "closed", all on the UI thread, so a screen waiting for the close goes on.
 */
public class PublisherInterstitialAd {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener listener;

	public PublisherInterstitialAd(final Context context) {
	}

	public void setAdListener(final AdListener listener) {
		this.listener = listener;
	}

	public void setAdUnitId(final String adUnitId) {
	}

	/** Loads an ad. */
	public void loadAd(final PublisherAdRequest request) {
		this.handler.post(() -> {
			if (this.listener != null) {
				this.listener.onAdLoaded();
			}
		});
	}

	public void show() {
		// Reports open and close even if loadAd was never called; the SDK shows nothing then.
		this.handler.post(() -> {
			if (this.listener != null) {
				this.listener.onAdOpened();
				this.listener.onAdClosed();
			}
		});
	}
}
