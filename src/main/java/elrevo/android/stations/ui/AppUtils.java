/*
 * Static helpers for the running app package. They read its version code, compare that code with
 * the one stored in AppPreference.version, build a market URI from the package name, show a toast
 * near the top of the screen, and force a locale onto a Resources object.
 */
package elrevo.android.stations.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.view.Gravity;
import android.widget.Toast;

import elrevo.logging.Logger;

import java.util.Locale;

public final class AppUtils
{
	static final Logger LOG = Logger.get();

	public static int getVersionCode(Context context)
	{
		final PackageManager pm = context.getPackageManager();
		final PackageInfo pi;

		try {
			pi = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {
			// The lookup is for the app's own package name, so the checked exception is rethrown
			// as an unchecked one instead of being declared.
			throw new RuntimeException(e);
		}

		return pi.versionCode;
	}

	public static boolean isUpdateAvailable(final Context context)
	{
		final int known = AppPreference.version.get(context);
		final int actual =getVersionCode(context);

		// Any difference counts as an update, a lower installed code as much as a higher one.
		return known != actual;
	}

	static Uri getMarketUri(Context context)
	{
		return Uri.parse("market://details?id=" + context.getPackageName());
	}

	static void showToast(final Context context, final int resId, final boolean shortDuration)
	{
		final Toast toast = Toast.makeText(context, resId, shortDuration ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
		toast.setGravity(Gravity.TOP, 0, 80);
		toast.show();
	}

	static Resources applyLocale(final Resources res, Locale locale)
	{
		// The JVM default locale is set on every call, even when the configuration already holds
		// this locale and is left as it is.
		Locale.setDefault(locale);

		final Configuration config = res.getConfiguration();

		if (!locale.equals(config.locale)) {
			config.locale = locale;
			res.updateConfiguration(config, res.getDisplayMetrics());
		}

		return res;
	}
}
