/*
 * Application base class that applies the saved theme to a context and answers the ad checks.
 * isAdEnabled always returns true, so shouldShowAd does too, for banners and interstitials alike.
 */
package elrevo.android.stations;

import android.content.Context;

import elrevo.android.stations.ui.AppPreference;

/**
 * The app's Application: picks the theme from the settings and decides about ads. The manifest
 * names Application_, which AndroidAnnotations generates from this class.
 */
public class Application extends android.app.Application
{
	/**
	 * Applies the theme setting: "0" (the default) is the dark theme, any other value the light
	 * one. Activities call it before super.onCreate.
	 */
	public static void setTheme(final Context context)
	{
		final String theme = AppPreference.theme.get(context);

		context.setTheme("0".equals(theme) ? R.style.Theme_Stations_Dark : R.style.Theme_Stations_Light);
	}

	/**
	 * Ads are on: activities wrap their layout in the template with the ad panel.
	 */
	public boolean isAdEnabled()
	{
		return true;
	}

	/**
	 * Whether an ad is due now, a banner or (banner false) the interstitial that Back shows before
	 * the screen closes. Every time while ads are on.
	 */
	public boolean shouldShowAd(final boolean banner)
	{
		// The banner flag is not consulted, and the answer depends only on isAdEnabled.
		return isAdEnabled();
	}
}
