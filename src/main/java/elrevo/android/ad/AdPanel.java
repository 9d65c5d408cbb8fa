/*
 * Ad container that builds a banner and, if asked, an interstitial from its layout attributes. The
 * constructor reads size, unit ids, test devices and flags, and builds one request that every load
 * uses. With auto-load on, the ads load at once. Close handlers that load again are registered as
 * defaults. A failed load schedules another attempt 30 seconds later. Public setters attach extra
 * close callbacks to the two listeners.
 */
package elrevo.android.ad;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import elrevo.android.utils.AttributeReader;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.jirbo.adcolony.AdColonyAdapter;
import com.jirbo.adcolony.AdColonyBundleBuilder;

public class AdPanel extends FrameLayout {
	/**
	 * Indexed by the size attribute's integer value, so 0 gives BANNER and 6 gives SMART_BANNER. A
	 * value outside 0 to 7 throws ArrayIndexOutOfBoundsException when the size is read.
	 */
	private static final AdSize AD_SIZES[] = {
			AdSize.BANNER,
			AdSize.FLUID,
			AdSize.FULL_BANNER,
			AdSize.LARGE_BANNER,
			AdSize.LEADERBOARD,
			AdSize.MEDIUM_RECTANGLE,
			AdSize.SMART_BANNER,
			AdSize.WIDE_SKYSCRAPER };

	/**
	 * Bound to the looper of the thread that builds the panel, so the delayed reloads run on that
	 * thread.
	 */
	private final Handler handler = new Handler();
	private final AdEventListener bannerListener = new AdEventListener();
	private final AdEventListener interstitialListener = new AdEventListener();

	private AdSize adSize;
	private PublisherAdView banner;
	private PublisherInterstitialAd interstitial;
	private PublisherAdRequest adRequest;

	public AdPanel( final Context context ) {
		super( context );
	}

	public AdPanel( final Context context, final AttributeSet attrs, final int defStyle ) {
		super( context, attrs, defStyle );

		final AttributeReader reader = new AttributeReader( getContext(), attrs, AppResources.Styleable.AdPanel, defStyle, 0 );
		// banner view size
		final int sizeValue = reader.getInt( AppResources.Styleable.AdPanel_size, 0 );

		adSize = AD_SIZES[ sizeValue ];

		// In the layout editor only a placeholder background is set. banner, interstitial and
		// adRequest stay null, and loadAds and showInterstitial skip their work in that mode.
		if( isInEditMode() ) {
			setBackgroundResource( AppResources.Drawables.smartfill );
		} else {
			// create banner view
			this.banner = new PublisherAdView( getContext() );
			this.banner.setAdListener( this.bannerListener );

			this.banner.setAdSizes( adSize );

			final String adUnitIdDefault = getResources().getString( AppResources.Strings.ad_unit_id );
			final String adUnitId = reader.getString( AppResources.Styleable.AdPanel_adUnitId, adUnitIdDefault );

			this.banner.setAdUnitId( adUnitId );

			// add banner to parent
			addAdView( this.banner );

			final boolean useInterstitial = reader.getBoolean( AppResources.Styleable.AdPanel_adInterstitial, false );

			if( useInterstitial ) {
				// default interstitial properties
				this.interstitial = new PublisherInterstitialAd( context );
				this.interstitial.setAdListener( this.interstitialListener );

				final String adInterstitialUnitIdDefault = getResources().getString( AppResources.Strings.ad_interstitial_unit_id );
				final String adInterstitialUnitId = reader.getString( AppResources.Styleable.AdPanel_adInterstitialUnitId, adInterstitialUnitIdDefault );

				this.interstitial.setAdUnitId( adInterstitialUnitId );
			}

			final PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();
			final CharSequence[] testDevices = reader.getTextArray( AppResources.Styleable.AdPanel_adTestDevices );

			// The emulator is always a test device. Further ids come from the adTestDevices array
			// attribute, which may be absent.
			adRequestBuilder.addTestDevice( PublisherAdRequest.DEVICE_ID_EMULATOR );
			if( testDevices != null ) {
				for( final CharSequence dev : testDevices ) {
					adRequestBuilder.addTestDevice( dev.toString() );
				}
			}

			// AdColony network extras are added only when an interstitial is used, though the same
			// request also serves the banner.
			if( useInterstitial ) {
				adRequestBuilder.addNetworkExtrasBundle( AdColonyAdapter.class, AdColonyBundleBuilder.build() );
			}

			this.adRequest = adRequestBuilder.build();

			final boolean adAutoLoad = reader.getBoolean( AppResources.Styleable.AdPanel_adAutoLoad, true );

			if( adAutoLoad ) {
				loadAds();

				// These close handlers are only defaults: they run after setAdClosedListener(null)
				// or setInterstitialClosedListener(null) makes them current.
				this.bannerListener.setDefaultClosedAction( () -> loadBanner() );
				if( this.interstitial != null ) {
					this.interstitialListener.setDefaultClosedAction( () -> loadInterstitial() );
				}
			}
			// Registered whether or not auto-load is on, so every failed load, including one
			// started by loadAds, leads to another attempt.
			this.bannerListener.setFailedAction( errorCode -> scheduleBannerReload( errorCode ) );
			if( this.interstitial != null ) {
				this.interstitialListener.setFailedAction( errorCode -> scheduleInterstitialReload( errorCode ) );
			}
		}
		reader.recycle();
	}

	public AdPanel( final Context context, final AttributeSet attrs ) {
		this( context, attrs, 0 );
	}

	final void loadBanner() {
		this.banner.loadAd( this.adRequest );
	}

	final void loadInterstitial() {
		this.interstitial.loadAd( this.adRequest );
	}

	private void scheduleBannerReload( final Integer errorCode ) {
		// Waits 30000 ms, 30 seconds, and ignores the error code. Each failure posts its own
		// delayed reload.
		this.handler.postDelayed( () -> reloadBanner(), 30000 );
	}

	final void reloadBanner() {
		this.banner.loadAd( this.adRequest );
	}

	private void scheduleInterstitialReload( final Integer errorCode ) {
		this.handler.postDelayed( () -> reloadInterstitial(), 30000 );
	}

	final void reloadInterstitial() {
		this.interstitial.loadAd( this.adRequest );
	}

	/**
	 * On a full-width or auto-height axis, BANNER's dimension is the minimum; a fixed size uses its
	 * own. The view then fills the panel.
	 */
	private void addAdView( final View view ) {
		// For SMART_BANNER, which is full-width and auto-height, both minimums come from BANNER,
		// 320 by 50. MEDIUM_RECTANGLE uses its own 300 by 250.
		if( adSize.isFullWidth() ) {
			view.setMinimumWidth( AdSize.BANNER.getWidth() );
		} else {
			view.setMinimumWidth( adSize.getWidth() );
		}
		if( adSize.isAutoHeight() ) {
			view.setMinimumHeight( AdSize.BANNER.getHeight() );
		} else {
			view.setMinimumHeight( adSize.getHeight() );
		}

		addView( view, new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT ) );
	}

	public void loadAds() {
		if( !isInEditMode() ) {
			this.banner.loadAd( this.adRequest );

			if( this.interstitial != null ) {
				this.interstitial.loadAd( this.adRequest );
			}
		}
	}

	/**
	 * Throws IllegalStateException if the adInterstitial attribute was false, but only outside
	 * edit mode.
	 */
	public void showInterstitial() {
		if( !isInEditMode() ) {
			if( this.interstitial == null ) {
				throw new IllegalStateException();
			}
			this.interstitial.show();
		}
	}

	/**
	 * A null argument restores the default closed action, which reloads the banner under
	 * auto-load. A non-null one runs after the current action.
	 */
	public void setAdClosedListener( final Runnable onAdClosed ) {
		this.bannerListener.setClosedAction( onAdClosed );
	}

	/**
	 * Requires an interstitial, so it throws when adInterstitial was false. In edit mode it throws
	 * too, because no interstitial is built there.
	 */
	public void setInterstitialClosedListener( final Runnable onAdInterstitialClosed ) {
		if( this.interstitial == null ) {
			throw new IllegalStateException();
		}
		this.interstitialListener.setClosedAction( onAdInterstitialClosed );
	}
}
