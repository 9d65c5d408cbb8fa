// Stand-in for the Google Mobile Ads SDK (not on Maven Central): shows and loads no ads. Only the members
// the app calls.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

/**
 * An empty banner view: a load reports "loaded" on the UI thread.
 */
public class PublisherAdView extends View {
	private AdListener listener;

	public PublisherAdView(final Context context) {
		super(context);
	}

	/** Takes the ad size (the minimum size AdPanel sets), as a banner does, not all the room given. */
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	public void setAdListener(final AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Ignored; the SDK requests ads of these sizes.
	 */
	public void setAdSizes(final AdSize... sizes) {
	}

	public void setAdUnitId(final String adUnitId) {
	}

	/** Loads an ad. */
	public void loadAd(final PublisherAdRequest request) {
		// Always reports loaded without fetching, unlike the SDK.
		new Handler(Looper.getMainLooper()).post(() -> {
			if (this.listener != null) {
				this.listener.onAdLoaded();
			}
		});
	}
}
