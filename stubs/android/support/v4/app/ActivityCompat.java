// Stand-in for the Android support library's ActivityCompat (support-v4: its one release on Maven Central,
// r7, lacks this member): only the member the generated intent builders call.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts for a result through the activity itself.
 */
public class ActivityCompat
{
	public static void startActivityForResult(final Activity activity, final Intent intent, final int requestCode, final Bundle options)
	{
		// Passes options even below API 16, unlike support library.
		activity.startActivityForResult(intent, requestCode, options);
	}
}
